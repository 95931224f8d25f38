/*
 * Robolectric tests of the main screen. They seed the WhatsApp and hidden media folders with empty
 * files, start MainActivity with or without storage permission, and wait for the background work
 * to show up in the count labels and folder listings. Each count label reads "(visible/hidden)"
 * for one media type. The one-tap buttons and the restore menu finish their work after the click
 * returns, so checks that follow them poll with waitFor or waitForFiles instead of asserting at
 * once. The rate prompt test writes the "apprater" preferences directly to set the launch count
 * and the first-launch time.
 */
package br.com.belvatra.whatsappmediasafe;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import br.com.belvatra.whatsappmediasafe.filter.ImageFileFilter;
import br.com.belvatra.whatsappmediasafe.fragment.GalleryHiddenTabFragment;
import br.com.belvatra.whatsappmediasafe.fragment.UmCliqueTabFragment;
import br.com.belvatra.whatsappmediasafe.login.EditPinActivity;
import br.com.belvatra.whatsappmediasafe.login.EditSecretsActivity;
import br.com.belvatra.whatsappmediasafe.main.MainActivity;
import br.com.belvatra.whatsappmediasafe.util.PermissionUtils;

import static br.com.belvatra.whatsappmediasafe.config.StoragePaths.hiddenAudioDir;
import static br.com.belvatra.whatsappmediasafe.config.StoragePaths.hiddenImagesDir;
import static br.com.belvatra.whatsappmediasafe.config.StoragePaths.hiddenVideoDir;
import static br.com.belvatra.whatsappmediasafe.config.StoragePaths.thumbnailsDir;
import static br.com.belvatra.whatsappmediasafe.config.StoragePaths.whatsAppAudioDir;
import static br.com.belvatra.whatsappmediasafe.config.StoragePaths.whatsAppImagesDir;
import static br.com.belvatra.whatsappmediasafe.config.StoragePaths.whatsAppVideoDir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its permission, the one-tap tab, restore and the rate prompt. */
public class MainScreenTest extends AppTestBase {

    /**
     * The storage permission whose request and grant these tests check.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Polls until the label with the given id shows exactly the expected text, since the counts
     * are filled in some time after the screen starts or a button is tapped.
     */
    private static void waitForLabel(final Activity activity, final int id, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(activity, id));
            }
        });
    }

    /** Taps a one-tap button and answers yes to its confirmation. */
    private static void tapAndConfirm(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        answerDialog(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Grants storage before launch, so the screen starts counting at once instead of asking for
     * permission.
     */
    private static MainActivity startGranted() {
        grantStorage();
        return Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void mainScreenShowsBothTabsMakesTheFoldersAndCountsTheLaunch() throws Exception {
        // One visible and one hidden image, so the image label should settle at (1/1).
        file(whatsAppImagesDir, "a.jpg");
        file(hiddenImagesDir, "b.jpg.tupihide");
        MainActivity activity = startGranted();

        View umClique = activity.findViewById(R.id.tabUmClique);
        View galeria = activity.findViewById(R.id.tabGaleriaOculta);
        assertTrue(umClique.isShown());
        assertFalse(galeria.isShown());
        // Switching tabs shows one panel and hides the other, and the button of the tab being
        // shown is disabled.
        click(activity, activity.getString(R.string.tab_galeria_oculta));
        assertTrue(galeria.isShown());
        assertFalse(umClique.isShown());
        assertFalse(activity.findViewById(R.id.tabGaleriaOcultaButton).isEnabled());
        click(activity, activity.getString(R.string.tab_umclique));
        assertTrue(umClique.isShown());
        assertFalse(galeria.isShown());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.tabUmClique) instanceof UmCliqueTabFragment);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.tabGaleriaOculta) instanceof GalleryHiddenTabFragment);
        assertTrue(PermissionUtils.writeGranted);
        // Starting with permission creates the media folders and puts a .nomedia file in the
        // hidden ones.
        assertTrue(new File(whatsAppAudioDir).isDirectory());
        assertTrue(new File(hiddenVideoDir, ".nomedia").exists());
        waitForLabel(activity, R.id.qtAllImagensLabel, "(1/1)");
        // This launch is the first one counted in the rate prompt's preferences.
        assertEquals(1, activity.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
    }

    @Test
    public void missingPermissionIsAskedForAndTheGrantFillsTheCounts() throws Exception {
        file(whatsAppVideoDir, "v.mp4");
        // Without a grant, the screen requests WRITE_EXTERNAL_STORAGE on start and leaves the
        // count labels empty.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        assertFalse(PermissionUtils.writeGranted);
        assertEquals(WRITE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("", text(activity, R.id.qtAllVideosLabel));

        // a tab button without permission asks again, explaining first when the host wants a rationale
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        // The first request is kept to tell whether a new one is made. With a rationale wanted,
        // the click shows the explanation without requesting, and answering it with the neutral
        // button issues a new request.
        Object firstRequest = shadow.getLastRequestedPermission();
        activity.findViewById(R.id.esconderVideosButton).performClick();
        assertEquals(activity.getString(R.string.dialog_permission_write_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(shadow.getLastRequestedPermission() == firstRequest);
        answerDialog(AlertDialog.BUTTON_NEUTRAL);
        assertNotSame(firstRequest, shadow.getLastRequestedPermission());

        // The grant is simulated by granting the permission and then calling the result callback
        // directly. The callback then sets up the folders and fills the counts.
        grantStorage();
        activity.onRequestPermissionsResult(0, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(PermissionUtils.writeGranted);
        assertTrue(new File(hiddenImagesDir, ".nomedia").exists());
        waitForLabel(activity, R.id.qtAllVideosLabel, "(1/0)");
    }

    @Test
    public void countsReadVisibleAndHiddenFilesAndRefreshOnTheIcons() throws Exception {
        // Counts take only media files: notes.txt is skipped. So images show (2/1), videos (1/0)
        // and audio (0/2).
        file(whatsAppImagesDir, "a.jpg");
        file(whatsAppImagesDir, "b.png");
        file(whatsAppImagesDir, "notes.txt");
        file(hiddenImagesDir, "c.gif.tupihide");
        file(whatsAppVideoDir, "v.3gp");
        file(hiddenAudioDir, "s.mp3.tupihide");
        file(hiddenAudioDir, "t.ogg.tupihide");
        MainActivity activity = startGranted();
        waitForLabel(activity, R.id.qtAllImagensLabel, "(2/1)");
        assertEquals("(1/0)", text(activity, R.id.qtAllVideosLabel));
        assertEquals("(0/2)", text(activity, R.id.qtAllAudioLabel));

        // The files added here appear only after the matching refresh icon is tapped, and each
        // icon refreshes its own type.
        file(whatsAppImagesDir, "d.bmp");
        file(hiddenVideoDir, "w.mp4.tupihide");
        file(whatsAppAudioDir, "u.wav");
        activity.findViewById(R.id.refreshCountImagens).performClick();
        waitForLabel(activity, R.id.qtAllImagensLabel, "(3/1)");
        activity.findViewById(R.id.refreshCountVideos).performClick();
        waitForLabel(activity, R.id.qtAllVideosLabel, "(1/1)");
        activity.findViewById(R.id.refreshCountAudios).performClick();
        waitForLabel(activity, R.id.qtAllAudioLabel, "(1/2)");
    }

    @Test
    public void countRefreshStillRunningWhenTheScreenClosesEndsWithoutACrash() throws Exception {
        file(whatsAppImagesDir, "a.jpg");
        grantStorage();
        // Uses a controller so the test can later drive the screen through pause, stop and
        // destroy.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the first count, so the filter swapped in below is hit only by the refresh.
        waitForLabel(controller.get(), R.id.qtAllImagensLabel, "(1/0)");
        final CountDownLatch closed = new CountDownLatch(1);
        final AtomicReference<Thread> worker = new AtomicReference<>();
        final AtomicReference<Throwable> crash = new AtomicReference<>();
        // holds the refresh's worker thread inside its count until the screen is closed
        ReflectionHelpers.setField(controller.get().getFragmentManager().findFragmentById(R.id.tabUmClique),
                "imageFilter", new ImageFileFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // Records any exception thrown on the worker thread, since a crash there
                        // would not fail the test thread by itself.
                        Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                            @Override
                            public void uncaughtException(Thread thread, Throwable e) {
                                crash.set(e);
                            }
                        });
                        // Publishes the worker thread, so the test knows the refresh is inside its
                        // count and can join the thread later.
                        worker.set(Thread.currentThread());
                        try {
                            closed.await();
                        } catch (InterruptedException e) {
                            // An interruption is rethrown, so it would reach the handler above and
                            // fail the final check.
                            throw new RuntimeException(e);
                        }
                        // Once released, the filter applies the normal image rules.
                        return super.accept(dir, name);
                    }
                });
        // Starts the refresh; the latch keeps its worker blocked inside the filter.
        controller.get().findViewById(R.id.refreshCountImagens).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return worker.get() != null;
            }
        });
        // Closes the screen while the count is blocked, then releases the latch and joins the
        // worker. Any work that touches the destroyed screen therefore runs before the crash
        // check.
        controller.pause().stop().destroy();
        closed.countDown();
        worker.get().join();
        assertNull(crash.get());
    }

    @Test
    public void oneTapHideTagsAndMovesEveryVisibleFileOfEachType() throws Exception {
        file(whatsAppImagesDir, "a.jpg");
        file(whatsAppImagesDir, "b.png");
        file(whatsAppImagesDir, "notes.txt");
        // left tagged by a hide that stopped before its move pass
        file(whatsAppImagesDir, "old.jpg.tupihide");
        // The thumbnails folder is expected to be emptied by an image hide.
        file(thumbnailsDir, "thumb1");
        file(whatsAppVideoDir, "v.mp4");
        file(whatsAppAudioDir, "s.mp3");
        MainActivity activity = startGranted();
        // The label reads (3/0) because the tagged leftover old.jpg.tupihide still counts as
        // visible while it sits in the WhatsApp folder, and notes.txt is not counted.
        waitForLabel(activity, R.id.qtAllImagensLabel, "(3/0)");

        tapAndConfirm(activity, R.id.esconderImagensButton);
        // Untagged images get the .tupihide suffix, the leftover keeps a single suffix, and
        // notes.txt stays behind.
        waitForFiles(hiddenImagesDir, "a.jpg.tupihide", "b.png.tupihide", "old.jpg.tupihide");
        waitForLabel(activity, R.id.qtAllImagensLabel, "(0/3)");
        assertEquals(names(whatsAppImagesDir).toString(), "[notes.txt]");
        assertTrue(names(thumbnailsDir).isEmpty());

        tapAndConfirm(activity, R.id.esconderVideosButton);
        waitForFiles(hiddenVideoDir, "v.mp4.tupihide");
        waitForLabel(activity, R.id.qtAllVideosLabel, "(0/1)");

        tapAndConfirm(activity, R.id.esconderAudiosButton);
        waitForFiles(hiddenAudioDir, "s.mp3.tupihide");
        waitForLabel(activity, R.id.qtAllAudioLabel, "(0/1)");
        assertTrue(names(whatsAppAudioDir).isEmpty());

        // A second hide with nothing left to move shows the no-files toast.
        tapAndConfirm(activity, R.id.esconderImagensButton);
        assertEquals(activity.getString(R.string.umclique_tab_toast_file_nao_existe), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneTapRevealBringsEveryHiddenFileBackUntagged() throws Exception {
        file(hiddenImagesDir, "a.jpg.tupihide");
        // an untagged file in the hidden folder stays where it is
        file(hiddenImagesDir, "keep.jpg");
        file(hiddenVideoDir, "v.mp4.tupihide");
        file(hiddenAudioDir, "s.m4a.tupihide");
        MainActivity activity = startGranted();
        // The label reads (0/1) because the untagged keep.jpg in the hidden folder is not counted
        // as hidden.
        waitForLabel(activity, R.id.qtAllImagensLabel, "(0/1)");

        tapAndConfirm(activity, R.id.revelarImagensButton);
        // Reveal removes the .tupihide suffix as it moves each file back.
        waitForFiles(whatsAppImagesDir, "a.jpg");
        waitForLabel(activity, R.id.qtAllImagensLabel, "(1/0)");
        assertEquals("[keep.jpg]", names(hiddenImagesDir).toString());

        tapAndConfirm(activity, R.id.revelarVideosButton);
        waitForFiles(whatsAppVideoDir, "v.mp4");
        waitForLabel(activity, R.id.qtAllVideosLabel, "(1/0)");

        tapAndConfirm(activity, R.id.revelarAudiosButton);
        waitForFiles(whatsAppAudioDir, "s.m4a");
        waitForLabel(activity, R.id.qtAllAudioLabel, "(1/0)");
        assertTrue(names(hiddenAudioDir).isEmpty());

        // Revealing again with the hidden video folder empty shows the no-files toast.
        tapAndConfirm(activity, R.id.revelarVideosButton);
        assertEquals(activity.getString(R.string.umclique_tab_toast_file_nao_existe), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuRestoresEverythingAndOpensTheEditScreens() throws Exception {
        file(hiddenImagesDir, "a.jpg.tupihide");
        file(hiddenVideoDir, "v.mp4.tupihide");
        file(hiddenAudioDir, "s.mp3.tupihide");
        MainActivity activity = startGranted();

        // Restore-all moves the tagged files of all three types back to the WhatsApp folders.
        shadowOf(activity).clickMenuItem(R.id.item_restaurar_tudo);
        waitForFiles(whatsAppImagesDir, "a.jpg");
        waitForFiles(whatsAppVideoDir, "v.mp4");
        waitForFiles(whatsAppAudioDir, "s.mp3");
        assertTrue(names(hiddenImagesDir).isEmpty());
        assertTrue(names(hiddenAudioDir).isEmpty());

        // a missing folder has nothing to restore, and the others are still restored
        file(hiddenImagesDir, "b.jpg.tupihide");
        // Both video folders are removed, so the restore meets a missing folder.
        delete(new File(hiddenVideoDir));
        delete(new File(whatsAppVideoDir));
        shadowOf(activity).clickMenuItem(R.id.item_restaurar_tudo);
        // The dialog that is open right after the click is taken as the restore's progress dialog.
        // Waiting for it to close shows that the restore finished despite the missing folders.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitForFiles(whatsAppImagesDir, "a.jpg", "b.jpg");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing();
            }
        });

        // Drops any intent already queued, so the next checks see only the edit screens.
        nextStarted();
        shadowOf(activity).clickMenuItem(R.id.item_editar_pin);
        assertEquals(EditPinActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.item_editar_pergunta);
        assertEquals(EditSecretsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void ratePromptShowsFromTheFifthLaunchADayLaterUntilDeclined() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        // Three earlier launches, and a first launch 90,000,000 ms (25 hours) ago. This launch
        // makes four, which shows no prompt.
        prefs.edit().putLong("launch_count", 3).putLong("date_firstlaunch", System.currentTimeMillis() - 90000000L).commit();
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());

        // The fifth launch, more than a day after the first, shows the prompt.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // Declining closes the prompt and stores dontshowagain.
        click(rate.getWindow().getDecorView(), activity.getString(R.string.item_rate_no));
        assertFalse(rate.isShowing());
        assertTrue(prefs.getBoolean("dontshowagain", false));

        ShadowDialog.reset();
        // After a decline, no prompt appears and the launch count stays at 5.
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(5, prefs.getLong("launch_count", 0));

        // not a day after the first launch yet
        prefs.edit().clear().putLong("launch_count", 9).putLong("date_firstlaunch", System.currentTimeMillis() - 3600000L).commit();
        // With nine launches but the first only 3,600,000 ms (one hour) ago, the prompt is still
        // held back.
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
