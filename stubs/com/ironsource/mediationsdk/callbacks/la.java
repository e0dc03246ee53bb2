// Stand-in for IronSource's rewarded video listener (see com.ironsource.mediationsdk.IronSource).
package com.ironsource.mediationsdk.callbacks;

import com.ironsource.mediationsdk.logger.b_2;
import com.ironsource.mediationsdk.model.l;

public interface la {
    void onRewardedVideoAdOpened();

    void onRewardedVideoAdClosed();

    /** Availability changed. */
    void a(boolean available);

    /** Video started. */
    void g();

    /** Video ended. */
    void b();

    /** Rewarded. */
    void a(l placement);

    /** Clicked. */
    void b(l placement);

    /** Show failed. */
    void c(b_2 error);
}
