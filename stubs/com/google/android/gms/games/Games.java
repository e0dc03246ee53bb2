// Stand-in for Play Games' entry: the API token, its options and the games scope. Called members
// only.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Games {
    public static final Api<GamesOptions> API = new Api<>("Games.API");

    /** SCOPE_GAMES */
    public static final Scope d = new Scope("https://www.googleapis.com/auth/games");

    public static final class GamesOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public GamesOptions build() {
                return new GamesOptions();
            }
        }
    }
}
