/*
 * Lets inbox rows be swiped toward the start edge to delete a campaign, painting a themed
 * background and a delete icon in the strip the row uncovers as it moves. The constructor resolves
 * the theme colour and tints the icon once, so each frame only sets bounds and draws. getSwipeDirs
 * turns swiping off for the item row at the fragment's selected position. onSwiped hands the row's
 * adapter position to the fragment's deleteCampaign. Dragging to reorder is never allowed.
 */
package com.helpshift.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.helpshift.R;
import com.helpshift.campaign.adapters.InboxAdapter;
import com.helpshift.campaigns.ui.CampaignInboxFragment;
import com.helpshift.util.ThemeUtils;

public class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {
    private CampaignInboxFragment dataSource;
    /**
     * Tinted once in the constructor and reused on every frame of every swipe.
     */
    private Drawable deleteIcon;
    /**
     * Intrinsic icon size is cached because onChildDraw needs it on each frame.
     */
    private int iconWidth;
    private int iconHeight;
    private Drawable backgroundDrawable;

    public SwipeToDeleteCallback(Context context, CampaignInboxFragment fragment) {
        // No drag directions (0) and START as the only swipe direction.
        super(0, ItemTouchHelper.START);
        this.dataSource = fragment;
        backgroundDrawable = new ColorDrawable(ThemeUtils.getThemeColor(context, R.attr.hs__inboxSwipeToDeleteBackgroundColor));
        deleteIcon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.hs__cam_delete_icon, null);
        ThemeUtils.tintDrawable(context, deleteIcon, R.attr.hs__inboxSwipeToDeleteIconColor);
        iconWidth = deleteIcon.getIntrinsicWidth();
        iconHeight = deleteIcon.getIntrinsicHeight();
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        // Returning 0 makes that holder unswipeable, so with selected position 3 the item row at
        // position 3 stays put while other rows keep the START direction from super.
        if (viewHolder instanceof InboxAdapter.ItemViewHolder && position == dataSource.getSelectedPosition()) {
            return 0;
        } else {
            return super.getSwipeDirs(recyclerView, viewHolder);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        int position = viewHolder.getAdapterPosition();
        // Only a START swipe deletes. The true flag is passed to deleteCampaign unchanged.
        if (swipeDir == ItemTouchHelper.START) {
            dataSource.deleteCampaign(position, true);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Super runs first so the row is translated by dX before the background and icon are
        // painted.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        View itemView = viewHolder.itemView;
        // A negative dX means the row has moved toward the left, so there is an uncovered strip to
        // fill.
        if (dX < 0) {
            // Covers only the uncovered strip: with right 1080 and dX -200 the background spans
            // 880 to 1080.
            backgroundDrawable.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            backgroundDrawable.draw(c);

            int itemHeight = itemView.getBottom() - itemView.getTop();

            // The icon sits 16 pixels in from the right edge whatever dX is: with right 1080 and a
            // 48-pixel icon it spans 1016 to 1064.
            int deleteIconLeft = itemView.getRight() - 16 - iconWidth;
            int deleteIconRight = itemView.getRight() - 16;
            // Centres the icon vertically: a 120-pixel row and a 48-pixel icon give a top 36
            // pixels below the row's top.
            int deleteIconTop = itemView.getTop() + (itemHeight - iconHeight) / 2;
            int deleteIconBottom = deleteIconTop + iconHeight;
            deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
            deleteIcon.draw(c);
        }
    }
}
