// Stand-in for Google Play services' API client: it keeps what it is built with and connects to
// nothing. Called members only.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    final Context context;
    final List<Object> apis;
    final List<Scope> scopes;

    GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = builder.apis;
        scopes = builder.scopes;
    }

    public Context getContext() {
        return context;
    }

    public static class Builder {
        final Context context;
        final List<Object> apis = new ArrayList<>();
        final List<Scope> scopes = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The options are dropped; only the Api token is kept.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            apis.add(api);
            return this;
        }

        /** addScope */
        public Builder a(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
