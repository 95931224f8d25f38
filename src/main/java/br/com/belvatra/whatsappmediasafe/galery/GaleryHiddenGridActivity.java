/*
 * Lists the media files in the hidden image or video folder as a thumbnail grid and moves chosen
 * files back to the matching WhatsApp folder. The extra "tipoMidia" picks the folder (1 images, 2
 * videos), and the loaders fill the shared list galeries that the adapter reads. A tap opens the
 * pager viewer; a long press enters multi-choice mode, where each check sets a selected flag on
 * the item. Confirming "reveal" first gathers the flagged items into selectedGaleries and then
 * ends the mode, which clears the flags. MoveSelectedTask then copies the list, moves the files
 * off the UI thread behind a progress dialog, and swaps the copy back in when it finishes.
 */
package br.com.belvatra.whatsappmediasafe.galery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.belvatra.whatsappmediasafe.R;
import br.com.belvatra.whatsappmediasafe.base.GalleryScrollActivity;
import br.com.belvatra.whatsappmediasafe.config.StoragePaths;
import br.com.belvatra.whatsappmediasafe.config.UILApplication;
import br.com.belvatra.whatsappmediasafe.entity.Galery;
import br.com.belvatra.whatsappmediasafe.filter.ImageFileFilter;
import br.com.belvatra.whatsappmediasafe.filter.VideoFileFilter;
import br.com.belvatra.whatsappmediasafe.util.FileUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class GaleryHiddenGridActivity extends GalleryScrollActivity implements AbsListView.MultiChoiceModeListener {

    /**
     * Holds the three child views of one grid cell, kept as the cell's tag so a recycled cell
     * skips findViewById.
     */
    static class ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;
        ImageView selectedImageView;
    }

    /**
     * Reads the outer field galeries on every call, so replacing that list (by a loader or the
     * move task) followed by notifyDataSetChanged is enough; no new adapter is needed.
     */
    public class GaleryGridAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getGalery(position);
        }

        @Override
        public int getCount() {
            return galeries.size();
        }

        public Galery getGalery(int position) {
            return galeries.get(position);
        }

        /**
         * Uses the position as the id, so ids do not follow an item when the list is rebuilt.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a cell only when no recycled view is given, and otherwise reuses its holder; it
         * then sets the selection look and starts the thumbnail load for the item at position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
                holder = new ViewHolder();
                assert view != null;
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
                holder.selectedImageView = (ImageView) view.findViewById(R.id.selectedImageView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Both branches set alpha and overlay because a recycled cell may still show the state
            // of the item it held before.
            if (galeries.get(position).isSelected()) {
                holder.imageView.setAlpha(0.3F);
                holder.selectedImageView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setAlpha(1.0F);
                holder.selectedImageView.setVisibility(View.INVISIBLE);
            }
            // A final copy of the holder, captured by the anonymous loader listeners below.
            final ViewHolder holderForListener = holder;
            imageLoader.displayImage(galeries.get(position).getPath(), holder.imageView,
                    imageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holderForListener.progressBar.setProgress(0);
                            holderForListener.progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            holderForListener.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            holderForListener.progressBar.setVisibility(View.GONE);
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            // Scales bytes read to a 0 to 100 bar, e.g. 512 of 2048 gives
                            // round(25.0) = 25.
                            holderForListener.progressBar.setProgress(Math.round(100.0f * current / total));
                        }
                    });

            return view;
        }
    }

    /**
     * Takes the source and destination folders as its two parameters and reads selectedGaleries,
     * which must be filled before execute.
     */
    private class MoveSelectedTask extends AsyncTask<String, Void, Void> {
        /**
         * Stores the adapter in the activity's adapter field, not in a field of the task.
         */
        public MoveSelectedTask(GaleryGridAdapter gridAdapter) {
            super();
            adapter = gridAdapter;
        }

        /**
         * Set once progress equals max and used to end the outer loop in moveSelected.
         */
        private boolean finished = false;
        /**
         * The worker drops moved files from this copy; the grid's list is replaced by it on the UI
         * thread, so the adapter never reads a list that another thread changes.
         */
        private ArrayList<Galery> remaining;

        /**
         * Runs on the UI thread after the worker ends. dismiss can throw IllegalArgumentException
         * when the dialog's window is no longer attached, such as after the activity is gone; the
         * exception is ignored so the list swap and redraw still happen.
         */
        protected void dismissProgressAndRefresh(Void result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {

                }
            }
            // Drops the moved items from the grid in one step and draws the grid again.
            galeries = remaining;
            adapter.notifyDataSetChanged();
        }

        /**
         * Runs on the worker thread. Moves each selected file from fromDestDirs[0] to
         * fromDestDirs[1], rescans it and drops it from remaining. One pass of the for loop covers
         * the whole selection, so progress reaches max and finished ends the while. An empty
         * selection has max 0, so the same check ends it after one pass.
         */
        protected Void moveSelected(String... fromDestDirs) {

            // Example: with A and B selected and remaining [A, B, C], max is 2; moving A makes
            // progress 1 and leaves [B, C], moving B makes progress 2 and leaves [C].
            while (progressDialog.getProgress() <= progressDialog.getMax() && !finished) {

                Iterator<Galery> iter = remaining.iterator();

                for (Galery galery : selectedGaleries) {
                    FileUtils.moveFile(fromDestDirs[0], galery.getName(), fromDestDirs[1]);
                    // Folder and name are joined with no separator added, as in the move call
                    // above.
                    String path = fromDestDirs[1] + galery.getName();
                    MediaScannerConnection.scanFile(GaleryHiddenGridActivity.this, new String[]{path}, null, null);
                    progressDialog.incrementProgressBy(1);
                    // drop the moved file from the copy of the grid's list
                    while (iter.hasNext()) {
                        // Removes every entry with the moved name, not just the first one, since
                        // the scan runs to the end of the list.
                        Galery g = iter.next();
                        if (g.getName().equals(galery.getName())) {
                            iter.remove();
                        }
                    }
                    // The inner loop used up the iterator, so a fresh one is needed before the
                    // next selected file is matched.
                    iter = remaining.listIterator();
                }
                // Compares with == against max, which onPreExecute set to the selection size.
                if (progressDialog.getProgress() == progressDialog.getMax()) {
                    finished = true;
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the worker starts, so the copy reflects the grid as it
            // is at that moment.
            remaining = new ArrayList<>(galeries);
            progressDialog = new ProgressDialog(GaleryHiddenGridActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(getResources().getString(R.string.umclique_tab_progressdialog_revelar_title_1));
            progressDialog.setMessage(getResources().getString(R.string.umclique_tab_progressdialog_revelar_msg_1));
            progressDialog.setProgress(0);
            // One step per selected file, matching the one increment per moved file in
            // moveSelected.
            progressDialog.setMax(selectedGaleries.size());
            progressDialog.setCanceledOnTouchOutside(false);
            // Neither a back press nor an outside touch can close the dialog while files move;
            // onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... fromDestDirs) {
            return moveSelected(fromDestDirs);
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissProgressAndRefresh(result);
        }
    }

    private Toolbar toolbar;
    private AdView adView;
    protected GaleryGridAdapter adapter;
    /**
     * The items the grid shows. loadImages and loadVideos put in a new list, and the move task
     * puts in its copy.
     */
    protected ArrayList<Galery> galeries;
    protected DisplayImageOptions imageOptions;
    /**
     * Built by revealSelected from the flagged items before the task starts, and read by the
     * worker thread.
     */
    protected ArrayList<Galery> selectedGaleries;
    /**
     * Created afresh by each move task in onPreExecute.
     */
    protected ProgressDialog progressDialog;

    /**
     * Points to the activity itself, which implements the multi-choice callbacks.
     */
    protected ActionMode.Callback actionModeCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galeria_escondida);
        wasRestarted = true;

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        ((UILApplication) getApplication()).getTracker(UILApplication.Tracker.APP_TRACKER);

        final ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // A missing active network counts as offline, and then the ad view is hidden and no ad is
        // requested.
        boolean hasConnection = networkInfo != null && networkInfo.isConnectedOrConnecting();

        adView = (AdView) findViewById(R.id.adViewGaleriaEscondida);
        if (hasConnection) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("YOUR_TEST_DEVICE_ID").build();
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }

        // The requested type loads the list before the adapter exists; a type other than 1 or 2
        // loads nothing here.
        Bundle extras = getIntent().getExtras();
        mediaType = extras.getInt("tipoMidia");
        if (mediaType == 1) {
            this.setTitle(R.string.galeria_imagem_title);
            loadImages();
        } else if (mediaType == 2) {
            this.setTitle(R.string.galeria_video_title);
            loadVideos();
        }

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        listView = (GridView) findViewById(R.id.gridview);
        // Modal multi-choice mode sends check changes to onItemCheckedStateChanged and the
        // action-mode callbacks below.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(this);

        adapter = new GaleryGridAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openViewer(position);
            }
        });

        actionModeCallback = this;

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so it is not also handled as a tap.
                view.startActionMode(actionModeCallback);
                return true;
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws on return so cells pick up changes to the list or to the selection flags.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        stopMediaSync(mediaType);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    public void loadImages() {
        ImageFileFilter imageFilter = new ImageFileFilter();
        galeries = FileUtils.listGalleries(StoragePaths.hiddenImagesDir, imageFilter, true);
        // restore names of files still carrying the hide suffix
        for (Galery g : galeries) {
            // renameFile's result becomes the item's name, so the path built below uses the name
            // on disk.
            if (g.getName().contains(".tupihide")) {
                g.setName(FileUtils.renameFile(StoragePaths.hiddenImagesDir, g.getName(),
                        g.getName().replace(".tupihide", ""), 1));
            }
        }
        for (Galery g : galeries) {
            g.setPath("file://" + StoragePaths.hiddenImagesDir + g.getName());
        }
    }

    public void loadVideos() {
        VideoFileFilter videoFilter = new VideoFileFilter();

        // This first listing is used only to rename suffixed files; the list is rebuilt below from
        // a fresh listing.
        galeries = FileUtils.listGalleries(StoragePaths.hiddenVideoDir, videoFilter, true);
        // restore names of files still carrying the hide suffix
        for (Galery g : galeries) {
            if (g.getName().contains(".tupihide")) {
                g.setName(FileUtils.renameFile(StoragePaths.hiddenVideoDir, g.getName(),
                        g.getName().replace(".tupihide", ""), 1));
            }
        }

        File[] files = FileUtils.listFilesFiltered(StoragePaths.hiddenVideoDir, videoFilter);
        galeries = new ArrayList<>();
        for (File file : files) {
            Galery g = new Galery(file.getName(), true);
            g.setPath(FileUtils.findVideoUri(this, file).toString());
            galeries.add(g);
        }

    }

    private void openViewer(int position) {
        wasRestarted = false;
        Intent intent = new Intent(this, ImagePagerActivity.class);
        // Sends the whole current list, with the tapped position and type, so the pager can page
        // through every item.
        intent.putParcelableArrayListExtra("Midias", galeries);
        intent.putExtra("PosicaoMidia", position);
        intent.putExtra("TipoMidia", mediaType);
        // Request code 2 marks the viewer; onActivityResult reloads the list after it on
        // RESULT_OK.
        startActivityForResult(intent, 2);
    }

    private void openAddMedia() {
        wasRestarted = false;
        Intent intent = new Intent(this, GaleryAddGridActivity.class);
        intent.putExtra("tipoMidia", mediaType);
        // Request code 1 marks the add screen, handled the same way as the viewer in
        // onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.item_add_midia:
                openAddMedia();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result leaves the list as it is.
        if (requestCode == 1 || requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // The type comes back from the called screen. If the extra is missing it defaults
                // to 0, which matches no case below, so the grid ends up empty.
                mediaType = data.getIntExtra("returnTipoMidia", 0);
                // The old list is emptied first; both loaders then assign a new list to galeries.
                galeries.clear();
                galeries.trimToSize();
                switch (mediaType) {
                    case 1:
                        loadImages();
                        break;
                    case 2:
                        loadVideos();
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // The count is already updated here; it is 0 after the last item is unchecked and falls to
        // the plural text.
        final int checkedCount = listView.getCheckedItemCount();
        switch (checkedCount) {
            case 1:
                mode.setSubtitle(R.string.menu_item_select_unico_subtitle);
                break;
            default:
                mode.setSubtitle(checkedCount + " " + getResources().getString(R.string.menu_item_select_varios_subtitle));
                break;
        }
        // The flag drives the faded look in getView and is what revealSelected collects.
        Galery galery = galeries.get(position);
        galery.setSelected(checked);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Hides the toolbar while the contextual bar is shown; onDestroyActionMode shows it again.
        toolbar.setVisibility(View.GONE);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contextual_menu, menu);
        menu.findItem(R.id.item_revelar).setVisible(true);
        mode.setTitle(R.string.menu_item_select_title);
        mode.setSubtitle(R.string.menu_item_select_varios_subtitle);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False reports that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

        final int checkedCount = listView.getCheckedItemCount();
        switch (checkedCount) {
            case 1:
                mode.setSubtitle(R.string.menu_item_select_unico_subtitle);
                break;
            default:
                mode.setSubtitle(checkedCount + " " + getResources().getString(R.string.menu_item_select_varios_subtitle));
                break;
        }

        int reveal_title = 0;
        int reveal_message = 0;

        // Chooses the dialog strings by the activity's current media type; type 3 stands for
        // audio.
        switch (mediaType) {
            case 1:
                reveal_title = R.string.umclique_tab_imagens_revelar_dialog_title;
                reveal_message = R.string.umclique_tab_imagens_revelar_selected_dialog;
                break;
            case 2:
                reveal_title = R.string.umclique_tab_videos_revelar_dialog_title;
                reveal_message = R.string.umclique_tab_videos_revelar_selected_dialog;
                break;
            case 3:
                reveal_title = R.string.umclique_tab_audios_revelar_dialog_title;
                reveal_message = R.string.umclique_tab_audios_revelar_selected_dialog;
                break;
        }

        switch (item.getItemId()) {
            case R.id.item_revelar:
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(reveal_title))
                        .setMessage(getResources().getString(reveal_message))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // revealSelected must run before mode.finish, because finishing
                                // calls onDestroyActionMode, which clears the selection flags it
                                // reads.
                                revealSelected(mediaType);
                                mode.finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                break;
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears every flag so that no cell keeps the selected look once the mode ends.
        for (Galery galery : galeries) {
            galery.setSelected(false);
        }
        toolbar.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * The parameter hides the field of the same name, and it picks the folders. For a type other
     * than 1, 2 or 3 both paths stay empty.
     */
    public void revealSelected(int mediaType) {
        selectedGaleries = new ArrayList<>();
        String sourceDirPath = "";
        String destDirPath = "";
        switch (mediaType) {
            case 1:
                sourceDirPath = StoragePaths.hiddenImagesDir;
                destDirPath = StoragePaths.whatsAppImagesDir;
                break;
            case 2:
                sourceDirPath = StoragePaths.hiddenVideoDir;
                destDirPath = StoragePaths.whatsAppVideoDir;
                break;
            case 3:
                sourceDirPath = StoragePaths.hiddenAudioDir;
                destDirPath = StoragePaths.whatsAppAudioDir;
                break;
        }

        // Collects the flagged items synchronously, before the caller ends the action mode.
        for (Galery galery : galeries) {
            if (galery.isSelected()) {
                selectedGaleries.add(galery);
            }
        }

        String[] fromDestDirs = {sourceDirPath, destDirPath};

        // The array arrives in the worker as fromDestDirs, source first, then destination.
        new MoveSelectedTask(adapter).execute(fromDestDirs);
    }

}
