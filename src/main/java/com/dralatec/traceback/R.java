package com.dralatec.traceback;

public final class R {
    private R() {}
}
