/*
 * Puts the campaign screen into an AppCompat host activity and drives it the way a user would,
 * against a local support backend that starts with three campaigns, c1 to c3. setUp points the
 * static GameConfig.helpshiftDomain at the backend before HelpshiftBridge.install, and tearDown
 * puts the domain back. Work moves between the sync side's thread and the main looper, so every UI
 * step is followed by settle. Landscape tablet tests use the sw600dp-land qualifier to get the
 * dual-pane layout, where inbox and detail sit side by side.
 */
package com.helpshift.campaigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.campaigns.controllers.CampaignController;
import com.helpshift.campaigns.data.CampaignManager;
import com.helpshift.campaigns.ui.CampaignDetailFragment;
import com.helpshift.campaigns.ui.CampaignFragment;
import com.helpshift.campaigns.ui.CampaignInboxFragment;
import com.helpshift.swipe.SwipeToDeleteCallback;
import com.helpshift.sync.CoreContext;
import com.helpshift.sync.SyncTest;
import com.privera.android.horque.GameConfig;
import com.privera.android.horque.HorqueApplication;
import com.privera.android.horque.sdk.HelpshiftBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.SupportBackend;

/**
 * The campaign screen in a host activity (single pane; dual pane on a landscape tablet), the
 * campaign controller and swipe-to-delete, against the backend stand-in's campaigns.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignsTest {
    /**
     * Saved before any test changes it, so tearDown can restore the shared static.
     */
    private final String configuredDomain = GameConfig.helpshiftDomain;
    private SupportBackend backend;
    private CoreContext core;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; the domain below is built from it.
        backend = SupportBackend.start(0);
        // c1, c2 and c3 carry "Title i" and "Body i", which the assertions read back by position.
        for (int i = 1; i <= 3; i++) {
            backend.campaigns.put("c" + i, new JSONObject().put("title", "Title " + i).put("body", "Body " + i));
        }
        GameConfig.helpshiftDomain = "localhost:" + backend.port();
        // install runs after the domain is set, so the SDK talks to the local backend.
        HelpshiftBridge.install((HorqueApplication) RuntimeEnvironment.getApplication());
        // The core is kept so settle and SyncTest.drain can run its queued sync work.
        core = CoreContext.getInstance();
    }

    @After
    public void tearDown() {
        backend.stop();
        GameConfig.helpshiftDomain = configuredDomain;
    }

    @Test
    public void inboxOpensACampaignAndBackReturnsToIt() throws Exception {
        AppCompatActivity host = host();
        CampaignFragment screen = show(host, null);
        FragmentManager children = screen.getChildFragmentManager();
        // The inbox fragment's view is the RecyclerView itself, which the cast relies on.
        RecyclerView list = (RecyclerView) inbox(screen).getView();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Campaigns", host.getSupportActionBar().getTitle());

        // Row 1 opens c2: the later assertions expect Body 2 and Title 2.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        CampaignDetailFragment detail = (CampaignDetailFragment) children.findFragmentById(R.id.inbox_fragment_container);
        assertEquals("Body 2", ((TextView) detail.getView()).getText().toString());
        assertEquals("Title 2", host.getSupportActionBar().getTitle());
        RoboMenu menu = new RoboMenu();
        screen.addMenuItems(menu);
        // While the detail is showing, addMenuItems adds nothing; with the inbox back, it adds one
        // item.
        assertEquals(0, menu.size());

        // The first back press returns false and pops to the inbox; once the inbox is showing,
        // back returns true.
        assertFalse(screen.onBackPressed());
        settle();
        assertTrue(children.findFragmentById(R.id.inbox_fragment_container) instanceof CampaignInboxFragment);
        assertEquals("Campaigns", host.getSupportActionBar().getTitle());
        screen.addMenuItems(menu);
        assertEquals(1, menu.size());
        assertTrue(screen.onBackPressed());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void dualPaneShowsTheCampaignBesideTheInbox() throws Exception {
        CampaignFragment screen = show(host(), null);
        // The placeholder is visible until a campaign is picked, then it is GONE.
        View placeholder = screen.getView().findViewById(R.id.select_campaign_view);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        ((RecyclerView) inbox(screen).getView()).findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertEquals("Body 1", detailText(screen));
        assertEquals(View.GONE, placeholder.getVisibility());

        // a campaign named by the launch arguments is open and selected from the start
        Bundle arguments = new Bundle();
        // With arguments present, show fetches campaigns first, so c2 exists when the fragment
        // reads campaignId.
        arguments.putInt("launch_source", 1);
        arguments.putString("campaignId", "c2");
        screen = show(host(), arguments);
        assertEquals(3, ((RecyclerView) inbox(screen).getView()).getAdapter().getItemCount());
        assertEquals("Body 2", detailText(screen));
        assertEquals(View.GONE, screen.getView().findViewById(R.id.select_campaign_view).getVisibility());
    }

    @Test
    public void controllerShowsACampaignAndDismissesItWithItsEvent() throws Exception {
        CampaignManager manager = fetched();
        // An id the manager does not hold, such as c9, gives a null controller instead of one to
        // show.
        assertNull(CampaignController.createIfAvailable("c9", manager, manager));
        CampaignController controller = CampaignController.createIfAvailable("c3", manager, manager);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);
        view.setId(View.generateViewId());
        activity.setContentView(view);
        // show fills the view with the given id with the campaign's body.
        controller.show(view.getId(), activity);
        assertEquals("Body 3", view.getText().toString());

        controller.dismissCampaign();
        // Dismissing removes c3 from the manager right away; the DISMISSED event reaches the
        // backend only after the drain.
        assertNull(manager.getCampaign("c3"));
        SyncTest.drain(core);
        // Only one event is expected, so the first value of the events map is that event.
        JSONObject event = backend.events.values().iterator().next();
        assertEquals("DISMISSED", event.getString("type"));
        assertEquals("c3", event.getString("campaign_id"));
        manager.fetchCampaigns();
        settle();
        // A fresh fetch returns 2 campaigns: after the event, the backend no longer serves c3.
        assertEquals(2, manager.getCampaigns().size());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void swipeDismissesACampaignButNotTheSelectedOne() throws Exception {
        AppCompatActivity host = host();
        CampaignFragment screen = show(host, null);
        CampaignInboxFragment inbox = inbox(screen);
        RecyclerView list = (RecyclerView) inbox.getView();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        SwipeToDeleteCallback swipe = new SwipeToDeleteCallback(host, inbox);
        RecyclerView.ViewHolder selected = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder other = list.findViewHolderForAdapterPosition(1);
        // The selected row reports no swipe directions, so it cannot be swiped away; other rows
        // can be swiped toward START.
        assertEquals(0, swipe.getSwipeDirs(list, selected));
        assertEquals(ItemTouchHelper.START, swipe.getSwipeDirs(list, other));

        // the red background fills what the row uncovers; the 18x24 icon sits 16 px in, centred
        final List<Rect> drawn = new ArrayList<>();
        // This canvas only records the rects passed to drawRect, so the drawn background can be
        // compared.
        Canvas canvas = new Canvas() {
            @Override
            public void drawRect(Rect rect, Paint paint) {
                drawn.add(new Rect(rect));
            }

        };
        View row = other.itemView;
        // dX of -100 means the row has moved 100 px toward the start, uncovering its last 100 px.
        swipe.onChildDraw(canvas, list, other, -100, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        assertEquals(new Rect(row.getRight() - 100, row.getTop(), row.getRight(), row.getBottom()), drawn.get(0));
        // The icon is centred vertically: for a row 100 px high, its top is 38 px below the row's
        // top.
        int iconTop = row.getTop() + (row.getHeight() - 24) / 2;
        Drawable icon = ReflectionHelpers.getField(swipe, "deleteIcon");
        // The icon's right edge sits 16 px inside the row and it is 18 px wide, so its left edge
        // is 34 px in.
        assertEquals(new Rect(row.getRight() - 34, iconTop, row.getRight() - 16, iconTop + 24), icon.getBounds());

        swipe.onSwiped(other, ItemTouchHelper.START);
        settle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertNull(core.campaignManager.getCampaign("c2"));
        // Removing the unselected c2 leaves the open detail showing Body 1.
        assertEquals("Body 1", detailText(screen));
        SyncTest.drain(core);
        assertEquals("c2", backend.events.values().iterator().next().getString("campaign_id"));
    }

    /**
     * Returns the shared manager once the fetch has settled into it.
     */
    private CampaignManager fetched() throws Exception {
        core.campaignManager.fetchCampaigns();
        settle();
        return core.campaignManager;
    }

    private static AppCompatActivity host() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup runs onCreate, since the action bar is built from it then.
        controller.get().setTheme(R.style.Helpshift_Theme);
        return controller.setup().get();
    }

    /**
     * With arguments, campaigns are fetched before the fragment starts so a named campaign can be
     * opened at once.
     */
    private CampaignFragment show(AppCompatActivity host, Bundle arguments) throws Exception {
        if (arguments != null) {
            fetched();
        }
        CampaignFragment screen = CampaignFragment.newInstance(arguments);
        // commitNow runs the transaction right away, so the fragment's views exist before settle.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        settle();
        return screen;
    }

    private static CampaignInboxFragment inbox(CampaignFragment screen) {
        return (CampaignInboxFragment) screen.getChildFragmentManager().findFragmentById(R.id.inbox_fragment_container);
    }

    private static String detailText(CampaignFragment screen) {
        return ((TextView) screen.getChildFragmentManager().findFragmentById(R.id.detail_fragment_container).getView())
                .getText().toString();
    }

    // Lets the sync side's thread and the main looper finish (the fetch answers on the UI thread)
    private void settle() throws Exception {
        // Each round idles the main looper and then drains the sync work. Three rounds let a
        // request, its answer on the UI thread and any follow-up work finish; a final idle handles
        // what the last drain posted.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SyncTest.drain(core);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
