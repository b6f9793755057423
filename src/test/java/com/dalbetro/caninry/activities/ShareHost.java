package com.dalbetro.caninry.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.dalbetro.caninry.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Does the host's part for the tests and ShareStart: starts the app as its launcher would, then ShareActivity, and taps. */
class ShareHost {

    static ShareActivity open(String oType, String tab, ArrayList<?> data, int pos) throws Exception {
        // Each test has its own files dir, but FileProvider caches the first one's roots in a static.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Robolectric.buildActivity(BaseActivity.class).setup();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("o_type", oType).putExtra("tab", tab).putExtra("pos", pos)
                .putExtra("data", data);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks the view, then lets the threads that the click started finish and idles the main looper. */
    static void tap(ShareActivity activity, int id) throws InterruptedException {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        activity.findViewById(id).performClick();
        for (boolean running = true; running; ) {
            running = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                    thread.join();
                    running = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles the main looper until done holds, for up to ten seconds; answers whether it held. */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Marks an app as installed in Robolectric's package manager. */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The page the pager shows. */
    static ImageView currentPage(ShareActivity activity) {
        ViewPager pager = activity.viewPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ImageView) pager.getChildAt(i);
            }
        }
        return null;
    }

    static boolean showsSaved(ShareActivity activity) {
        return shadowOf(activity.imgDownload.getDrawable()).getCreatedFromResId() == R.drawable.ic_download_complete;
    }
}
