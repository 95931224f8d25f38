/*
 * Gives every Robolectric test the same starting state and a set of static helpers. Before each
 * test, external storage is set to mounted, the three top-level app folders are deleted and the
 * static permission flag is cleared, so files made by one test never reach another. The helpers
 * write files and small PNGs, list folder contents, pump the main looper until a condition holds,
 * press dialog buttons, click views by their text, start activities and read the next started
 * intent. Subclasses create their files inside tests, after this reset has run.
 */
package br.com.belvatra.whatsappmediasafe;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import br.com.belvatra.whatsappmediasafe.config.StoragePaths;
import br.com.belvatra.whatsappmediasafe.util.PermissionUtils;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: mounted, empty storage; no permission; helpers for files, dialogs and threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void mountEmptyStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Root is the grandparent of the thumbnails folder, and the three folders below are
        // deleted under it.
        File root = new File(StoragePaths.thumbnailsDir).getParentFile().getParentFile();
        for (String dir : new String[]{"WhatsApp", ".wmh", "DCIM"}) {
            delete(new File(root, dir));
        }
        // writeGranted is static, so without this reset a value set in one test would carry into
        // the next.
        PermissionUtils.writeGranted = false;
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory; listFiles
     * gives null for a plain file or a missing path, which ends the recursion.
     */
    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * This grants the permission only; it leaves PermissionUtils.writeGranted unchanged.
     */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Makes a file with some bytes in dir, making dir first. */
    static File file(String dir, String name) throws IOException {
        new File(dir).mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is the name itself, so a file "a.jpg" holds the bytes of "a.jpg", and a
            // test can check that a move kept them.
            out.write(name.getBytes());
        }
        return file;
    }

    /** Makes a real 8x8 PNG in dir. */
    static File image(String dir, String name) throws IOException {
        new File(dir).mkdirs();
        File file = new File(dir, name);
        // The 8-pixel width lets tests tell that a decoded thumbnail came from this file.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The sorted names in dir, .nomedia left out. */
    static List<String> names(String dir) {
        String[] names = new File(dir).list();
        // list() gives null for a missing folder, which becomes an empty list; the copy is needed
        // because Arrays.asList is fixed-size and remove would throw.
        List<String> list = new ArrayList<>(names == null ? new ArrayList<String>() : Arrays.asList(names));
        list.remove(".nomedia");
        list.sort(null);
        return list;
    }

    /** Runs the main looper until the condition holds (worker threads post to it). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 1500 rounds with a 10 ms sleep wait about 15 seconds, plus the work done, before
        // failing.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    static void waitForFiles(final String dir, final String... expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The comparison is exact and ordered, so expected names must be given in sorted
                // order.
                return names(dir).equals(Arrays.asList(expected));
            }
        });
    }

    /** Presses a button of the alert dialog on top. */
    static void answerDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling runs whatever the button's handler posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text that the TextView with this id shows. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the visible view that shows this text, as a user would. */
    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            fail("no view shows " + text);
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // The search is depth-first in child order and returns the first view whose text matches
        // exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent nextStarted() {
        // Each call consumes one started intent and gives null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
