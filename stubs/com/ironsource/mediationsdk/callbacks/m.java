// Stand-in for IronSource's interstitial listener (see com.ironsource.mediationsdk.IronSource).
package com.ironsource.mediationsdk.callbacks;

import com.ironsource.mediationsdk.logger.b_2;

public interface m {
    /** Ready. */
    void a();

    /** Load failed. */
    void a(b_2 error);

    /** Opened. */
    void e();

    /** Closed. */
    void c();

    /** Show succeeded. */
    void f();

    /** Show failed. */
    void b(b_2 error);

    /** Clicked. */
    void d();
}
