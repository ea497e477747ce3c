/*
 * Tests photo picking and upload, the album screens, and viewing and saving images, all against
 * the in-process server and MediaStoreImages. A test logs a user in and opens the main screen,
 * then has the page call PhotoPicker.pick and taps a source in the dialog. For the camera it
 * writes a picture to the output the app requested, then delivers the activity result. For the
 * album it inserts pictures into the MediaStore and drives AlbumActivity and AlbumBrowserActivity
 * by hand, passing each screen's result back to the screen that started it. Checks read what the
 * server stored, the page's answers, toasts, dialogs and the save folder.
 */
package conn.worker.yi_qizhuang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import conn.worker.yi_qizhuang.activity.ImagePagerActivity;
import conn.worker.yi_qizhuang.activity.MainNewActivity;
import conn.worker.yi_qizhuang.activity.album.AlbumActivity;
import conn.worker.yi_qizhuang.activity.album.AlbumBrowserActivity;
import conn.worker.yi_qizhuang.module.User;
import conn.worker.yi_qizhuang.util.Constant;
import conn.worker.yi_qizhuang.view.DialogwithItemMenu;
import conn.worker.yi_qizhuang.view.LoadingDialog;
import server.Backend;

/** Pick and upload photos (camera, album), the album screens, view and save images. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    private Backend server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        // Empties the static MediaStore rows and registers the provider, so each test starts with
        // no pictures.
        MediaStoreImages.install();
    }

    @Test
    public void pickFromCamera() throws Exception {
        MainNewActivity main = mainScreen("3001");
        // sizeType "0" shrinks the picture: a 2560x1920 shot must reach the server as 1280x960,
        // half on each side.
        List<PluginResult> answers = camera(main, "[1,{\"limitSize\":\"5\",\"sizeType\":\"0\"}]", jpeg(2560, 1920, false), Activity.RESULT_OK);
        AppRun.waitFor("the upload answer", () -> !answers.isEmpty());
        Map<String, Object> photo = lastPhoto();
        assertEquals("3001", photo.get("pl_personId"));
        // The page's answer is a JSON array of uploaded photos, and its url must match the stored
        // record.
        assertEquals(photo.get("url"), new JSONArray(answers.get(0).getStrMessage()).getJSONObject(0).get("url"));
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream((byte[]) photo.get("bytes")));
        assertEquals(Arrays.asList(1280, 960), Arrays.asList(sent.getWidth(), sent.getHeight()));
        // The loading dialog must be closed by the end, with its last text like "(1/1)" followed
        // by the upload text and a percentage.
        Dialog progress = shown(LoadingDialog.class);
        assertFalse(progress.isShowing());
        assertTrue(((TextView) progress.findViewById(R.id.tipTextView)).getText().toString().matches("\\(1/1\\)正在上传\\d+%"));
    }

    /** The album path and its screens: the MediaStore's pictures, one chosen in the grid and one in the preview, sent. */
    @Test
    public void pickFromAlbum() throws Exception {
        // Newest first, so pictures.get(i) is the picture at grid position i.
        List<String> pictures = pictures(3);
        MainNewActivity main = mainScreen("3101");
        List<PluginResult> answers = pick(main, "[2,{\"limitSize\":\"5\",\"sizeType\":\"0\"}]", "从相册选择");
        Intent albumIntent = AppRun.nextStarted();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.album_gridview);
        assertEquals(3, grid.getAdapter().getCount());
        // Checks the third cell, and the counter then shows one of two allowed picks.
        cell(grid, 2).findViewById(R.id.album_item_check).performClick();
        assertEquals("完成(1/2)", ((TextView) album.findViewById(R.id.album_selecte_count)).getText().toString());

        // Tapping a thumbnail rather than its box opens the preview at that picture, titled 1/3
        // for position 0.
        cell(grid, 0).findViewById(R.id.album_item_image).performClick();
        Intent preview = AppRun.nextStarted();
        AlbumBrowserActivity browser = Robolectric.buildActivity(AlbumBrowserActivity.class, preview).setup().get();
        assertEquals("1/3", ((TextView) browser.findViewById(R.id.tv_title)).getText().toString());
        browser.findViewById(R.id.picture_selected_cb).performClick();
        browser.findViewById(R.id.btn_done).performClick();
        // The preview's result goes back to the album by hand, and the album finishes with the
        // paths in the order they were chosen: position 2, then position 0.
        shadowOf(album).receiveResult(preview, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        assertTrue(album.isFinishing());
        Intent chosen = shadowOf(album).getResultIntent();
        assertEquals(Arrays.asList(pictures.get(2), pictures.get(0)), chosen.getStringArrayListExtra("pathSelected"));

        // The album's result reaches main, which uploads both pictures. Their order holds, so the
        // second id is the last photo on the server.
        shadowOf(main).receiveResult(albumIntent, shadowOf(album).getResultCode(), chosen);
        AppRun.waitFor("the upload answer", () -> !answers.isEmpty());
        JSONArray ids = new JSONArray(answers.get(0).getStrMessage());
        assertEquals(2, ids.length());
        assertEquals(lastPhoto().get("photoId"), ids.getJSONObject(1).getString("photoId"));
    }

    /** Pictures deleted after the grid showed them: the preview pages through them and both screens still draw. */
    @Test
    public void previewOfPicturesGoneFromStorage() throws Exception {
        List<String> pictures = pictures(4);
        pick(mainScreen("3401"), "[2,{\"limitSize\":\"5\",\"sizeType\":\"0\"}]", "从相册选择");
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, AppRun.nextStarted()).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.album_gridview);
        // Thumbnails load in the background, so this waits until all four cells exist and the last
        // one has drawn before the files are deleted.
        AppRun.waitFor("the thumbnails", () -> grid.getChildCount() == 4
                && ((ImageView) grid.getChildAt(3).findViewById(R.id.album_item_image)).getDrawable() != null);
        for (String path : pictures) {
            new File(path).delete();
        }
        grid.getChildAt(0).findViewById(R.id.album_item_image).performClick();
        AlbumBrowserActivity browser = Robolectric.buildActivity(AlbumBrowserActivity.class, AppRun.nextStarted()).setup().get();
        ViewPager pager = (ViewPager) browser.findViewById(R.id.img_browser_viewpager);
        // Paging away and back makes the pager rebuild pages for files that are now gone. The test
        // passes if that and the screenshots do not throw.
        pager.setCurrentItem(2);
        AppRun.idleFor(0);
        pager.setCurrentItem(0);
        AppRun.idleFor(0);
        AppRun.shot(browser, "album-preview-gone");
        AppRun.shot(album, "album-gone");
    }

    @Test
    public void seeAndSaveImages() throws Exception {
        // Makes external storage mounted, which the save folder under it needs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<byte[]> images = new ArrayList<byte[]>();
        JSONArray urls = new JSONArray();
        for (int i = 0; i < 3; i++) {
            // Widths 300, 301 and 302 give three different JPEGs, so each saved file can be
            // matched to its picture.
            images.add(jpeg(300 + i, 200, false));
            server.put("photo", Map.of("photoId", "320" + i, "contentType", "image/jpeg", "bytes", images.get(i)));
            urls.put(Constant.IMG_URL + "photoId=320" + i);
        }
        // A fourth URL whose photo the server does not have, used for the failed save.
        urls.put(Constant.IMG_URL + "photoId=gone");
        MainNewActivity main = mainScreen("3201");
        // current is the second URL, so the viewer opens at index 1 and shows 2/4.
        AppRun.exec(main, "ImagesSee", "seeImg", "[{\"current\":\"" + urls.get(1) + "\",\"urls\":" + urls + "}]");
        ImagePagerActivity viewer = AppRun.next(ImagePagerActivity.class);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        TextView indicator = (TextView) viewer.findViewById(R.id.indicator);
        assertEquals("2/4", indicator.getText().toString());
        assertArrayEquals(images.get(1), save(viewer, 1));
        AppRun.waitFor("the saved notice", () -> ShadowToast.showedToast("保存图片成功"));

        pager.setCurrentItem(2);
        AppRun.idleFor(0);
        assertEquals("3/4", indicator.getText().toString());
        assertArrayEquals(images.get(2), save(viewer, 2));

        // a picture the server no longer has: the failure is told, nothing is saved
        pager.setCurrentItem(3);
        AppRun.idleFor(0);
        int toasts = ShadowToast.shownToastCount();
        viewer.findViewById(R.id.saveImg).performClick();
        // The wait only shows that some toast appeared; the sleep and idle then let any second
        // toast arrive so the exact count can be checked.
        AppRun.waitFor("the failure notice", () -> ShadowToast.shownToastCount() > toasts);
        Thread.sleep(200);
        AppRun.idleFor(0);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("HTTP 404"));
        // Only the two successful saves are in the folder.
        assertEquals(2, new File(Environment.getExternalStorageDirectory(), "1qizhuang").list().length);
    }

    /** sizeType "1" sends the picture as taken; above limitSize or cancelled nothing is sent; the album limit. */
    @Test
    public void photoRules() throws Exception {
        MainNewActivity main = mainScreen("3301");
        byte[] shot = jpeg(1600, 1200, false);
        List<PluginResult> asTaken = camera(main, "[1,{\"limitSize\":\"1\",\"sizeType\":\"1\"}]", shot, Activity.RESULT_OK);
        AppRun.waitFor("the upload answer", () -> !asTaken.isEmpty());
        assertArrayEquals(shot, (byte[]) lastPhoto().get("bytes"));

        // Counted after the as-taken upload, so the oversized, failed and cancelled attempts
        // together must leave the count unchanged.
        int uploads = server.list("photo").size();
        byte[] big = jpeg(2000, 2000, true);
        // Noise compresses poorly, so a 2000x2000 image is over the 1 MiB that limitSize "1"
        // allows. The error names the picture's index, "1".
        assertTrue(big.length > 1024 * 1024);
        List<PluginResult> tooBig = camera(main, "[1,{\"limitSize\":\"1\",\"sizeType\":\"1\"}]", big, Activity.RESULT_OK);
        AppRun.waitFor("the too-big answer", () -> !tooBig.isEmpty());
        assertEquals("[{\"error\":\"tooBig\",\"index\":\"1\"}]", tooBig.get(0).getStrMessage());
        // Makes the server fail the next upload request, which the page sees as uploadFailed.
        server.failNext("/photo/upload");
        List<PluginResult> failed = camera(main, "[1,{\"limitSize\":\"5\",\"sizeType\":\"1\"}]", shot, Activity.RESULT_OK);
        AppRun.waitFor("the failed upload's answer", () -> !failed.isEmpty());
        assertEquals("[{\"error\":\"uploadFailed\",\"index\":\"1\"}]", failed.get(0).getStrMessage());
        List<PluginResult> cancelled = camera(main, "[1,{\"limitSize\":\"5\",\"sizeType\":\"0\"}]", shot, Activity.RESULT_CANCELED);
        // A cancelled camera gives no answer at all, so the test idles for a fixed time and then
        // checks that the list is still empty.
        AppRun.idleFor(500);
        assertTrue(cancelled.isEmpty());
        assertEquals(uploads, server.list("photo").size());

        pictures(3);
        pick(main, "[2,{\"limitSize\":\"5\",\"sizeType\":\"0\"}]", "从相册选择");
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, AppRun.nextStarted()).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.album_gridview);
        // The third check must be refused by the two-picture limit, leaving its box unchecked and
        // showing a toast.
        for (int i = 0; i < 3; i++) {
            cell(grid, i).findViewById(R.id.album_item_check).performClick();
        }
        assertFalse(((CheckBox) cell(grid, 2).findViewById(R.id.album_item_check)).isChecked());
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(2/2)", ((TextView) album.findViewById(R.id.album_selecte_count)).getText().toString());
        cell(grid, 2).findViewById(R.id.album_item_image).performClick();
        AlbumBrowserActivity browser = Robolectric.buildActivity(AlbumBrowserActivity.class, AppRun.nextStarted()).setup().get();
        CheckBox choose = (CheckBox) browser.findViewById(R.id.picture_selected_cb);
        // The preview enforces the same limit with its own toast text.
        choose.performClick();
        assertFalse(choose.isChecked());
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
    }

    private MainNewActivity mainScreen(String personId) {
        // A person and company id plus the login flag make the main screen open as a logged-in
        // user. The person id then shows up on the uploaded photo.
        User.getInstance().mUserEntity.setPersonId(personId);
        User.getInstance().mUserEntity.setCompanyId("1");
        User.getInstance().setLogin();
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        // Reports the web view's page as loaded, since under Robolectric it never finishes by
        // itself.
        AppRun.page(main, AppRun.web(main).getUrl());
        return main;
    }

    /** The page calls PhotoPicker.pick (on the bridge thread) and the person taps an item of the source dialog. */
    private static List<PluginResult> pick(Activity host, String args, String item) throws Exception {
        // Sent from the bridge thread, so the source dialog is shown before the item is tapped.
        List<PluginResult> answers = AppRun.execFromBridge(host, "PhotoPicker", "pick", args);
        View items = shown(DialogwithItemMenu.class).getWindow().getDecorView();
        assertEquals(Arrays.asList("拍照", "从相册选择", "取消"), AppRun.texts(items));
        ArrayList<View> found = new ArrayList<View>();
        // Finds the item by its text and clicks the first match; item must be one of the three
        // texts just asserted.
        items.findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return answers;
    }

    /** The last dialog of the type that was shown. */
    private static Dialog shown(Class<? extends Dialog> type) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Keeps overwriting, so the loop ends on the last matching dialog, or null if none was
            // shown.
            found = type.isInstance(dialog) ? dialog : found;
        }
        return found;
    }

    /** The camera app writes the picture where the app asked and answers with the result code. */
    private static List<PluginResult> camera(Activity host, String args, byte[] picture, int resultCode) throws Exception {
        List<PluginResult> answers = pick(host, args, "拍照");
        Intent camera = AppRun.nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the bytes to the EXTRA_OUTPUT uri the app put in the capture intent. The result
        // intent is null, so the app has to read the picture from there.
        OutputStream out = host.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        out.write(picture);
        out.close();
        shadowOf(host).receiveResult(camera, resultCode, null);
        return answers;
    }

    /** Taps save on the viewer; the bytes of the count-th picture that appears in the save folder. */
    private static byte[] save(ImagePagerActivity viewer, int count) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "1qizhuang");
        viewer.findViewById(R.id.saveImg).performClick();
        // Waits until the folder holds count files. files is then sorted by name, and entry count
        // - 1 is read.
        AppRun.waitFor("the saved picture", () -> folder.list() != null && folder.list().length == count);
        File[] files = folder.listFiles();
        Arrays.sort(files);
        // The file can exist before its bytes are written, so this waits for some content and
        // sleeps briefly to let the write finish.
        AppRun.waitFor("the whole picture", () -> files[count - 1].length() > 0);
        Thread.sleep(200);
        return Files.readAllBytes(files[count - 1].toPath());
    }

    /** Pictures on the device's storage, added to the MediaStore; newest first. */
    private static List<String> pictures(int count) throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // nanoTime keeps names distinct within a run.
            File file = new File(dcim, "IMG_" + System.nanoTime() + ".jpg");
            Files.write(file.toPath(), jpeg(640, 480, false));
            // Modification times go up by one second per picture, so the last one written is the
            // newest. add(0, ...) then lists paths newest first.
            file.setLastModified(1500000000000L + i * 1000L);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getPath());
            // Goes through the content resolver to MediaStoreImages.insert, which adds a row for
            // the file path.
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            paths.add(0, file.getPath());
        }
        return paths;
    }

    private static View cell(GridView grid, int position) {
        // Builds a fresh view from the adapter with no recycled view, so clicks act on
        // adapter-bound cells whether or not the grid has laid them out.
        return grid.getAdapter().getView(position, null, grid);
    }

    private Map<String, Object> lastPhoto() {
        List<Map<String, Object>> photos = server.list("photo");
        return photos.get(photos.size() - 1);
    }

    /** A JPEG as a camera writes it: a gradient, or noise that hardly compresses. */
    private static byte[] jpeg(int width, int height, boolean noise) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The seed comes from the size, so an image of the same size and kind always has the same
        // bytes. For example, 2000x2000 gives 2000*31+2000 = 64000.
        Random random = new Random(width * 31 + height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Noise sets every pixel to a random int. Otherwise the value grows with x + y,
                // giving a smooth gradient that compresses well.
                image.setRGB(x, y, noise ? random.nextInt() : (x + y) * 0x010101);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
