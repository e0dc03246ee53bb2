// Stand-in for Play services' security provider installer ("make sure Google Play services are up
// to date"). There are no Play services here: the platform's provider stays as it is.
package b.b.a.a.b;

import android.content.Context;

public class a_2 {
    public static void a(Context context) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
    }
}
