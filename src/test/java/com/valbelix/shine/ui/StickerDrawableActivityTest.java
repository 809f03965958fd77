/*
 * Tests the sticker picker and its recent list. The tabs come from the stored types JSON, or from
 * an asset when none is stored. Each page lists the recent group first, then its cached groups,
 * which are later replaced by the groups the server sends. A picked sticker is returned to the
 * editor, placed there as a DrawableSticker and moved to the front of the recent list. The recent
 * list keeps the newest first, has no repeated url and holds at most eight.
 */
package com.valbelix.shine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.shine.R;
import com.valbelix.shine.ShineTestBase;
import com.valbelix.shine.manager.RecentStickerManager;
import com.valbelix.shine.module.sticker.DrawableSticker;
import com.valbelix.shine.type.Sticker;
import com.valbelix.shine.type.StickerGroup;
import com.valbelix.shine.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class StickerDrawableActivityTest extends ShineTestBase {

    private static List<String> groups(FragmentSticker page) {
        // Lists the page's group names in adapter order, so the checks compare both content and
        // order.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < page.adapter.getCount(); i++) {
            names.add(((StickerGroup) page.adapter.getItem(i)).className);
        }
        return names;
    }

    private static Sticker sticker(String url) throws Exception {
        return new Sticker(new JSONObject().put("url", url));
    }

    @Test // stored tabs, cached then served groups after the recent one, a cached pick placed and made recent
    public void pickedStickerIsPlacedAndMadeRecent() throws Exception {
        // Type id 2 is stored first, so page 0 shows that type and reads its groups from
        // "sticker_2".
        PrefHelper.getInstance(app).putString("sticker_type", "[{\"id\":2,\"name\":\"表情\"},{\"id\":1,\"name\":\"热门\"}]");
        PrefHelper.getInstance(app).putString("sticker_2", "[{\"className\":\"缓存\",\"files\":[]}]");
        String old = server.baseUrl() + "images/sticker/1/1.png";
        // An older recent sticker is stored so that the new pick has to go in front of it.
        RecentStickerManager.getInstance(app).addSticker(sticker(old));
        EditImageActivity edit = EditImageActivityTest.open(app);
        ((ViewGroup) edit.menuView).getChildAt(0).performClick();
        IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // The editor's first menu item opens the picker with request code 1, and the result is
        // later passed back for that request.
        assertEquals(1, pick.requestCode);
        StickerDrawableActivity a;
        FragmentSticker page;
        synchronized (server) { // holds the server's answers back
            a = Robolectric.buildActivity(StickerDrawableActivity.class, pick.intent).setup().get();
            assertEquals(2, a.pagerAdapter.getCount());
            assertEquals("表情", a.pagerAdapter.getPageTitle(0));
            // The tag follows the FragmentPagerAdapter form "android:switcher:" + pager id + ":" +
            // position, which finds page 0.
            page = (FragmentSticker) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
            // While the server is held, the page shows only the recent group and the cached group.
            assertEquals(Arrays.asList("最近使用", "缓存"), groups(page));
        }
        // Once the lock is released, the served groups replace the cached one behind the recent
        // group.
        waitFor(() -> groups(page).equals(Arrays.asList("最近使用", "萌宠", "表情包")));
        String url = server.baseUrl() + "images/sticker/2/1.png";
        // The test waits until the image file is cached before picking, so the pick uses a cached
        // sticker.
        waitFor(() -> ImageLoaderHelper.getCachedFilePath(app, url) != null);
        ArrayList<View> found = new ArrayList<View>();
        // Sticker cells are found by their content description, not by their visible text.
        a.getWindow().getDecorView().findViewsWithText(found, "萌宠1", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        assertEquals(url, ((Sticker) data.getParcelableExtra("extra_sticker")).url);
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, data);
        // After the result comes back, the editor's sticker container holds the new
        // DrawableSticker at index 0.
        assertTrue(((ViewGroup) edit.findViewById(R.id.edit_sticker_container)).getChildAt(0) instanceof DrawableSticker);
        List recent = RecentStickerManager.getInstance(app).getRecentStickers();
        // The pick is now first in the recent list and the older sticker second.
        assertEquals(Arrays.asList(url, old), Arrays.asList(((Sticker) recent.get(0)).url, ((Sticker) recent.get(1)).url));
    }

    @Test // without stored types the tabs come from the StickerType.txt asset
    public void tabsFromAssetWithoutStoredTypes() throws Exception {
        synchronized (server) { // the type refresh can't store the server's types first
            StickerDrawableActivity a = Robolectric.buildActivity(StickerDrawableActivity.class).setup().get();
            // Without stored types, the three tabs come from the asset.
            assertEquals(3, a.pagerAdapter.getCount());
            assertEquals("装饰", a.pagerAdapter.getPageTitle(2));
        }
    }

    @Test // recent stickers: most recent first, no repeated url, at most eight
    public void recentStickersUniqueNewestFirstCapped() throws Exception {
        RecentStickerManager recent = RecentStickerManager.getInstance(app);
        // Adding u0..u9 with a cap of eight leaves u9..u2, newest first. Re-adding u5 moves it to
        // the front without a copy: u5, u9, u8, u7, u6, u4, u3, u2, so index 7 is u2.
        for (int i = 0; i < 10; i++) {
            recent.addSticker(sticker("u" + i));
        }
        recent.addSticker(sticker("u5"));
        List list = recent.getRecentStickers();
        assertEquals(8, list.size());
        assertEquals("u5", ((Sticker) list.get(0)).url);
        assertEquals("u9", ((Sticker) list.get(1)).url);
        assertEquals("u2", ((Sticker) list.get(7)).url);
    }
}
