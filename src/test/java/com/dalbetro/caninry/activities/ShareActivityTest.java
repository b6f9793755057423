/*
 * Drives ShareActivity under Robolectric in its three modes, online URLs, bundled drawable ids and
 * saved paths, and checks the pages, the saved-state icon, the files written, the share intents,
 * the toasts and the order of ad calls. A loopback HttpServer serves the app's own drawable files,
 * so online items load without the internet, and the hold latch lets a test freeze those answers
 * mid-request. ShareHost opens the screen and taps, joining the threads a click starts, so
 * assertions after a tap see finished saves. Paths under the save folder hard-code Caninry, which
 * must match the folder the app builds from app_name.
 */
package com.dalbetro.caninry.activities;

import static com.dalbetro.caninry.activities.ShareHost.currentPage;
import static com.dalbetro.caninry.activities.ShareHost.install;
import static com.dalbetro.caninry.activities.ShareHost.open;
import static com.dalbetro.caninry.activities.ShareHost.showsSaved;
import static com.dalbetro.caninry.activities.ShareHost.tap;
import static com.dalbetro.caninry.activities.ShareHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.dalbetro.caninry.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Relative to the working directory, so tests must run from the module root for the server and
     * the byte comparisons to find these files.
     */
    private static final File DRAWABLES = new File("src/main/res/drawable");
    private HttpServer server;
    /** While set, the server answers only once it is counted down. */
    private volatile CountDownLatch hold;

    /** Serves the app's own drawable files on loopback, standing in for the internet. */
    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port; urls reads it back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // The handler runs on the server's thread, so a latch set by the test stalls the
                // answer until countDown, keeping the app's download in flight.
                if (hold != null) {
                    hold.await();
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The request path maps straight onto the drawable folder, so a URL ending in
            // /ic_share.png is answered with src/main/res/drawable/ic_share.png; an unknown name
            // throws here and the request gets no body.
            byte[] body = Files.readAllBytes(new File(DRAWABLES, exchange.getRequestURI().getPath()).toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        // Stops at once without waiting for open exchanges, so a test ends even if a held request
        // never finished.
        server.stop(0);
    }

    private ArrayList<String> urls(String... names) {
        ArrayList<String> urls = new ArrayList<>();
        for (String name : names) {
            urls.add("http://127.0.0.1:" + server.getAddress().getPort() + "/" + name);
        }
        return urls;
    }

    private static File saved(String folder, String name) {
        // Where the app saves, the Pictures external files dir plus the app_name folder, matching
        // the paths in the FileProvider URIs checked below.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Caninry/" + folder + "/" + name);
    }

    /** Puts a copy of a drawable file where the app saves, as if saved before. */
    private static File saveBefore(String folder, String name) throws Exception {
        File file = saved(folder, name);
        file.getParentFile().mkdirs();
        // Files.copy refuses an existing target, so each file can be saved before only once per
        // test.
        Files.copy(new File(DRAWABLES, name).toPath(), file.toPath());
        return file;
    }

    /** The paths of both bundled GIFs, saved before. */
    private static ArrayList<String> savedGifs() throws Exception {
        return new ArrayList<>(Arrays.asList(saveBefore("GIF", "offline_gif_1.gif").getPath(), saveBefore("GIF", "offline_gif_2.gif").getPath()));
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    /** The second item of each test is ic_share or offline_gif_2, twice as wide as high, unlike the first and the placeholder. */
    private static boolean wide(Drawable drawable) {
        // A loaded page is the only thing that can pass: the first item and the placeholder are
        // not two to one, so true means Glide finished with the right item rather than showing its
        // placeholder or error.
        return drawable != null && drawable.getIntrinsicWidth() == 2 * drawable.getIntrinsicHeight();
    }

    private static Intent started(ShareActivity activity) {
        // Consumes the intent, so successive calls give successive starts, and null when nothing
        // more was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String stream(Intent send) {
        // The stream extra is the shared Uri; its text form is compared with the expected content
        // URI.
        return send.getParcelableExtra(Intent.EXTRA_STREAM).toString();
    }

    @Test
    public void launcherShowsTheTitle() {
        Robolectric.buildActivity(BaseActivity.class).setup();
        assertEquals("Caninry", BaseActivity.txtTitle.getText().toString());
    }

    @Test
    public void opensOnlineItems() throws Exception {
        // Position 1 must become the current page, so the wide ic_share is the one awaited;
        // waitFor is needed because Glide loads off the main thread.
        ShareActivity activity = open("online", "image", urls("offline_image_1.png", "ic_share.png"), 1);
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertTrue(waitFor(() -> wide(currentPage(activity).getDrawable())));
        assertEquals(View.VISIBLE, activity.imgBack.getVisibility());
        assertEquals(View.GONE, activity.imgMenu.getVisibility());
        assertEquals("Caninry", activity.txtTitle.getText().toString());
    }

    @Test
    public void opensOfflineItems() throws Exception {
        ShareActivity activity = open("offline", "image", new ArrayList<>(Arrays.asList(R.drawable.offline_image_1, R.drawable.ic_share)), 1);
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        assertTrue(waitFor(() -> wide(currentPage(activity).getDrawable())));
    }

    @Test
    public void opensSavedGifsAsSaved() throws Exception {
        // In download mode the saved-state icon is expected at once, since every item is already a
        // saved file.
        ShareActivity activity = open("download", "gif", savedGifs(), 1);
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        assertTrue(waitFor(() -> currentPage(activity).getDrawable() instanceof GifDrawable && wide(currentPage(activity).getDrawable())));
        assertTrue(showsSaved(activity));
    }

    @Test
    public void savedStateFollowsThePage() throws Exception {
        // Only page 1 has a saved file, so the icon and the activity's file must follow the page:
        // saved with that file on page 1, unsaved after moving to page 0.
        File file = saveBefore("Images", "ic_share.png");
        ShareActivity activity = open("online", "image", urls("offline_image_1.png", "ic_share.png"), 1);
        assertTrue(showsSaved(activity));
        assertEquals(file, activity.file);
        // Without smooth scrolling the page change is reported at once, so no waiting is needed
        // before the check.
        activity.viewPager.setCurrentItem(0, false);
        assertFalse(showsSaved(activity));
    }

    @Test
    public void savesImagesAsJpegUnderTheNameTheirCheckUses() throws Exception {
        ArrayList<String> urls = urls("offline_image_1.png", "ic_share.png");
        ShareActivity online = open("online", "image", urls, 1);
        tap(online, R.id.imgDownload);
        assertTrue(showsSaved(online));
        assertTrue(online.isDownloadedOnline(urls.get(1)));
        // The saved name is the URL's last segment, ic_share.png, and the decoded width, 144,
        // matches ic_share rather than offline_image_1, whose saved width is 96 below.
        assertEquals(144, BitmapFactory.decodeFile(saved("Images", "ic_share.png").getPath()).getWidth());

        ShareActivity offline = open("offline", "image", new ArrayList<>(Arrays.asList(R.drawable.offline_image_1, R.drawable.ic_share)), 0);
        tap(offline, R.id.imgDownload);
        assertTrue(offline.isDownloadedOffline(R.drawable.offline_image_1));
        byte[] jpeg = bytes(saved("Images", "offline_image_1.png"));
        // A JPEG file starts with FF D8, so this shows the PNG drawable was re-encoded as JPEG
        // though it keeps its .png name.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void savesGifsByteForByteUnderTheNameTheirCheckUses() throws Exception {
        ArrayList<String> urls = urls("offline_gif_1.gif", "offline_gif_2.gif");
        ShareActivity online = open("online", "gif", urls, 0);
        tap(online, R.id.imgDownload);
        assertTrue(online.isDownloadedOnline(urls.get(0)));
        // GIFs are copied as downloaded, so the saved bytes must equal the served file exactly.
        assertArrayEquals(bytes(new File(DRAWABLES, "offline_gif_1.gif")), bytes(saved("GIF", "offline_gif_1.gif")));

        ShareActivity offline = open("offline", "gif", new ArrayList<>(Arrays.asList(R.drawable.offline_gif_1, R.drawable.offline_gif_2)), 1);
        tap(offline, R.id.imgDownload);
        assertTrue(showsSaved(offline));
        assertTrue(offline.isDownloadedOffline(R.drawable.offline_gif_2));
        assertArrayEquals(bytes(new File(DRAWABLES, "offline_gif_2.gif")), bytes(saved("GIF", "offline_gif_2.gif")));
    }

    @Test
    public void sharesAnUnsavedPageAfterSavingIt() throws Exception {
        ShareActivity activity = open("online", "image", urls("offline_image_1.png", "ic_share.png"), 1);
        // The page is unsaved, so the share must first save it and then open a chooser for the
        // saved file.
        tap(activity, R.id.imgShare);
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Image", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // No package on the send intent leaves the choice of app to the chooser.
        assertNull(send.getPackage());
        assertEquals("content://com.dalbetro.caninry.Provider/pictures/Caninry/Images/ic_share.png", stream(send));
        assertTrue(saved("Images", "ic_share.png").exists());
    }

    @Test
    public void sharesThePageTappedWhenPagedAwayDuringTheSave() throws Exception {
        ShareActivity activity = open("online", "image", urls("offline_image_1.png", "ic_share.png"), 0);
        // Holding the server keeps page 0's save waiting for its download while the test moves to
        // page 1.
        hold = new CountDownLatch(1);
        // performClick instead of tap, since tap joins the threads the click started and would
        // wait forever on the held request.
        activity.findViewById(R.id.imgShare).performClick();
        activity.viewPager.setCurrentItem(1, false);
        hold.countDown();
        // The share starts only after the held download completes and the save finishes, so the
        // test polls for it.
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent send = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared file is page 0's, the page tapped, not the one shown when the save ended;
        // width 96 confirms offline_image_1's bitmap was saved, and the icon stays unsaved because
        // page 1 has no file.
        assertEquals("content://com.dalbetro.caninry.Provider/pictures/Caninry/Images/offline_image_1.png", stream(send));
        assertEquals(96, BitmapFactory.decodeFile(saved("Images", "offline_image_1.png").getPath()).getWidth());
        assertFalse(showsSaved(activity));
    }

    @Test
    public void sharesASavedItemAsItIs() throws Exception {
        ShareActivity activity = open("download", "gif", savedGifs(), 1);
        tap(activity, R.id.imgShare);
        Intent chooser = started(activity);
        assertEquals("Share GIF", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", send.getType());
        // The saved GIF at position 1 is shared from its own path, with no new save.
        assertEquals("content://com.dalbetro.caninry.Provider/pictures/Caninry/GIF/offline_gif_2.gif", stream(send));
    }

    @Test
    public void sharesToMissingAppsOnlyAToast() throws Exception {
        ShareActivity activity = open("online", "image", urls("offline_image_1.png", "ic_share.png"), 0);
        for (int id : new int[]{R.id.imgWatsapp, R.id.imgFb, R.id.imgInsta}) {
            // Cleared each turn so the toast checked is the one this tap raised.
            ShadowToast.reset();
            tap(activity, id);
            assertEquals("Please first install application", ShadowToast.getTextOfLatestToast());
            assertNull(started(activity));
        }
        // None of the three taps saved the page, so the install check comes before any save.
        assertFalse(saved("Images", "offline_image_1.png").exists());
    }

    @Test
    public void sharesStraightToInstalledApps() throws Exception {
        int[] ids = {R.id.imgWatsapp, R.id.imgFb, R.id.imgInsta};
        String[] packages = {"com.whatsapp", "com.facebook.katana", "com.instagram.android"};
        for (String name : packages) {
            // Installed apps make each button send straight to its package instead of a chooser.
            install(name);
        }
        // The first tap saves the page, then shares it; the others share the saved file at once.
        ShareActivity activity = open("offline", "gif", new ArrayList<>(Arrays.asList(R.drawable.offline_gif_1, R.drawable.offline_gif_2)), 0);
        for (int i = 0; i < ids.length; i++) {
            tap(activity, ids[i]);
            Intent send = started(activity);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            // All three send the same file, the page at position 0, saved by the first tap.
            assertEquals("content://com.dalbetro.caninry.Provider/pictures/Caninry/GIF/offline_gif_1.gif", stream(send));
        }
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        ShareActivity activity = open("online", "image", urls("offline_image_1.png", "ic_share.png"), 0);
        tap(activity, R.id.imgBack);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsLoadAfterTheSdkIsReady() throws Exception {
        // Clears earlier log entries so only this screen's ad calls are compared.
        ShadowLog.clear();
        open("online", "image", urls("offline_image_1.png"), 0);
        List<String> calls = ShadowLog.getLogsForTag("MoPub").stream().map(log -> log.msg).collect(Collectors.toList());
        // The stub logs each call as it happens, so this list fixes the order: SDK set up first,
        // then the banner, then the interstitial loaded and shown.
        assertEquals(Arrays.asList(
                "SDK initialized for ad unit YOUR_BANNER_AD_UNIT_ID",
                "banner YOUR_BANNER_AD_UNIT_ID loaded, size HEIGHT_280",
                "interstitial YOUR_INTERSTITIAL_AD_UNIT_ID loaded",
                "interstitial YOUR_INTERSTITIAL_AD_UNIT_ID shown"), calls);
    }
}
