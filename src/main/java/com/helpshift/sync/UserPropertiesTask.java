/*
 * Adds user properties to storage only when the stored and new sizes together stay within the cap.
 * It then reports the number of properties added to the sync controller. An empty map does
 * nothing.
 */
package com.helpshift.sync;

import com.helpshift.util.Logger;

import java.util.HashMap;

class UserPropertiesTask implements Runnable {
    final DataManager owner;
    final HashMap properties;
    final DataManager store;

    UserPropertiesTask(DataManager owner, HashMap properties, DataManager store) {
        this.owner = owner;
        this.properties = properties;
        this.store = store;
    }

    @Override
    public void run() {
        if (this.properties.size() > 0) {
            Integer newSize = this.store.getPropertiesSize(this.properties);
            // Stored and new properties together may take at most 100 KB
            if ((this.store.getStoredPropertiesSize().intValue() + newSize.intValue()) > 102400) {
                Logger.debug("Helpshift_UserControl", "Properties size exceeds the maximum allowed size");
            } else {
                StringBuilder message = new StringBuilder();
                message.append("Add properties : ");
                message.append(this.properties.toString());
                Logger.debug("Helpshift_UserControl", message.toString());
                // The count reported is the size of what addProperties returns, which can differ
                // from the size of the input map.
                int addedCount = this.store.getStorage().addProperties(this.properties).size();
                this.store.syncController.onDataAdded("data_type_user", addedCount);
            }
        }

    }
}
