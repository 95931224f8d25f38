/*
 * Shows the WhatsApp images or videos picked by the tipoMidia extra in a grid and moves the ones
 * the user selects into the hidden folder. onCreate fills galleries, whose index matches grid
 * position. Each check change in the modal action mode is copied into the item's selected flag,
 * which GridAdapter reads to dim the cell. Confirming the hide action runs hideSelected, which
 * moves each flagged file on a worker thread behind a blocking progress dialog, then returns
 * RESULT_OK with the media type and finishes. The ad banner is loaded only while a network
 * connection is active.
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
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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

public class GaleryAddGridActivity extends GalleryScrollActivity implements AbsListView.MultiChoiceModeListener {
    /**
     * Built in onCreate. Entry i is grid cell i, and each entry's selected flag mirrors the grid's
     * checked state during an action mode.
     */
    ArrayList<Galery> galleries;
    /**
     * Rebuilt by each hideSelected call from the items flagged at that moment; the worker thread
     * iterates it.
     */
    ArrayList<Galery> selectedGalleries;
    GridAdapter adapter;
    DisplayImageOptions displayOptions;
    private AdView adView;
    /**
     * Points to this activity, so the long click listener starts the same action mode that the
     * modal choice mode uses.
     */
    ActionMode.Callback actionCallback;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galeria_escondida);


        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);


        // Get tracker.
        ((UILApplication) getApplication()).getTracker(UILApplication.Tracker.APP_TRACKER);
        // With no active network, getActiveNetworkInfo returns null, isConnected stays false, and
        // the banner is hidden instead of loaded.
        boolean isConnected = false;

        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            isConnected = true;
        }


        //Start Ad instance
        adView = (AdView)findViewById(R.id.adViewGaleriaEscondida);

        if(isConnected) {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("A910E1C6056108B0FBBC2DD6BB7A6977")
                    .build();
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(adRequest);
        }else{
            adView.setVisibility(View.GONE);
        }

        // Media type: 1 = images, 2 = videos, 3 = audio
        mediaType = getIntent().getExtras().getInt("tipoMidia");

        if(mediaType == 1){
            setTitle(R.string.galeria_add_imagem_title);
            ImageFileFilter imageFilter = new ImageFileFilter();
            galleries = FileUtils.listGalleries(StoragePaths.whatsAppImagesDir, imageFilter, false);
            for (Galery g : galleries) {
                g.setPath("file://" + StoragePaths.whatsAppImagesDir +  g.getName());
            }
        }else if(mediaType == 2){
            setTitle(R.string.galeria_add_video_title);
            VideoFileFilter videoFilter = new VideoFileFilter();
            galleries = FileUtils.listGalleries(StoragePaths.whatsAppVideoDir, videoFilter, true);
            File files[] = FileUtils.listFilesFiltered(StoragePaths.whatsAppVideoDir,videoFilter);
            // The list is rebuilt from the filtered File array. Each video entry is created with
            // hidden set to true, and its path is the string form of the URI that findVideoUri
            // returns for the file; getView later hands that string to the image loader.
            galleries = new ArrayList<Galery>();
            for (File file : files) {
                Galery galery = new Galery(file.getName(), true);
                galery.setPath(FileUtils.findVideoUri(this,file).toString());
                galleries.add(galery);
            }
        }

        // Thumbnails are cached in memory but not on disk, and EXIF orientation is applied.
        // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        listView = (GridView) findViewById(R.id.gridview);

        // In modal multiple choice mode, checking cells drives this activity's
        // MultiChoiceModeListener callbacks: create, item checked state changed, action item
        // clicked and destroy.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(this);
        adapter = new GridAdapter();

        listView.setAdapter(adapter);
        actionCallback = this;

        // Starts the action mode from the pressed cell's view; returning true consumes the long
        // press.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                view.startActionMode(actionCallback);
                return true;
            }
        });


    }


    //Ad
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
               if (adView != null) {
            adView.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        wasRestarted = true;
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the add and clear cache items on this screen. Both ids must be present in the
        // menu, because findItem returns null for an absent id and setVisible would then throw.
        final MenuItem item = menu.findItem(R.id.item_add_midia);
        final MenuItem itemClearCache = menu.findItem(R.id.item_clear_memory_cache);
        item.setVisible(false);
        itemClearCache.setVisible(false);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen without setting a result.
            case android.R.id.home:
                retorno = true;
                finish();
                break;
            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }

        return retorno;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // One checked item shows the singular subtitle. Any other count puts the number first, so
        // 3 gives "3 " followed by the plural string.
        final int checkedCount = listView.getCheckedItemCount();
        switch (checkedCount) {
            case 1:
                mode.setSubtitle(R.string.menu_item_select_unico_subtitle);
                break;
            default:
                mode.setSubtitle(checkedCount + " " + getResources().getString(R.string.menu_item_select_varios_subtitle));
                break;
        }
        // hideSelected and GridAdapter read this flag. notifyDataSetChanged redraws the cells so
        // the dimmed look follows the check at once.
        galleries.get(position).setSelected(checked);
        adapter.notifyDataSetChanged();

    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The toolbar stays hidden while the contextual bar is shown and comes back in
        // onDestroyActionMode.
        toolbar.setVisibility(View.GONE);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contextual_menu, menu);
        menu.findItem(R.id.item_esconder).setVisible(true);
        mode.setTitle(R.string.menu_item_select_title);
        // The plural subtitle shows until the first onItemCheckedStateChanged call replaces it
        // with the real count.
        mode.setSubtitle(R.string.menu_item_select_varios_subtitle);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        int checkedCount = listView.getCheckedItemCount();
        switch (checkedCount) {
            case 1:
                mode.setSubtitle(R.string.menu_item_select_unico_subtitle);
                break;
            default:
                mode.setSubtitle(checkedCount + " " + getResources().getString(R.string.menu_item_select_varios_subtitle));
                break;
        }

        int sTitle = 0;
        int sMessage = 0;

        // The dialog title and message depend on mediaType: 1 for images, 2 for videos, 3 for
        // audios.
        switch (mediaType) {
            case 1:
                sTitle = R.string.umclique_tab_imagens_esconder_dialog_title;
                sMessage = R.string.umclique_tab_imagens_esconder_selected_dialog;
                break;
            case 2:
                sTitle = R.string.umclique_tab_videos_esconder_dialog_title;
                sMessage = R.string.umclique_tab_videos_esconder_selected_dialog;
                break;
            case 3:
                sTitle = R.string.umclique_tab_audios_esconder_dialog_title;
                sMessage = R.string.umclique_tab_audios_esconder_selected_dialog;
                break;
        }

        // Final copies let the anonymous click listener capture the chosen resource ids.
        final int title = sTitle;
        final int message = sMessage;


        switch (item.getItemId()) {
            case R.id.item_esconder:
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(title))
                        .setMessage(getResources().getString(message))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // hideSelected must run before mode.finish. Finishing triggers
                                // onDestroyActionMode, which clears the selected flags that
                                // hideSelected collects.
                                hideSelected(mediaType);
                                mode.finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                break;

        }
        // Returns true for any clicked item, so the framework treats the click as handled.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

        // Clearing every flag means the next action mode starts with no item marked.
        for (Galery g : galleries) {
            g.setSelected(false);
        }
        toolbar.setVisibility(View.VISIBLE);

    }

    /**
     * The midiaType argument picks the source and destination folders, while the result intent
     * carries the mediaType field.
     */
    public void hideSelected(final int midiaType) {
        selectedGalleries = new ArrayList<Galery>();

        String source = "";
        String dest = "";
        switch (midiaType) {
            case 1:
                source = StoragePaths.whatsAppImagesDir;
                dest = StoragePaths.hiddenImagesDir;
                break;
            case 2:
                source = StoragePaths.whatsAppVideoDir;
                dest = StoragePaths.hiddenVideoDir;
                break;
            case 3:
                source = StoragePaths.whatsAppAudioDir;
                dest = StoragePaths.hiddenAudioDir;
                break;
        }


        // The selection comes from the items' flags, not from the list view's checked positions.
        for (Galery g : galleries) {
            if (g.isSelected()) {
                selectedGalleries.add(g);
            }
        }

        final String finalSource = source;
        final String finalDest = dest;
        // The maximum is the number of files to move. The dialog cannot be cancelled or dismissed
        // by an outside touch, so it stays up until the worker dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(getResources().getString(R.string.umclique_tab_progressdialog_esconder_title_1));
        progressDialog.setMessage(getResources().getString(R.string.umclique_tab_progressdialog_esconder_msg_1));
        progressDialog.setProgress(0);
        progressDialog.setMax(selectedGalleries.size());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // File moves and media scans run on a new thread, off the UI thread that draws the
        // progress dialog.
        new Thread(new Runnable() {
            public void run() {
                try {

                    // One pass of the for loop moves every file and adds 1 per file. After that
                    // pass progress equals max and the loop breaks: with 3 selected, progress goes
                    // from 0 to 3 against a max of 3. With none selected, max is 0 and the first
                    // check breaks at once.
                    while (progressDialog.getProgress() <= progressDialog.getMax()) {


                        for (Galery g : selectedGalleries) {
                            FileUtils.moveFile(finalSource, g.getName(), finalDest);
                            // The old path is passed to the scanner, so the media store can update
                            // its record for the file that was moved away.
                            MediaScannerConnection.scanFile(GaleryAddGridActivity.this, new String[]{finalSource + g.getName()}, null, null);
                            progressDialog.incrementProgressBy(1);

                        }

                        if (progressDialog.getProgress() == progressDialog.getMax()) {
                            progressDialog.dismiss();
                            break;
                        }

                    }
                    // Reached only if every move and scan returned normally. An exception skips
                    // setResult and finish; it is logged and the dialog closed, so the screen is
                    // usable again.
                    Intent intent = new Intent();
                    // The caller receives RESULT_OK with returnTipoMidia set to the media type,
                    // and then this activity closes.
                    intent.putExtra("returnTipoMidia",midiaType);
                    setResult(RESULT_OK, intent);
                    finish();

                } catch (Exception e) {
                    // Only the exception message is logged, under the tag erro.
                    Log.i("erro", "" + e.getMessage());
                    progressDialog.dismiss();
                }
            }
        }).start();
    }


    /**
     * Draws one cell per entry in galleries and reads items by position directly. getItem returns
     * null, and the item id is the position.
     */
    public class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return galleries.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemHolder itemHolder;

            // A new view is inflated and its child views are cached in a GridItemHolder stored as
            // the tag. A recycled view reuses that holder instead of looking the views up again.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
                itemHolder = new GridItemHolder();
                assert convertView != null;
                itemHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
                itemHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                itemHolder.selectedIndicator = (ImageView) convertView.findViewById(R.id.selectedImageView);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (GridItemHolder) convertView.getTag();
            }

            // Both branches set alpha and indicator visibility, because a recycled view may still
            // show the look of a cell that was selected.
            if (galleries.get(position).isSelected()) {
                itemHolder.imageView.setAlpha(0.3f);
                itemHolder.selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                itemHolder.imageView.setAlpha(1.0f);
                itemHolder.selectedIndicator.setVisibility(View.INVISIBLE);

            }
            galleries.get(position).setPosition(position);

            final GridItemHolder itemHolderFinal = itemHolder;
            // The listener shows the progress bar when loading starts and hides it on success or
            // on failure.
            imageLoader.displayImage(galleries.get(position).getPath(), itemHolder.imageView, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    itemHolderFinal.progressBar.setProgress(0);
                    itemHolderFinal.progressBar.setVisibility(View.VISIBLE);

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    itemHolderFinal.progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    itemHolderFinal.progressBar.setVisibility(View.GONE);

                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // The percentage is computed in float and rounded: 1 of 3 gives 33.33, which
                    // rounds to 33. With current and total both 0 the division gives NaN, and
                    // Math.round returns 0.
                    itemHolderFinal.progressBar.setProgress(Math.round(100.0f * current / total));
                }
            });

            return convertView;
        }
    }

    /**
     * Cached child views of one grid cell, stored as the cell's tag.
     */
    static class GridItemHolder {
        ImageView imageView;
        ProgressBar progressBar;
        ImageView selectedIndicator;

    }


}
