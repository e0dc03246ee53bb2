// Stand-in for Play services' LocationRequest: the priority (100 high accuracy, 102 balanced,
// 104 low power, 105 no power) and the number of fixes asked for.
package com.google.android.gms.location;

public class LocationRequest {
    int priority = 102;
    int numUpdates = Integer.MAX_VALUE;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        // Accepts 0 or less, which Play services rejects.
        this.numUpdates = numUpdates;
        return this;
    }
}
