/*
 * Shows sticker categories as tabs over a pager, with one FragmentSticker per category. onCreate
 * starts a sticker-type task, then builds the pages from a JSON array saved under "sticker_type",
 * falling back to a bundled asset. It closes the screen if parsing fails. returnSelectedSticker
 * sends a chosen sticker back to the caller, and finish slides the screen out toward the bottom.
 */
package com.valbelix.shine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.lib.util.ToastUtil;
import com.valbelix.shine.R;
import com.valbelix.shine.task.StickerTypeTask;
import com.valbelix.shine.type.Sticker;
import com.valbelix.shine.type.StickerPage;
import com.valbelix.shine.ui.view.TabPageIndicator;
import com.valbelix.shine.util.FragmentPageAdapter;
import com.valbelix.shine.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerDrawableActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
    View tabIndicatorContainer;
    TabPageIndicator tabPageIndicator;
    ViewPager viewPager;

    FragmentPageAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 更新sticker type
        new StickerTypeTask(this).execute(new Void[0]);

        setContentView(R.layout.activity_sticker_drawable);
        tabIndicatorContainer = findViewById(R.id.tab_page_indicator_linear);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_page_indicator);
        tabPageIndicator.setOnPageChangeListener(this);

        // A null list means the JSON did not parse. The activity then finishes without ever
        // setting an adapter on the pager.
        List<FragmentPageAdapter.PageInfo> pages = loadStickerPages();
        if (pages == null) {
            finish();
        } else {
            pagerAdapter = new FragmentPageAdapter(this, getSupportFragmentManager(), pages);
            viewPager.setAdapter(pagerAdapter);

            tabPageIndicator.setViewPager(viewPager);
        }
    }

    public List loadStickerPages() {
        String text = PrefHelper.getInstance(this).getString("sticker_type", null);
        // TextUtils.isEmpty covers both a missing key (the null default) and an empty saved
        // string, so both fall back to the StickerType.txt asset.
        if (TextUtils.isEmpty(text)) {
            text = ToastUtil.readAsset(this, "StickerType.txt");
        }
        JSONArray array = null;
        List<FragmentPageAdapter.PageInfo> pages = null;
        // Any JSONException, even from one malformed entry, throws away the pages already built
        // and returns null. An empty array instead gives an empty list and an empty pager.
        try {
            array = new JSONArray(text);
            int length = array.length();
            pages = new ArrayList(length);
            JSONObject jsonObject;
            Bundle bundle;
            for (int i = 0; i < length; i++) {
                jsonObject = array.getJSONObject(i);
                StickerPage page = new StickerPage(jsonObject);
                bundle = new Bundle();
                bundle.putParcelable("extra_sticker_page", page);
                // Each page's bundle carries its StickerPage and its position. For example, the
                // third object in the array gets extra_page_index 2, and its tab title comes from
                // page.name.
                bundle.putInt("extra_page_index", i);
                FragmentPageAdapter.PageInfo info = new FragmentPageAdapter.PageInfo(FragmentSticker.class, bundle, page.name);
                pages.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            pages = null;
        }
        return pages;
    }

    /**
     * All three page-change callbacks are empty. They exist only because the activity is
     * registered as the tab indicator's page listener.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void finish() {
        super.finish();
        // The closing transition keeps the screen below in place while this one leaves toward the
        // bottom.
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_out_to_bottom);
    }

    public void returnSelectedSticker(Sticker sticker) {
        // A sticker is sent back only when its image is already in the image loader's cache. With
        // no cached file path, the tap does nothing and the screen stays open.
        String filePath = ImageLoaderHelper.getCachedFilePath(this, sticker.url);
        if (!TextUtils.isEmpty(filePath)) {
            Intent data = new Intent();
            data.putExtra("extra_sticker", sticker);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
