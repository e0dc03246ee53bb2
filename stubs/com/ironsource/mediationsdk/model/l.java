// Stand-in for IronSource's placement (see com.ironsource.mediationsdk.IronSource).
package com.ironsource.mediationsdk.model;

public class l {
    private final String name;

    public l(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "placement " + name;
    }
}
