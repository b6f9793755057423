/*
 * Shows a swipeable pager of images or GIFs passed in by intent, lets the user save the current
 * page to the app's external Pictures folder and send it to other apps through a share intent, and
 * shows a banner and an interstitial ad. getIntentData picks one of three adapters and lists from
 * the "o_type" extra, and the page listener keeps isDownloaded, the download icon and the file
 * field in step with the page by checking whether the matching file exists under an Images or GIF
 * subfolder chosen by the "tab" extra. Share taps send the existing file directly, or, when
 * isDownloaded is false, save first (mostly on a worker thread) and hand the result back to the UI
 * thread before sharing. isDownloaded and file are shared state written by the checks and the
 * saves and read by the share and download handlers, so whichever wrote last decides what is
 * shared.
 */
package com.dalbetro.caninry.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dalbetro.caninry.R;
import com.dalbetro.caninry.adapters.ShareDownloadAdapter;
import com.dalbetro.caninry.adapters.ShareOfflineAdapter;
import com.dalbetro.caninry.adapters.ShareOnlineAdapter;
import com.dalbetro.caninry.utility.Utility;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import pl.droidsonroids.gif.GifImageView;

/**
 * Registers itself as the interstitial listener, so the ad calls back here once it loads; only the
 * loaded callback acts.
 */
public class ShareActivity extends AppCompatActivity implements MoPubInterstitial.InterstitialAdListener {


    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.imgGif)
    GifImageView imgGif;
    @BindView(R.id.imgMenu)
    ImageView imgMenu;
    @BindView(R.id.imgBack)
    ImageView imgBack;
    @BindView(R.id.txtTitle)
    TextView txtTitle;
    /**
     * Holds the last decoded bitmap; it is written from worker threads by both the download and
     * the save-and-share paths.
     */
    Bitmap image;
    /**
     * Set by the download checks to the file of the current page, and by saveAndShare to the file
     * it saved; share() sends exactly this file.
     */
    File file;
    /**
     * Expected to be "image" or "gif" from the intent; it picks the subfolder, the MIME type and
     * the save routine. Any other value makes the three check methods return false without
     * touching file.
     */
    String tab = "";
    String key = "";
    /**
     * Set to the absolute path of the file just saved, right before it is shared.
     */
    String path = "";
    /**
     * Replaced by the "type" intent extra in getIntentData; saveAndShare and share take their own
     * type parameter, which hides this field.
     */
    String type = "normal";
    /**
     * One of "offline", "online" or "download"; it selects which list below is filled and which
     * check runs while paging.
     */
    String o_type = "";
    @BindView(R.id.imgShare)
    ImageView imgShare;
    @BindView(R.id.imgFb)
    ImageView imgFb;
    @BindView(R.id.imgInsta)
    ImageView imgInsta;
    @BindView(R.id.imgWatsapp)
    ImageView imgWatsapp;
    @BindView(R.id.imgDownload)
    ImageView imgDownload;
    /**
     * True when the file for the current page exists on disk; it decides whether a share tap saves
     * first or shares straight away, and a download tap does nothing when it is true.
     */
    private boolean isDownloaded = false;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    /**
     * Only the list matching o_type is filled from the intent; the other two stay empty, so code
     * indexing them by page would throw.
     */
    ArrayList<String> onlinePaths = new ArrayList<>();
    /**
     * Holds drawable resource ids, which are decoded or copied when saved.
     */
    ArrayList<Integer> offlinePaths = new ArrayList<>();
    ArrayList<String> downloadedPaths = new ArrayList<>();
    ShareOnlineAdapter shareOnlineAdapter;
    ShareOfflineAdapter shareOfflineAdapter;
    ShareDownloadAdapter shareDownloadAdapter;
    private MoPubView moPubView;
    private MoPubInterstitial mInterstitial;

    @BindView(R.id.layImage)
    RelativeLayout layImage;
    private RequestOptions options;

    /**
     * Starting page from the "pos" extra, defaulting to 0 when absent.
     */
    int pos = 0;

    /**
     * The banner view is fetched before the SDK is initialized because the init listener calls
     * loadAd on it, and views are bound before init() since init() reads and changes the bound
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        moPubView = findViewById(R.id.mopub_banner);
        moPubView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        moPubView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_280);

        initializeMoPubSDK("YOUR_BANNER_AD_UNIT_ID");

        // Created with this activity as listener and loaded at once; onInterstitialLoaded shows it
        // as soon as it is ready.
        mInterstitial = new MoPubInterstitial(this, "YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitial.setInterstitialAdListener(this);
        mInterstitial.load();
        ButterKnife.bind(this);
        ButterKnife.bind(this);

        init();
    }

    @Override
    protected void onDestroy() {
        // Both ad objects are released before the activity itself is torn down.
        moPubView.destroy();
        mInterstitial.destroy();
        super.onDestroy();
    }

    /**
     * Checks again whether the online page now shown is saved, and shows it on the download icon.
     * Run after a background save fails or a save-and-share ends, as the page may have changed.
     */
    private final Runnable checkOnlinePage = new Runnable() {
        @Override
        public void run() {
            // Indexes onlinePaths with the pager's current item, so this runnable is posted only
            // from the online branches.
            isDownloaded = isDownloadedOnline(onlinePaths.get(viewPager.getCurrentItem()));
            imgDownload.setImageDrawable(getResources().getDrawable(isDownloaded ? R.drawable.ic_download_complete : R.drawable.ic_download));
        }
    };

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // The interstitial is shown the moment it loads, guarded by isReady so a not-ready ad is
        // skipped.
        if (mInterstitial.isReady()) {
            mInterstitial.show();
        }

    }

    /**
     * Load failures are ignored; there is no retry.
     */
    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {

    }

    /**
     * Builds the SDK configuration from the given ad unit id, with legitimate interest turned off.
     */
    private void initializeMoPubSDK(String adUnitId) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("<custom-adapter-class-data-key>", "<custom-adapter-data-value>");
        hashMap.put("<custom-adapter-class-data-key>", "<custom-adapter-data-value>");

        final SdkConfiguration sdkConfiguration;
        sdkConfiguration = new SdkConfiguration.Builder(adUnitId)
                .withLegitimateInterestAllowed(false)
                .build();


        // Initialization completes asynchronously; the listener below loads the banner when it
        // finishes.
        MoPub.initializeSdk(this, sdkConfiguration, initSdkListener());

    }

    /**
     * Defers the banner load until the SDK reports it is initialized.
     */
    private SdkInitializationListener initSdkListener() {

        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {

                moPubView.loadAd();


            }
        };
    }

    /**
     * Reads the intent and fills the pager first, then sets up the toolbar, the Glide request
     * options and the page listener.
     */
    private void init() {


        getIntentData();
        imgBack.setVisibility(View.VISIBLE);

        imgMenu.setVisibility(View.GONE);
        // Copies the text of the static title view on BaseActivity, so that view must already be
        // set when this screen opens.
        txtTitle.setText(BaseActivity.txtTitle.getText().toString());

        // Center-crops, uses the placeholder both while loading and on error, caches both source
        // and resized images on disk, and loads at high priority.
        options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.ic_placeholder)
                .priority(Priority.HIGH);

        viewPager.setOffscreenPageLimit(0);

        // onPageScrolled fires repeatedly during a drag, with position as the leftmost visible page. So
        // isDownloaded, the download icon and the file field track that page, which is not always
        // the page the pager settles on.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Each branch calls a check method that also rewrites the file field for this
                // position; for an unknown o_type isDownloaded keeps its previous value and only
                // the icon is redrawn.
                switch (o_type) {
                    case "offline":
                        isDownloaded = isDownloadedOffline(offlinePaths.get(position));
                        break;
                    case "online":
                        isDownloaded = isDownloadedOnline(onlinePaths.get(position));
                        break;
                    case "download":
                        Log.d("TAG", "onPageScrolled: " + downloadedPaths.get(position) + "..." + Utility.getLocalFileName(downloadedPaths.get(position)));
                        isDownloaded = isDownloaded(downloadedPaths.get(position));
                        break;
                    default:


                        break;
                }
                // The icon is redrawn on every scroll callback, so it always reflects the last
                // check.
                if (isDownloaded) {
                    imgDownload.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_complete));

                } else {
                    imgDownload.setImageDrawable(getResources().getDrawable(R.drawable.ic_download));

                }
            }

            @Override
            public void onPageSelected(int position) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Builds <external Pictures>/<app_name>/Images or /GIF plus Utility.getFileName(url) and
     * reports whether it exists. It assigns file even when the file is missing, so a later share
     * points at the path for this URL. For example with tab "gif", the path ends in /GIF/ followed
     * by that name.
     */
    public boolean isDownloadedOnline(String url) {
        boolean isDowloaded = false;
        switch (tab) {
            // The "image" and "gif" cases differ only in the subfolder name.
            case "image":
                file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name)
                        + "/Images", Utility.getFileName(url));
                if (file.exists()) {
                    isDowloaded = true;
                } else {
                    isDowloaded = false;
                }
                break;
            case "gif":
                file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name)
                        + "/GIF", Utility.getFileName(url));
                if (file.exists()) {
                    isDowloaded = true;
                } else {
                    isDowloaded = false;
                }
                break;

        }
        return isDowloaded;
    }

    /**
     * Same check as isDownloadedOnline for items from the downloaded list, but the name comes from
     * Utility.getLocalFileName on the stored path.
     */
    public boolean isDownloaded(String filePath) {
        boolean isDowloaded = false;
        switch (tab) {
            case "image":
                file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name)
                        + "/Images", Utility.getLocalFileName(filePath));
                if (file.exists()) {
                    isDowloaded = true;
                } else {
                    isDowloaded = false;
                }
                break;
            case "gif":
                file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name)
                        + "/GIF", Utility.getLocalFileName(filePath));
                if (file.exists()) {
                    isDowloaded = true;
                } else {
                    isDowloaded = false;
                }
                break;

        }
        return isDowloaded;
    }

    /**
     * Same check for bundled drawables; the file name comes from Utility.getOfflineFileName for
     * the resource id, matching the name used when it is saved.
     */
    public boolean isDownloadedOffline(int drawableId) {
        boolean isDowloaded = false;
        switch (tab) {
            case "image":
                file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name)
                        + "/Images", Utility.getOfflineFileName(ShareActivity.this, drawableId));
                if (file.exists()) {
                    isDowloaded = true;
                } else {
                    isDowloaded = false;
                }
                break;
            case "gif":
                file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name)
                        + "/GIF", Utility.getOfflineFileName(ShareActivity.this, drawableId));
                if (file.exists()) {
                    isDowloaded = true;
                } else {
                    isDowloaded = false;
                }
                break;

        }
        return isDowloaded;
    }


    /**
     * The "o_type" extra must be present, since switching on a null string throws
     * NullPointerException.
     */
    private void getIntentData() {

        if (getIntent() != null) {
            pos = getIntent().getIntExtra("pos", 0);
            o_type = getIntent().getStringExtra("o_type");
            tab = getIntent().getStringExtra("tab");
            type = getIntent().getStringExtra("type");
            // setCurrentItem comes after setAdapter because a page index only means something once
            // the pager has items; ViewPager clamps an out-of-range pos to the valid pages.
            switch (o_type) {
                case "offline":
                    // The "data" extra must hold an integer list here but a string list in the two
                    // other cases.
                    offlinePaths = getIntent().getIntegerArrayListExtra("data");
                    shareOfflineAdapter = new ShareOfflineAdapter(ShareActivity.this, offlinePaths, tab);
                    viewPager.setAdapter(shareOfflineAdapter);
                    viewPager.setCurrentItem(pos);
                    break;
                case "online":
                    onlinePaths = getIntent().getStringArrayListExtra("data");
                    shareOnlineAdapter = new ShareOnlineAdapter(ShareActivity.this, onlinePaths, tab);
                    viewPager.setAdapter(shareOnlineAdapter);
                    viewPager.setCurrentItem(pos);
                    break;
                case "download":
                    downloadedPaths = getIntent().getStringArrayListExtra("data");
                    shareDownloadAdapter = new ShareDownloadAdapter(ShareActivity.this, downloadedPaths, tab);
                    viewPager.setAdapter(shareDownloadAdapter);
                    viewPager.setCurrentItem(pos);
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * The four share buttons follow one rule: when the current page is not yet saved they go
     * through saveAndShare, otherwise they share the existing file; an empty type means a chooser,
     * other values target one app.
     */
    @OnClick({R.id.imgBack, R.id.imgShare, R.id.imgWatsapp, R.id.imgDownload, R.id.imgFb, R.id.imgInsta})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.imgShare:
                if (!isDownloaded) {
                    saveAndShare("");
                } else {
                    share("");
                }
                break;
            case R.id.imgWatsapp:
                if (!isDownloaded) {
                    // The installed check happens before any saving, so nothing is written to disk
                    // when the target app is missing.
                    if (Utility.appInstalledOrNot(ShareActivity.this, "com.whatsapp")) {
                        saveAndShare("whatsapp");
                    } else {
                        Toast.makeText(ShareActivity.this, "Please first install application", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    if (Utility.appInstalledOrNot(ShareActivity.this, "com.whatsapp")) {
                        share("whatsapp");
                    } else {
                        Toast.makeText(ShareActivity.this, "Please first install application", Toast.LENGTH_SHORT).show();

                    }
                }


                break;
            case R.id.imgFb:
                if (!isDownloaded) {
                    if (Utility.appInstalledOrNot(ShareActivity.this, "com.facebook.katana")) {
                        saveAndShare("fb");
                    } else {
                        Toast.makeText(ShareActivity.this, "Please first install application", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    if (Utility.appInstalledOrNot(ShareActivity.this, "com.facebook.katana")) {
                        share("fb");
                    } else {
                        Toast.makeText(ShareActivity.this, "Please first install application", Toast.LENGTH_SHORT).show();

                    }
                }

                break;
            case R.id.imgInsta:
                if (!isDownloaded) {
                    if (Utility.appInstalledOrNot(ShareActivity.this, "com.instagram.android")) {
                        saveAndShare("insta");
                    } else {
                        Toast.makeText(ShareActivity.this, "Please first install application", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    if (Utility.appInstalledOrNot(ShareActivity.this, "com.instagram.android")) {
                        share("insta");
                    } else {
                        Toast.makeText(ShareActivity.this, "Please first install application", Toast.LENGTH_SHORT).show();

                    }
                }

                break;
            // Only acts when the current page is not saved; tapping it on a saved page does
            // nothing.
            case R.id.imgDownload:
                try {
                    if (!isDownloaded) {
                        switch (tab) {
                            case "image":
                                switch (o_type) {
                                    case "online":

                                        // The item is read at the moment of the tap, not when the
                                        // thread runs, so paging meanwhile does not change it.
                                        final String url = onlinePaths.get(viewPager.getCurrentItem());
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // try-with-resources closes the stream even when
                                                // decoding or saving fails; BitmapFactory returns
                                                // null when the bytes cannot be decoded.
                                                try (InputStream in = new URL(url).openConnection().getInputStream()) {
                                                    image = BitmapFactory.decodeStream(in);
                                                    Utility.saveImageOnline(ShareActivity.this,
                                                            image, Utility.getFileName(url));

                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    runOnUiThread(checkOnlinePage);
                                                }
                                            }
                                        }).start();


                                        break;
                                    case "offline":

                                        // The resource id is captured on the UI thread, as with
                                        // the URL above, before the worker starts.
                                        final int id = offlinePaths.get(viewPager.getCurrentItem());
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // This path has no failure handling, so the icon
                                                // stays in the downloaded state whatever happens in
                                                // the save.
                                                image = BitmapFactory.decodeResource(ShareActivity.this.getResources(),
                                                        id);
                                                Utility.saveImageOnline(ShareActivity.this,
                                                        image, Utility.getOfflineFileName(ShareActivity.this, id));


                                            }
                                        }).start();

                                        break;

                                    // Items in the downloaded list are already local files, so
                                    // there is nothing to save.
                                    case "download":
                                        break;

                                    default:
                                        break;
                                }
                                break;

                            case "gif":
                                switch (o_type) {
                                    case "online":

                                        final String url = onlinePaths.get(viewPager.getCurrentItem());
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // saveOnlineGIFfile reports success as a boolean; on
                                                // false the page is checked again so the icon can
                                                // fall back to the not-downloaded image.
                                                if (!Utility.saveOnlineGIFfile(ShareActivity.this,
                                                        url, Utility.getFileName(url))) {
                                                    runOnUiThread(checkOnlinePage);
                                                }


                                            }
                                        }).start();


                                        break;
                                    case "offline":

                                        // Unlike the other saves this runs synchronously on the UI
                                        // thread, and the current item is read twice, once for the
                                        // id and once for its file name.
                                        Utility.saveOfflineGIF(ShareActivity.this, offlinePaths.get(viewPager.getCurrentItem()), Utility.getOfflineFileName(ShareActivity.this, offlinePaths.get(viewPager.getCurrentItem())));

                                        break;

                                    case "download":
                                        break;

                                    default:
                                        break;
                                }
                                break;

                        }
                        // The icon switches as soon as the save is started, while the background
                        // saves may still be running; an online save that fails checks the page
                        // again. Else isDownloaded is not set here; the next onPageScrolled check
                        // reads it back from the file on disk.
                        imgDownload.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_complete));

                    }
                } catch (
                        Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Sends whatever the file field points to, so it must be set to an existing file first. Any
     * tab other than "image" takes the GIF branch. An unrecognised type adds no package and no
     * chooser, so the system picks the target as for a plain intent.
     */
    public void share(String type) {

        if (tab.equals("image")) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("image/jpeg");

            switch (type) {
                case "fb":
                    intent.setPackage("com.facebook.katana");
                    break;
                case "insta":
                    intent.setPackage("com.instagram.android");
                    break;
                case "whatsapp":
                    intent.setPackage("com.whatsapp");
                    break;
            }
            // FileProvider turns the file into a content URI under the authority <package
            // name>.Provider; getUriForFile throws IllegalArgumentException when the file lies
            // outside the provider's configured paths.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".Provider", file));
            // An empty type shows the chooser; a known type was already bound to one app by
            // setPackage and starts it directly.
            if (type.equals("")) {
                startActivity(Intent.createChooser(intent, "Share Image"));
            } else {
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("image/gif");

            switch (type) {
                case "fb":
                    intent.setPackage("com.facebook.katana");
                    break;
                case "insta":
                    intent.setPackage("com.instagram.android");
                    break;
                case "whatsapp":
                    intent.setPackage("com.whatsapp");
                    break;
            }
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".Provider", file));
            if (type.equals("")) {

                startActivity(Intent.createChooser(intent, "Share GIF"));
            } else {
                startActivity(intent);
            }
        }


    }

    // Saves the current item first, then shares it once the file exists
    public void saveAndShare(String type) {
        // When isDownloaded is already true nothing happens here; the click handler calls share
        // directly in that case.
        if (!isDownloaded) {
            if (tab.equals("image")) {
                switch (o_type) {
                    case "online":

                        // The item is read at the moment of the tap, and the saved file is kept in
                        // its own variable, so paging during the save changes neither.
                        final String url = onlinePaths.get(viewPager.getCurrentItem());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try (InputStream in = new URL(url).openConnection().getInputStream()) {
                                    image = BitmapFactory.decodeStream(in);
                                    Utility.saveImageOnline(ShareActivity.this,
                                            image, Utility.getFileName(url));
                                    // The saved path is rebuilt exactly as isDownloadedOnline
                                    // builds it, so the existence check and the later page check
                                    // agree on the file.
                                    final File saved = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Images",
                                            Utility.getFileName(url));
                                    Log.d("TAG", "getIntentData: " + saved.getAbsolutePath());
                                    // The share starts only when the file really exists; if
                                    // decoding or saving left no file, the tap ends silently.
                                    if (saved.exists()) {
                                        // isDownloaded, the icon and path change only on the UI
                                        // thread, since they touch views. share() also starts an
                                        // activity from there. Afterwards they follow the page
                                        // shown again, which may differ after paging.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                file = saved;
                                                path = file.getAbsolutePath();
                                                share(type);
                                                checkOnlinePage.run();
                                            }
                                        });
                                    }


                                } catch (IOException e) {
                                    // A network or stream failure is only logged; no share is
                                    // started and the icon is not changed.
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                        break;
                    case "offline":
                        // The resource id is taken on the UI thread before the worker starts, so
                        // paging meanwhile does not change which drawable is saved.
                        final int id = offlinePaths.get(viewPager.getCurrentItem());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                image = BitmapFactory.decodeResource(ShareActivity.this.getResources(),
                                        id);
                                Utility.saveImageOnline(ShareActivity.this,
                                        image, Utility.getOfflineFileName(ShareActivity.this, id));
                                // Built with the same folder and name as isDownloadedOffline uses,
                                // so the existence check here matches the later page check.
                                final File saved = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Images",
                                        Utility.getOfflineFileName(ShareActivity.this, id));
                                Log.d("TAG", "getIntentData: " + saved.getAbsolutePath());
                                if (saved.exists()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            file = saved;
                                            path = file.getAbsolutePath();
                                            share(type);
                                            // Repeats the page check inline for the offline list,
                                            // in the same way checkOnlinePage does for the online
                                            // list.
                                            isDownloaded = isDownloadedOffline(offlinePaths.get(viewPager.getCurrentItem()));
                                            imgDownload.setImageDrawable(getResources().getDrawable(isDownloaded ? R.drawable.ic_download_complete : R.drawable.ic_download));
                                        }
                                    });
                                }


                            }
                        }).start();

                        break;

                    case "download":
                        break;

                    default:
                        break;
                }
            } else {
                switch (o_type) {
                    case "online":
                        final String url = onlinePaths.get(viewPager.getCurrentItem());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // The boolean result is ignored here; whether the file exists
                                // afterwards decides if the share goes ahead.
                                Utility.saveOnlineGIFfile(ShareActivity.this,
                                        url, Utility.getFileName(url));
                                final File saved = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/GIF",
                                        Utility.getFileName(url));
                                if (saved.exists()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            file = saved;
                                            path = file.getAbsolutePath();
                                            share(type);
                                            checkOnlinePage.run();
                                        }
                                    });
                                }

                            }
                        }).start();
                        break;
                    case "offline":

                        // The offline GIF is copied synchronously on the calling thread, and then
                        // file and isDownloaded are set directly instead of through a posted
                        // runnable.
                        Utility.saveOfflineGIF(ShareActivity.this,offlinePaths.get(viewPager.getCurrentItem()),Utility.getOfflineFileName(ShareActivity.this,offlinePaths.get(viewPager.getCurrentItem())));
                        file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/GIF",
                                Utility.getOfflineFileName(ShareActivity.this, offlinePaths.get(viewPager.getCurrentItem())));
                        if (file.exists()) {

                            // Marked downloaded right away, so a second tap on this page shares
                            // the file without saving it again.
                            isDownloaded = true;
                            imgDownload.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_complete));
                            path = file.getAbsolutePath();
                            share(type);
                        }

                        break;

                    // Downloaded-list items are neither saved nor shared here.
                    case "download":
                        break;

                    default:
                        break;
                }
            }
        }

    }
}
