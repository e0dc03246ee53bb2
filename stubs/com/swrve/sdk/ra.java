// Stand-in for Swrve's push notification config, built by ra.a_2 (see com.swrve.sdk.Fa).
package com.swrve.sdk;

import android.app.NotificationChannel;

public class ra {
    public final int iconDrawableId;
    public final int materialIconDrawableId;
    public final NotificationChannel channel;
    public final Class<?> activityClass;
    public final int largeIconDrawableId;
    public final int accentColorResourceId;

    ra(a_2 builder) {
        iconDrawableId = builder.icon;
        materialIconDrawableId = builder.materialIcon;
        channel = builder.channel;
        activityClass = builder.activityClass;
        largeIconDrawableId = builder.largeIcon;
        accentColorResourceId = builder.accentColor;
    }

    public static class a_2 {
        final int icon;
        final int materialIcon;
        final NotificationChannel channel;
        Class<?> activityClass;
        int largeIcon;
        int accentColor;

        public a_2(int icon, int materialIcon, NotificationChannel channel) {
            this.icon = icon;
            this.materialIcon = materialIcon;
            this.channel = channel;
        }

        /** The activity a push opens. */
        public a_2 a(Class<?> activity) {
            activityClass = activity;
            return this;
        }

        /** The large icon. */
        public a_2 b(int largeIcon) {
            this.largeIcon = largeIcon;
            return this;
        }

        /** The accent colour. */
        public a_2 a(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        public ra a() {
            return new ra(this);
        }
    }
}
