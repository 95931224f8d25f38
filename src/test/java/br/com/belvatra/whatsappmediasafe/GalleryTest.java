/*
 * Drives the hidden-gallery screens as a user would, through Robolectric. A grid is opened with
 * "tipoMidia" set to 1 for images or 2 for videos. A cell is selected with setItemChecked, an item
 * of the contextual action mode is picked, and the confirmation dialog is answered; the test then
 * polls until the adapter count or the folder contents settle. Results passed between the grids
 * and the viewer are delivered by hand with receiveResult. The ImageLoader singleton is shared by
 * all tests, so the cache test loads a file name used by no other test.
 */
package br.com.belvatra.whatsappmediasafe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import br.com.belvatra.whatsappmediasafe.entity.Galery;
import br.com.belvatra.whatsappmediasafe.galery.GaleryAddGridActivity;
import br.com.belvatra.whatsappmediasafe.galery.GaleryHiddenAudio;
import br.com.belvatra.whatsappmediasafe.galery.GaleryHiddenGridActivity;
import br.com.belvatra.whatsappmediasafe.galery.ImagePagerActivity;
import br.com.belvatra.whatsappmediasafe.main.MainActivity;
import br.com.belvatra.whatsappmediasafe.util.PermissionUtils;

import static br.com.belvatra.whatsappmediasafe.config.StoragePaths.hiddenAudioDir;
import static br.com.belvatra.whatsappmediasafe.config.StoragePaths.hiddenImagesDir;
import static br.com.belvatra.whatsappmediasafe.config.StoragePaths.hiddenVideoDir;
import static br.com.belvatra.whatsappmediasafe.config.StoragePaths.whatsAppImagesDir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hidden-gallery tab, the grids, the viewer, hidden audio and the image caches. */
public class GalleryTest extends AppTestBase {

    private static Intent gridIntent(int mediaType) {
        // The grid reads "tipoMidia" in lower case, while the viewer reads "TipoMidia"; the two
        // keys differ.
        return new Intent(RuntimeEnvironment.getApplication(), GaleryHiddenGridActivity.class).putExtra("tipoMidia", mediaType);
    }

    private static GridView grid(Activity activity) {
        // Idling first lets work posted by the activity, such as loading the list, finish before
        // the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.gridview);
    }

    private static String nameAt(GridView grid, int position) {
        return ((Galery) grid.getAdapter().getItem(position)).getName();
    }

    /** Long-press selection of one cell, then the contextual menu's item. */
    private static void selectAndPick(Activity activity, int position, int menuItem) {
        GridView grid = grid(activity);
        // Checking an item starts the contextual action mode, which is then read from a private
        // field of the decor view.
        grid.setItemChecked(position, true);
        ActionMode mode = ReflectionHelpers.getField(activity.getWindow().getDecorView(), "mPrimaryActionMode");
        assertTrue(mode.getMenu().findItem(menuItem).isVisible());
        mode.getMenu().performIdentifierAction(menuItem, 0);
        // The positive button confirms the chosen action.
        answerDialog(AlertDialog.BUTTON_POSITIVE);
    }

    private static void waitForCount(final GridView grid, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == count;
            }
        });
    }

    @Test
    public void hiddenGalleryButtonsOpenTheirScreensOrAskForWhatIsMissing() {
        // The permission is granted before setupActivity, so MainActivity reads it as granted in
        // onCreate.
        grantStorage();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.imagemButtonTab).performClick();
        Intent next = nextStarted();
        assertEquals(GaleryHiddenGridActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("tipoMidia", 0));
        activity.findViewById(R.id.videoButtonTab).performClick();
        assertEquals(2, nextStarted().getIntExtra("tipoMidia", 0));
        activity.findViewById(R.id.audioButtonTab).performClick();
        assertEquals(GaleryHiddenAudio.class.getName(), nextStarted().getComponent().getClassName());

        // With storage removed, the button opens no screen and shows the mount error dialog
        // instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.findViewById(R.id.imagemButtonTab).performClick();
        assertNull(nextStarted());
        assertEquals(activity.getString(R.string.error_mount_sd_dialog),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With the flag cleared, the button requests the permission, which Robolectric records as
        // a started intent with the request action.
        PermissionUtils.writeGranted = false;
        activity.findViewById(R.id.audioButtonTab).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
    }

    @Test
    public void hiddenGridShowsUntaggedThumbnailsAndTagsThemAgainWhenLeft() throws Exception {
        image(hiddenImagesDir, "a.png.tupihide");
        image(hiddenImagesDir, "b.png.tupihide");
        file(hiddenImagesDir, "c.txt");
        ActivityController<GaleryHiddenGridActivity> controller =
                Robolectric.buildActivity(GaleryHiddenGridActivity.class, gridIntent(1)).setup();
        final GridView grid = grid(controller.get());
        // Two cells show because the text file is not listed, and opening the grid has already
        // stripped the tag from both PNGs.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("[a.png, b.png, c.txt]", names(hiddenImagesDir).toString());
        assertEquals(controller.get().getString(R.string.galeria_imagem_title), controller.get().getTitle());

        // a grid recreated from its saved state keeps the selection
        grid.setItemChecked(1, true);
        Bundle saved = new Bundle();
        // The activity rebuilt from this bundle must restore the checked cell at position 1.
        controller.saveInstanceState(saved);
        assertTrue(grid(Robolectric.buildActivity(GaleryHiddenGridActivity.class, gridIntent(1)).setup(saved).get()).isItemChecked(1));

        // The wait ends when the first cell's spinner is gone and its drawable is the 8-pixel
        // bitmap written by image().
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View cell = grid.getChildAt(0);
                ImageView image = cell.findViewById(R.id.image);
                return cell.findViewById(R.id.progress).getVisibility() == View.GONE
                        && image.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 8;
            }
        });

        // Destroying the grid puts the tag back on the images and leaves the text file untouched.
        controller.pause().stop().destroy();
        waitForFiles(hiddenImagesDir, "a.png.tupihide", "b.png.tupihide", "c.txt");
    }

    @Test
    public void revealSelectedMovesTheChosenFileBackAndDropsItFromTheGrid() throws Exception {
        file(hiddenImagesDir, "a.jpg.tupihide");
        file(hiddenImagesDir, "b.jpg.tupihide");
        GaleryHiddenGridActivity activity = start(GaleryHiddenGridActivity.class, gridIntent(1));
        GridView grid = grid(activity);
        String chosen = nameAt(grid, 0);
        String other = nameAt(grid, 1);
        List<Runnable> workers = new ArrayList<>();
        // Background tasks are collected instead of run, so the test decides when the work
        // happens.
        ShadowPausedAsyncTask.overrideExecutor(workers::add);

        selectAndPick(activity, 0, R.id.item_revelar);
        // Running the task's background step leaves the grid's count unchanged until its result
        // reaches the UI thread.
        workers.get(0).run();
        // the list that the grid shows changes only on the UI thread, with the task's result
        assertEquals(2, grid.getAdapter().getCount());
        waitForFiles(whatsAppImagesDir, chosen);
        waitForCount(grid, 1);
        assertEquals(other, nameAt(grid, 0));
        // The remaining file is still untagged, because the grid is still open.
        assertEquals("[" + other + "]", names(hiddenImagesDir).toString());
    }

    @Test
    public void addScreenHidesTheSelectedVisibleFilesAndTheGridReloads() throws Exception {
        file(hiddenImagesDir, "old.jpg.tupihide");
        file(whatsAppImagesDir, "n1.jpg");
        file(whatsAppImagesDir, "n2.jpg");
        GaleryHiddenGridActivity hidden = start(GaleryHiddenGridActivity.class, gridIntent(1));
        shadowOf(hidden).clickMenuItem(R.id.item_add_midia);
        ShadowActivity.IntentForResult request = shadowOf(hidden).getNextStartedActivityForResult();
        assertEquals(GaleryAddGridActivity.class.getName(), request.intent.getComponent().getClassName());
        // The add screen is started for result with request code 1.
        assertEquals(1, request.requestCode);

        final GaleryAddGridActivity add = start(GaleryAddGridActivity.class, request.intent);
        GridView addGrid = grid(add);
        // Only the two visible files in the WhatsApp folder are offered, not the one already
        // hidden.
        assertEquals(2, addGrid.getAdapter().getCount());
        selectAndPick(add, 0, R.id.item_esconder);
        // The add screen finishes itself once hiding is done, so the wait polls for that.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(1, shadowOf(add).getResultIntent().getIntExtra("returnTipoMidia", 0));
        assertEquals(1, names(whatsAppImagesDir).size());
        // One file is left in the WhatsApp folder, and the hidden folder now holds old.jpg plus
        // the one just moved.
        assertEquals(2, names(hiddenImagesDir).size());

        // Handing the add screen's result to the grid makes it reload, so it shows 2 cells.
        shadowOf(hidden).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertEquals(2, grid(hidden).getAdapter().getCount());
    }

    @Test
    public void viewerOpensAtTheTappedItemPagesAndReturnsTheMediaType() throws Exception {
        image(hiddenImagesDir, "a.png");
        image(hiddenImagesDir, "b.png");
        image(hiddenImagesDir, "c.png");
        GaleryHiddenGridActivity activity = start(GaleryHiddenGridActivity.class, gridIntent(1));
        GridView grid = grid(activity);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Tapping a cell opens the viewer with request code 2 and the tapped position, which here
        // is 1.
        assertEquals(2, request.requestCode);
        assertEquals(1, request.intent.getIntExtra("PosicaoMidia", -1));

        ImagePagerActivity pager = start(ImagePagerActivity.class, request.intent);
        Gallery gallery = pager.findViewById(R.id.pager);
        assertEquals(3, gallery.getCount());
        assertEquals(1, gallery.getSelectedItemPosition());
        assertEquals("file://" + hiddenImagesDir + nameAt(grid, 1), ((Galery) gallery.getSelectedItem()).getPath());
        gallery.setSelection(2);
        assertEquals(nameAt(grid, 2), ((Galery) gallery.getSelectedItem()).getName());

        pager.onBackPressed();
        assertTrue(pager.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
        // d.png is added after the viewer closes, so the count of 4 shows that the grid reads the
        // folder again when the result arrives.
        image(hiddenImagesDir, "d.png");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(pager).getResultIntent());
        assertEquals(4, grid.getAdapter().getCount());
    }

    @Test
    public void videoGridListsHiddenVideosAndTheViewerPlaysOneOnTap() throws Exception {
        file(hiddenVideoDir, "v.mp4.tupihide");
        GaleryHiddenGridActivity activity = start(GaleryHiddenGridActivity.class, gridIntent(2));
        GridView grid = grid(activity);
        assertEquals(1, grid.getAdapter().getCount());
        // Opening the video grid strips the tag, so v.mp4 exists under its plain name.
        assertTrue(new File(hiddenVideoDir, "v.mp4").exists());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent viewerIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(2, viewerIntent.getIntExtra("TipoMidia", 0));

        ImagePagerActivity pager = start(ImagePagerActivity.class, viewerIntent);
        Gallery gallery = pager.findViewById(R.id.pager);
        gallery.performItemClick(gallery.getSelectedView(), 0, 0);
        Intent play = nextStarted();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(((Galery) gallery.getSelectedItem()).getPath(), play.getData().toString());
    }

    @Test
    public void hiddenAudioPlaysWithPauseAndStopAndTagsTheFilesWhenLeft() throws Exception {
        file(hiddenAudioDir, "song.mp3.tupihide");
        // MediaInfo(5000, 0) gives the shadow player a 5000 ms track with no preparation delay for
        // the untagged path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(hiddenAudioDir + "song.mp3"),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        ActivityController<GaleryHiddenAudio> controller = Robolectric.buildActivity(GaleryHiddenAudio.class).setup();
        GaleryHiddenAudio activity = controller.get();
        ListView list = activity.findViewById(R.id.listAudio);
        assertEquals(1, list.getAdapter().getCount());
        // The tag is stripped while the screen is open, so the player can reach the file under its
        // plain name.
        assertEquals("[song.mp3]", names(hiddenAudioDir).toString());

        list.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("song.mp3", ((TextView) dialog.findViewById(R.id.audioTextView)).getText().toString());
        MediaPlayer player = ReflectionHelpers.getField(activity, "player");
        assertTrue(player.isPlaying());
        // EMULATE makes calls made in a wrong player state behave as on a device instead of
        // throwing.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        Button play = dialog.findViewById(R.id.audioPlay);
        play.performClick();
        assertFalse(player.isPlaying());
        // While paused, the play button shows the play symbol.
        assertEquals("\u25BA", play.getText().toString());
        play.performClick();
        assertTrue(player.isPlaying());
        // leaving the screen holds the song, and play goes on with it on return
        controller.pause().resume();
        assertFalse(player.isPlaying());
        play.performClick();
        assertTrue(player.isPlaying());
        dialog.findViewById(R.id.audioStop).performClick();
        assertFalse(player.isPlaying());
        // Stop halts playback and also closes the dialog.
        assertFalse(dialog.isShowing());

        controller.pause().stop().destroy();
        // Destroying the screen releases the player, which reaches END, and the file gets its tag
        // back.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        waitForFiles(hiddenAudioDir, "song.mp3.tupihide");
    }

    @Test
    public void cacheMenuItemsEmptyTheImageLoaderCaches() throws Exception {
        final ImageLoader loader = ImageLoader.getInstance();
        // The disk cache folder is created first so the loader has somewhere to write.
        loader.getDiskCache().getDirectory().mkdirs();
        // a name no other test loads, so the loader reads it from storage into both caches
        image(hiddenImagesDir, "cache.png");
        GaleryHiddenGridActivity activity = start(GaleryHiddenGridActivity.class, gridIntent(1));
        grid(activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends only when both caches hold something, so each menu item below has
                // an effect to check.
                return !loader.getMemoryCache().keys().isEmpty() && loader.getDiskCache().getDirectory().list().length > 0;
            }
        });
        shadowOf(activity).clickMenuItem(R.id.item_clear_memory_cache);
        assertTrue(loader.getMemoryCache().keys().isEmpty());
        shadowOf(activity).clickMenuItem(R.id.item_clear_disk_cache);
        assertEquals(0, loader.getDiskCache().getDirectory().list().length);
    }
}
