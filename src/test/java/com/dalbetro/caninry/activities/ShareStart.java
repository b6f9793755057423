/*
 * Runs one ShareActivity session configured by system properties and prints what the screen ends
 * up showing, for use outside the assertions of ShareActivityTest. It installs the apps listed,
 * opens the screen through ShareHost with the given mode, tab, items and position, taps the named
 * views in order, then reports title, pages, picture, icon, toast, any share intent, ad log lines
 * and the files saved under the app's folder.
 */
package com.dalbetro.caninry.activities;

import static com.dalbetro.caninry.activities.ShareHost.currentPage;
import static com.dalbetro.caninry.activities.ShareHost.install;
import static com.dalbetro.caninry.activities.ShareHost.open;
import static com.dalbetro.caninry.activities.ShareHost.showsSaved;
import static com.dalbetro.caninry.activities.ShareHost.tap;
import static com.dalbetro.caninry.activities.ShareHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.dalbetro.caninry.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.stream.Stream;

/**
 * Starts the app the way its host would, under Robolectric: BaseActivity, then ShareActivity with
 * the extras given as system properties (o_type, tab, data, pos), marks the apps in "installed" as
 * installed, taps the views named in "taps" in order and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareStart {

    /**
     * A missing or empty property gives no items; splitting the empty string would give one empty
     * item instead. "a,b" gives a and b.
     */
    private static String[] list(String property) {
        String value = System.getProperty(property, "");
        return value.isEmpty() ? new String[0] : value.split(",");
    }

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (String name : list("installed")) {
            install(name);
        }
        // With no properties set the session opens online image mode at position 0 with no items.
        String oType = System.getProperty("o_type", "online");
        ArrayList<Object> data = new ArrayList<>();
        for (String item : list("data")) {
            // In offline mode each item is a drawable name, resolved to its resource id, 0 when no
            // such drawable exists; in other modes the text is passed as is, a URL or a saved
            // path.
            data.add(oType.equals("offline") ? app.getResources().getIdentifier(item, "drawable", app.getPackageName()) : item);
        }
        // A pos that is not a whole number makes parseInt throw before the screen opens.
        ShareActivity activity = open(oType, System.getProperty("tab", "image"), data, Integer.parseInt(System.getProperty("pos", "0")));
        for (String name : list("taps")) {
            // Each tap names a view id, such as imgShare; the name must resolve to a view on this
            // screen for the click to happen.
            tap(activity, app.getResources().getIdentifier(name, "id", app.getPackageName()));
        }

        // isFinishing reports whether a tap such as imgBack closed the screen.
        System.out.println("title: " + activity.txtTitle.getText() + (activity.isFinishing() ? " (screen closed)" : ""));
        System.out.println("pages: " + activity.viewPager.getAdapter().getCount() + ", showing page " + activity.viewPager.getCurrentItem());
        // Waits up to ten seconds for Glide to replace the placeholder; if it never does, the
        // picture is reported as placeholder.
        boolean loaded = waitFor(() -> shadowOf(currentPage(activity).getDrawable()).getCreatedFromResId() != R.drawable.ic_placeholder);
        Drawable picture = currentPage(activity).getDrawable();
        // A loaded picture is shown by its drawable class, telling a GIF from a still image, and
        // its intrinsic size.
        System.out.println("picture: " + (loaded ? picture.getClass().getSimpleName() + " " + picture.getIntrinsicWidth() + "x" + picture.getIntrinsicHeight() : "placeholder"));
        System.out.println("download icon: " + (showsSaved(activity) ? "ic_download_complete" : "ic_download"));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            // A chooser wraps the send intent in EXTRA_INTENT, so it is unwrapped; a direct share
            // to an installed app is the send intent itself, with no chooser title.
            Intent send = Intent.ACTION_CHOOSER.equals(started.getAction()) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
            System.out.println("shared: " + send.getAction() + ", chooser " + started.getStringExtra(Intent.EXTRA_TITLE) + ", type " + send.getType()
                    + ", package " + send.getPackage() + ", stream " + send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        ShadowLog.getLogsForTag("MoPub").forEach(log -> System.out.println("ads: " + log.msg));
        // The same root the app saves into: the Pictures external files dir plus the app_name
        // folder, with its Images and GIF subfolders.
        Path saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name)).toPath();
        if (Files.exists(saved)) {
            // Walked recursively, closed by try-with-resources; each regular file is printed
            // relative to the root with its size in bytes.
            try (Stream<Path> files = Files.walk(saved)) {
                files.filter(Files::isRegularFile).forEach(file -> System.out.println("saved: " + saved.relativize(file) + " (" + file.toFile().length() + " bytes)"));
            }
        }
    }
}
