// Stand-in for IronSource's error (see com.ironsource.mediationsdk.IronSource).
package com.ironsource.mediationsdk.logger;

public class b_2 {
    private final int code;
    private final String message;

    public b_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "errorCode:" + code + ", errorMessage:" + message;
    }
}
