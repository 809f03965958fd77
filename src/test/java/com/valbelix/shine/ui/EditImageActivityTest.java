/*
 * Exercises the editor's save button in three cases. Without WeChat, the picture is only written
 * to the album and no upload token is requested. With WeChat and a login, the image and a mosaic
 * thumbnail are uploaded, a share is created and the share is sent to WeChat. With the server
 * stopped, a failure toast appears. open builds a 400x400 gradient JPEG and launches the editor on
 * it, and the sticker test file reuses it. save adds a checkered sticker first.
 */
package com.valbelix.shine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.valbelix.lib.util.DisplayUtil;
import com.valbelix.shine.R;
import com.valbelix.shine.ShineTestBase;
import com.valbelix.shine.module.sticker.DrawableSticker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditImageActivityTest extends ShineTestBase {

    /** The editor on a 400 px square gradient photo. */
    public static EditImageActivity open(Context app) throws Exception {
        int[] pixels = new int[400 * 400];
        for (int i = 0; i < pixels.length; i++) {
            // Red ramps across the columns and green down the rows, with blue fixed at 60. With
            // integer division, pixel i = 401 (x 1, y 1) gives rgb(0, 0, 60), and pixel i = 399
            // gives a red of 254.
            pixels[i] = Color.rgb(i % 400 * 255 / 400, i / 400 * 255 / 400, 60);
        }
        File file = new File(app.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(pixels, 400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        Intent intent = new Intent(app, EditImageActivity.class).putExtra("extra_uri", Uri.fromFile(file));
        return Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
    }

    private EditImageActivity save() throws Exception {
        installWeChat();
        login();
        EditImageActivity a = open(app);
        int[] cells = new int[100 * 100];
        for (int i = 0; i < cells.length; i++) {
            // x/4 and y/4 (i / 400 equals y/4 when rows are 100 wide) make 4x4 cells whose parity
            // alternates. For example, (0,0) is white and (4,0) is blue, so the sticker is full of
            // fine detail.
            cells[i] = (i % 100 / 4 + i / 400) % 2 == 0 ? Color.WHITE : Color.BLUE;
        }
        Bitmap checks = Bitmap.createBitmap(cells, 100, 100, Bitmap.Config.ARGB_8888);
        a.editImageView.addSticker(new DrawableSticker(a, new BitmapDrawable(a.getResources(), checks)));
        return a;
    }

    @Test // the chosen seconds show on the menu and go with the share
    public void chosenSecondsShowOnMenuAndGoWithUpload() throws Exception {
        EditImageActivity a = save();
        // Child 2 of the menu is taken to be the time button, so changing the menu order breaks
        // this lookup.
        TextView timeButton = (TextView) a.menuView.getChildAt(2);
        timeButton.performClick();
        assertEquals(View.VISIBLE, a.timeView.getVisibility());
        // The time options are tagged with their seconds as an Integer. The autoboxed 10 matches
        // by equals.
        a.timeView.findViewWithTag(10).performClick();
        assertEquals(10, a.menuView.getTime());
        assertEquals(app.getString(R.string.edit_time_seconds, 10), timeButton.getText().toString());
        a.titleView.rightImage.performClick();
        waitFor(() -> server.sharesCreated().size() == 1);
        // The chosen seconds reach the server as the created share's "type" field.
        assertEquals(10, server.sharesCreated().get(0).getInt("type"));
    }

    @Test // without WeChat the picture goes to the album only
    public void withoutWeChatSavesToAlbum() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Shine");
        // Counting first lets the test pass even when the album already holds pictures. A missing
        // directory counts as zero.
        int before = dir.isDirectory() ? dir.list().length : 0;
        EditImageActivity a = open(app);
        a.titleView.rightImage.performClick();
        waitFor(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        File[] files = dir.listFiles();
        assertEquals(before + 1, files.length);
        // The test relies on sorting by name putting the new picture at index before.
        Arrays.sort(files);
        // The saved picture is scaled to the screen width, not kept at the 400 px source width.
        assertEquals(DisplayUtil.getScreenWidth(app), BitmapFactory.decodeFile(files[before].getPath()).getWidth());
        // No token request proves that nothing was uploaded in this case.
        assertEquals(0, server.requestCount("api/upload/token"));
    }

    @Test // with WeChat: image and mosaic thumb uploaded, share made and sent to a friend
    public void withWeChatUploadsMosaicThumbAndShares() throws Exception {
        EditImageActivity a = save();
        a.titleView.rightImage.performClick();
        waitFor(() -> a.shareDialog != null && a.shareDialog.isShowing());
        Map<String, byte[]> uploads = server.uploads();
        // Comparing lists checks the upload order too: the full image comes first, then the
        // thumbnail.
        assertEquals(Arrays.asList("shine-1.jpg", "thumb-2.jpg"), Arrays.asList(uploads.keySet().toArray()));
        byte[] bytes = uploads.get("thumb-2.jpg");
        Bitmap thumb = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The thumbnail is cut into 20 blocks across. For example, a 200 px width gives 10 px
        // blocks, and partial blocks at the edges are skipped by the loop bounds.
        int block = thumb.getWidth() / 20;
        Set<Integer> colours = new HashSet<Integer>();
        for (int by = 0; by + block <= thumb.getHeight(); by += block) {
            for (int bx = 0; bx + block <= thumb.getWidth(); bx += block) {
                int c = thumb.getPixel(bx + block / 2, by + block / 2);
                colours.add(c);
                // Pixels 2 px in from each block edge are compared with the block's centre, which
                // keeps JPEG blur at the borders out. A red plus blue difference under 12 means
                // each block is one flat colour, as a mosaic is.
                for (int y = by + 2; y < by + block - 2; y++) {
                    for (int x = bx + 2; x < bx + block - 2; x++) {
                        int p = thumb.getPixel(x, y);
                        assertTrue(Math.abs(Color.red(p) - Color.red(c)) + Math.abs(Color.blue(p) - Color.blue(c)) < 12);
                    }
                }
            }
        }
        // More than one block colour shows that the mosaic follows the picture instead of filling
        // it with a single colour.
        assertTrue(colours.size() > 1);
        // The share dialog must offer the friends target, but the session target is the one
        // clicked.
        assertNotNull(a.shareDialog.findViewById(R.id.share_wechat_friend));
        a.shareDialog.findViewById(R.id.share_wechat_session).performClick();
        idle();
        String hash = server.sharesCreated().get(0).getString("hash");
        // The shared link is built from the server base, "s/" and the hash of the share the server
        // created.
        assertEquals(server.baseUrl() + "s/" + hash, ShareSDK.getPlatform(Wechat.NAME).getLastShareParams().url);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(null);
        wechat.share(null);
    }

    @Test // with the server gone the save toasts its failure
    public void failedUploadToasts() throws Exception {
        EditImageActivity a = save();
        // Stopping the server before the click makes the upload fail, which must surface as the
        // failure toast.
        server.stop();
        a.titleView.rightImage.performClick();
        waitFor(() -> "生成闪拍失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
