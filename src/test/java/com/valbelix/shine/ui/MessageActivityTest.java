/*
 * Drives the message list. The first load waits (no request before 300 ms of main-looper time),
 * pull-to-refresh reloads the first page, and an idle scroll at the end appends the next page with
 * a "last" parameter. Tapping rows checks which ones offer a share: a type-10 row shows no dialog,
 * while row 0 asks, then shares its link to WeChat after the share info is fetched.
 */
package com.valbelix.shine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.stub.shine.ShineServer;
import com.valbelix.shine.R;
import com.valbelix.shine.ShineTestBase;
import com.valbelix.shine.adapter.ListAdapter;
import com.valbelix.shine.type.FeedItem;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest extends ShineTestBase {

    /** First page after 300 ms, pull replaces, end of list appends, a row shares to WeChat. */
    @Test
    public void loadsPagesAndSharesRow() throws Exception {
        login();
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        PullToRefreshListView pull = activity.findViewById(R.id.pull_list_view);
        ListView list = pull.getRefreshableView();
        // The list's adapter is wrapped in a HeaderViewListAdapter for the pull header, so it is
        // unwrapped to count data rows only.
        ListAdapter adapter = (ListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // No request at start shows that the first load is delayed, not run during setup.
        assertEquals(0, server.requestCount("api/message/list"));
        // Advancing the main looper by 300 ms is what lets the delayed first load fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> !pull.isRefreshing());
        assertEquals(10, adapter.getCount());

        pull.setRefreshing();
        waitFor(() -> !pull.isRefreshing());
        // Two requests in total are the first load and the refresh. A count still at 10 shows that
        // the refresh replaced the rows and did not append them.
        assertEquals(2, server.requestCount("api/message/list"));
        assertEquals(10, adapter.getCount());

        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The list's scroll listener is private to AbsListView, so it is read by reflection and
        // told that scrolling went idle at the last row. That idle report is what triggers paging.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        ((AbsListView.OnScrollListener) field.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Ten rows plus a second page of five gives 15.
        waitFor(() -> adapter.getCount() == 15);
        // The most recent list request is the append, and it names its starting point in "last".
        assertEquals("106", last(server, "api/message/list").params.get("last"));

        assertEquals(10, ((FeedItem) adapter.getItem(6)).type);
        list.performItemClick(null, 6, 6);
        idle();
        // Row 6 has type 10, and tapping it must open no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        String hash = ((FeedItem) adapter.getItem(0)).shine.hash;
        list.performItemClick(null, 0, 0);
        idle();
        // Confirming the dialog starts the share. The share info is requested by the row's hash
        // before WeChat gets the link.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        String url = server.baseUrl() + "s/" + hash;
        waitFor(() -> wechat.getLastShareParams() != null && url.equals(wechat.getLastShareParams().url));
        assertEquals(hash, last(server, "api/share/info").params.get("hash"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Scans every request and keeps overwriting the match, so it returns the latest request with
     * that path, or null when none matched.
     */
    private static ShineServer.Request last(ShineServer server, String path) {
        ShineServer.Request found = null;
        for (ShineServer.Request request : server.requests()) {
            found = request.path.equals(path) ? request : found;
        }
        return found;
    }
}
