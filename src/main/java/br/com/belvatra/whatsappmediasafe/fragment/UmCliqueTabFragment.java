/*
 * Hides and reveals whole categories of media files (images, videos, audio) in one action, and
 * shows each category's counts as "(visible/hidden)". Hiding renames each file the type filter
 * lists in a visible folder by appending ".tupihide", empties the thumbnails folder, then moves
 * the suffixed files into a hidden folder. Revealing moves suffixed files back and strips the
 * suffix. Counting and moving run on background threads, which write the six count fields and post
 * label updates to the UI thread. Every action needs the shared PermissionUtils.writeGranted flag
 * and mounted storage; hide and reveal also need a nonzero cached count.
 */
package br.com.belvatra.whatsappmediasafe.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.belvatra.whatsappmediasafe.R;
import br.com.belvatra.whatsappmediasafe.config.StoragePaths;
import br.com.belvatra.whatsappmediasafe.filter.AudioFileFilter;
import br.com.belvatra.whatsappmediasafe.filter.HiddenFileFilter;
import br.com.belvatra.whatsappmediasafe.filter.ImageFileFilter;
import br.com.belvatra.whatsappmediasafe.filter.VideoFileFilter;
import br.com.belvatra.whatsappmediasafe.util.ErrorDialog;
import br.com.belvatra.whatsappmediasafe.util.FileUtils;
import br.com.belvatra.whatsappmediasafe.util.PermissionUtils;

import com.google.android.gms.ads.AdView;

import java.io.File;

/**
 * One tab of the app, built entirely in onCreateView. Its state is the cached counts plus the
 * views found there. StoragePaths supplies the folder pair for each media type.
 */
public class UmCliqueTabFragment extends Fragment {

    /**
     * The six action buttons, one hide/reveal pair per media type. Each gets a confirmation-dialog
     * listener in onCreateView.
     */
    Button hideImagesButton;
    Button revealImagesButton;
    Button hideVideosButton;
    Button revealVideosButton;
    Button hideAudiosButton;
    Button revealAudiosButton;

    /**
     * Only the lifecycle callbacks at the end of the class touch this. Each checks for null first,
     * so the tab works the same whether or not an ad view is ever set.
     */
    protected AdView adView;

    /**
     * Cached results of the last count for each category. Visible counts gate the hide buttons and
     * hidden counts gate the reveal buttons, so a stale value decides whether a button acts or
     * only shows a toast. They are written on worker threads and read on the UI thread inside
     * runOnUiThread.
     */
    private int hiddenImagesCount = 0;
    private int visibleImagesCount = 0;
    private int hiddenVideosCount = 0;
    private int visibleVideosCount = 0;
    private int hiddenAudiosCount = 0;
    private int visibleAudiosCount = 0;

    /**
     * Reused by every count. hiddenFilter serves all three hidden folders, while each visible
     * folder is counted with its own type filter.
     */
    private VideoFileFilter videoFilter = new VideoFileFilter();
    private ImageFileFilter imageFilter = new ImageFileFilter();
    private AudioFileFilter audioFilter = new AudioFileFilter();
    private HiddenFileFilter hiddenFilter = new HiddenFileFilter();

    /**
     * Spinner shared by the initial count, the permission-result recount and the three refresh
     * icons. The hide and reveal methods each build their own horizontal progress dialog instead.
     */
    private ProgressDialog progressDialog;
    /**
     * Each refresh icon recounts only its own category and rewrites the matching label.
     */
    private ImageView imagesRefreshIcon;
    private TextView imagesCountLabel;
    private ImageView videosRefreshIcon;
    private TextView videosCountLabel;
    private ImageView audiosRefreshIcon;
    private TextView audioCountLabel;

    // builds the view of the tab
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_umclique_tab, container, false);

        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
        }

        // The casts assume these IDs name views of exactly these types in fragment_umclique_tab. A
        // mismatched ID gives null here and fails later, when a listener is set on it.
        hideImagesButton = (Button) rootView.findViewById(R.id.esconderImagensButton);
        revealImagesButton = (Button) rootView.findViewById(R.id.revelarImagensButton);
        hideVideosButton = (Button) rootView.findViewById(R.id.esconderVideosButton);
        revealVideosButton = (Button) rootView.findViewById(R.id.revelarVideosButton);
        hideAudiosButton = (Button) rootView.findViewById(R.id.esconderAudiosButton);
        revealAudiosButton = (Button) rootView.findViewById(R.id.revelarAudiosButton);

        imagesRefreshIcon = (ImageView) rootView.findViewById(R.id.refreshCountImagens);
        videosRefreshIcon = (ImageView) rootView.findViewById(R.id.refreshCountVideos);
        audiosRefreshIcon = (ImageView) rootView.findViewById(R.id.refreshCountAudios);

        imagesCountLabel = (TextView) rootView.findViewById(R.id.qtAllImagensLabel);
        videosCountLabel = (TextView) rootView.findViewById(R.id.qtAllVideosLabel);
        audioCountLabel = (TextView) rootView.findViewById(R.id.qtAllAudioLabel);

        // Not cancelable by back press or outside touch. It closes only when the worker thread
        // dismisses it, so the user cannot act on half-updated counts.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.progress_dialog_aguarde_title));
        progressDialog.setMessage(getString(R.string.progress_dialog_processando_msg));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        // Fills the labels when the view is built. Without write permission this does nothing, and
        // onRequestPermissionsResult runs it again once permission arrives.
        refreshCountsWithProgress(progressDialog);

        // Recounts images only. Without permission the click is ignored silently; unlike the
        // buttons, it does not ask for permission.
        imagesRefreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtils.writeGranted) {
                    if(FileUtils.isStorageMounted()){
                        progressDialog.show();
                        // Directory listing can be slow on large folders, so counting runs on a
                        // worker thread and keeps the UI thread responsive while the spinner
                        // shows.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                refreshImageCounts();
                                // A detached fragment has nothing to update (see refreshCountsWithProgress).
                                final Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                // Views may only be touched on the UI thread, so the new counts
                                // are posted there. For example, 12 visible and 3 hidden images
                                // display as "(12/3)".
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imagesCountLabel.setText("(" + visibleImagesCount + "/" + hiddenImagesCount + ")");
                                    }
                                });
                                // Reached only when the fragment still had an activity; on the
                                // early return above, the spinner is left as it is.
                                progressDialog.dismiss();
                            }
                        }).start();
                    }else{
                        ErrorDialog.showSdMountError(getActivity());
                    }
                }
            }
        });

        // Same flow as the images icon, but it recounts videos and updates only the videos label.
        videosRefreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtils.writeGranted) {
                    if(FileUtils.isStorageMounted()){
                        progressDialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                refreshVideoCounts();
                                // A detached fragment has nothing to update (see refreshCountsWithProgress).
                                final Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        videosCountLabel.setText("(" + visibleVideosCount + "/" + hiddenVideosCount + ")");
                                    }
                                });
                                progressDialog.dismiss();
                            }
                        }).start();
                    }else{
                        ErrorDialog.showSdMountError(getActivity());
                    }
                }
            }
        });

        // Same flow as the images icon, but it recounts audio and updates only the audio label.
        audiosRefreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtils.writeGranted) {
                    if(FileUtils.isStorageMounted()){
                        progressDialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                refreshAudioCounts();
                                // A detached fragment has nothing to update (see refreshCountsWithProgress).
                                final Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        audioCountLabel.setText("(" + visibleAudiosCount + "/" + hiddenAudiosCount + ")");
                                    }
                                });
                                progressDialog.dismiss();
                            }
                        }).start();
                    }else{
                        ErrorDialog.showSdMountError(getActivity());
                    }
                }
            }
        });

        // Permission is checked before the confirmation dialog; the storage mount is checked only
        // after the user confirms, because it can change while the dialog is open.
        hideImagesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // check write permission
                if (PermissionUtils.writeGranted) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getResources().getString(R.string.umclique_tab_imagens_esconder_dialog_title))
                            .setMessage(getResources().getString(R.string.umclique_tab_imagens_esconder_dialog))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if(FileUtils.isStorageMounted()){
                                        // Uses the cached count from the last refresh, not a fresh
                                        // listing. With a count of 0 the user gets a toast and no
                                        // file is touched.
                                        if (visibleImagesCount > 0) {
                                            hideImages();
                                        } else {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.umclique_tab_toast_file_nao_existe), Toast.LENGTH_LONG).show();
                                        }
                                    }else{
                                        ErrorDialog.showSdMountError(getActivity());
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                // AlertDialog closes itself when a button is pressed, so "no"
                                // needs no code.
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();

                }else{
                    // Permission to access the SDCard is not granted yet
                    // Prompt the user for permission.
                    PermissionUtils.checkAndRequestWriteStorage(getActivity());
                }
            }
        });

        // Mirror of the hide-images listener; it calls revealImages after confirmation when the
        // cached hidden count is above zero.
        revealImagesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // check write permission
                if (PermissionUtils.writeGranted) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getResources().getString(R.string.umclique_tab_imagens_revelar_dialog_title))
                            .setMessage(getResources().getString(R.string.umclique_tab_imagens_revelar_dialog))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    if(FileUtils.isStorageMounted()){
                                        // Gated on the hidden count: with nothing in the hidden
                                        // folder there is nothing to bring back.
                                        if (hiddenImagesCount > 0) {
                                            revealImages();
                                        } else {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.umclique_tab_toast_file_nao_existe), Toast.LENGTH_LONG).show();
                                        }
                                    }else{
                                        ErrorDialog.showSdMountError(getActivity());
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }else{
                    // Permission to access the SDCard is not granted yet
                    // Prompt the user for permission.
                    PermissionUtils.checkAndRequestWriteStorage(getActivity());
                }
            }
        });

        // Same confirm-then-check flow as images, applied to videos through hideVideos.
        hideVideosButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // check write permission
                if (PermissionUtils.writeGranted) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getResources().getString(R.string.umclique_tab_videos_esconder_dialog_title))
                            .setMessage(getResources().getString(R.string.umclique_tab_videos_esconder_dialog))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    if(FileUtils.isStorageMounted()) {
                                        if (visibleVideosCount > 0) {
                                            hideVideos();
                                        } else {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.umclique_tab_toast_file_nao_existe), Toast.LENGTH_LONG).show();
                                        }
                                    }else{
                                        ErrorDialog.showSdMountError(getActivity());
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }else{
                    // Permission to access the SDCard is not granted yet
                    // Prompt the user for permission.
                    PermissionUtils.checkAndRequestWriteStorage(getActivity());
                }
            }
        });

        // Same confirm-then-check flow, calling revealVideos when the cached hidden video count is
        // nonzero.
        revealVideosButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // check write permission
                if (PermissionUtils.writeGranted) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getResources().getString(R.string.umclique_tab_videos_revelar_dialog_title))
                            .setMessage(getResources().getString(R.string.umclique_tab_videos_revelar_dialog))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if(FileUtils.isStorageMounted()) {
                                        if (hiddenVideosCount > 0) {
                                            revealVideos();
                                        } else {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.umclique_tab_toast_file_nao_existe), Toast.LENGTH_LONG).show();
                                        }
                                    }else{
                                        ErrorDialog.showSdMountError(getActivity());
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();

                }else{
                    // Permission to access the SDCard is not granted yet
                    // Prompt the user for permission.
                    PermissionUtils.checkAndRequestWriteStorage(getActivity());
                }
            }
        });

        // Same confirm-then-check flow for audio, through hideAudios.
        hideAudiosButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // check write permission
                if (PermissionUtils.writeGranted) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getResources().getString(R.string.umclique_tab_audios_esconder_dialog_title))
                            .setMessage(getResources().getString(R.string.umclique_tab_audios_esconder_dialog))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if(FileUtils.isStorageMounted()){
                                        if (visibleAudiosCount > 0) {
                                            hideAudios();
                                        } else {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.umclique_tab_toast_file_nao_existe), Toast.LENGTH_LONG).show();
                                        }
                                    }else{
                                        ErrorDialog.showSdMountError(getActivity());
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }else{
                    // Permission to access the SDCard is not granted yet
                    // Prompt the user for permission.
                    PermissionUtils.checkAndRequestWriteStorage(getActivity());
                }
            }
        });

        // Same confirm-then-check flow, calling revealAudios when the cached hidden audio count is
        // nonzero.
        revealAudiosButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // check write permission
                if (PermissionUtils.writeGranted) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getResources().getString(R.string.umclique_tab_audios_revelar_dialog_title))
                            .setMessage(getResources().getString(R.string.umclique_tab_audios_revelar_dialog))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if(FileUtils.isStorageMounted()) {
                                        if (hiddenAudiosCount > 0) {
                                            revealAudios();
                                        } else {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.umclique_tab_toast_file_nao_existe), Toast.LENGTH_LONG).show();
                                        }
                                    }else{
                                        ErrorDialog.showSdMountError(getActivity());
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();

                }else{
                    // Permission to access the SDCard is not granted yet
                    // Prompt the user for permission.
                    PermissionUtils.checkAndRequestWriteStorage(getActivity());
                }
            }
        });

        return rootView;
    }

    // result of the storage permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for request code 0 are acted on; results for any other code fall through to
        // the default branch and are ignored.
        switch (requestCode) {
            case 0:
                // Android delivers empty result arrays when a permission request is interrupted,
                // so the length check comes before reading the first result.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Sets the static flag that every listener in this class reads, so later
                    // clicks go straight to their dialogs without asking for permission again.
                    PermissionUtils.writeGranted = true;
                    // The counts could not be taken when the view was built without permission, so
                    // they are taken now with the shared spinner.
                    refreshCountsWithProgress(progressDialog);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Recounts all three categories on one worker thread and then updates all three labels
     * together. It is a no-op without permission, and shows the mount error dialog when storage is
     * missing. The parameter shadows the field; the callers in this class pass the field itself.
     */
    private void refreshCountsWithProgress(final ProgressDialog progressDialog) {
        if (PermissionUtils.writeGranted) {
            if(FileUtils.isStorageMounted()){
                progressDialog.show();
                new Thread() {
                    @Override
                    public void run() {
                        // The three counts run in sequence on the same thread, so the labels are
                        // posted only once all six fields hold new values.
                        refreshImageCounts();
                        refreshVideoCounts();
                        refreshAudioCounts();
                        // Once the fragment is detached (the screen rotated or closed) it has no
                        // activity, and its labels and dialog are gone with it: nothing to update.
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imagesCountLabel.setText("(" + visibleImagesCount + "/" + hiddenImagesCount + ")");
                                videosCountLabel.setText("(" + visibleVideosCount + "/" + hiddenVideosCount + ")");
                                audioCountLabel.setText("(" + visibleAudiosCount + "/" + hiddenAudiosCount + ")");
                            }
                        });
                        // Dismissed from the worker thread after posting the label update.
                        progressDialog.dismiss();
                    }
                }.start();
            }else{
                ErrorDialog.showSdMountError(getActivity());
            }
        }
    }

    /**
     * The visible count uses the image type filter on the visible folder; the hidden count uses
     * hiddenFilter on the hidden folder. The two folders can therefore be counted by different
     * rules.
     */
    private void refreshImageCounts() {
        visibleImagesCount = FileUtils.countFiles(StoragePaths.whatsAppImagesDir, imageFilter);
        hiddenImagesCount = FileUtils.countFiles(StoragePaths.hiddenImagesDir, hiddenFilter);
    }

    private void refreshVideoCounts() {
        visibleVideosCount = FileUtils.countFiles(StoragePaths.whatsAppVideoDir, videoFilter);
        hiddenVideosCount = FileUtils.countFiles(StoragePaths.hiddenVideoDir, hiddenFilter);
    }

    private void refreshAudioCounts() {
        visibleAudiosCount = FileUtils.countFiles(StoragePaths.whatsAppAudioDir, audioFilter);
        hiddenAudiosCount = FileUtils.countFiles(StoragePaths.hiddenAudioDir, hiddenFilter);
    }

    /**
     * Two phases run on one worker thread, with one dialog tracking both. Phase one appends
     * ".tupihide" to each listed image. Phase two lists the folder again, empties the thumbnails
     * folder, and moves every suffixed file into the hidden images folder. The counts are then
     * redone and the label refreshed. The file list is taken on the calling thread, before the
     * dialog is built.
     */
    public void hideImages() {

        // 1. renomeia todas imagens visiveis. whatsapp_file_name.tupihide
        // 2. apaga as miniaturas e move todas imagens (whatsapp_file_name.tupihide) para a pasta de imagens ocultas

        final File[] sourceFiles = FileUtils.listFilesFiltered(StoragePaths.whatsAppImagesDir, new ImageFileFilter());

        // ProgressDialog
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // This local dialog shadows the field spinner. Its bar is sized per phase: first to the
        // number of source files, later to the size of the re-listed folder.
        progressDialog.setTitle(getResources().getString(R.string.umclique_tab_progressdialog_esconder_title_1));
        progressDialog.setMessage(getResources().getString(R.string.umclique_tab_progressdialog_esconder_msg_1));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        // For example, 5 listed images give a maximum of 5. An empty folder gives a maximum of 0,
        // which phase one reaches at once.
        progressDialog.setMax(sourceFiles.length);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Renaming and moving happen off the UI thread, and the dialog blocks input until it is
        // dismissed.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // phase1 records that renaming is done, and finished ends the loop. Normally the
                // body runs once: phase one fills the bar, and the check below runs phase two in
                // the same pass.
                boolean finished = false;
                boolean phase1 = false;

                try {
                    // Progress is compared with the dialog's current maximum, which phase two
                    // replaces, so the loop condition and the phase checks read the bar itself as
                    // their counter.
                    while (progressDialog.getProgress() <= progressDialog.getMax() && !finished) {
                        if (!phase1) {
                            for (File f : sourceFiles) {
                                // Files that already carry the suffix keep their names. A second
                                // hide therefore does not produce "a.jpg.tupihide.tupihide".
                                if (!f.getName().contains(".tupihide")) {
                                    // Appends the suffix in the same folder, so "a.jpg" becomes
                                    // "a.jpg.tupihide". The media scanner is then given the file's
                                    // old absolute path, the one just vacated.
                                    FileUtils.renameFile(StoragePaths.whatsAppImagesDir, f.getName(), f.getName() + ".tupihide", 2);
                                    // atualiza o scanner de mídia
                                    MediaScannerConnection.scanFile(getActivity(), new String[]{f.getAbsolutePath()}, null, null);

                                }
                                // Incremented for every source file, skipped ones included, so
                                // after the loop the progress equals the maximum exactly. For
                                // example, 5 files take it from 0 to 5.
                                progressDialog.incrementProgressBy(1);
                            }
                        }

                        // Phase boundary: a full bar means every source file was visited. The bar
                        // is reset to 0 and reused for the move.
                        if (progressDialog.getProgress() == progressDialog.getMax()) {
                            progressDialog.setProgress(0);
                            // The folder is listed again, without a type filter, so the new
                            // suffixed names are seen. Only names containing the suffix are moved;
                            // other files stay and still count toward the bar.
                            File[] files = FileUtils.listFiles(StoragePaths.whatsAppImagesDir);
                            progressDialog.setMax(files.length);
                            // Emptied before any file is moved, which removes the whole thumbnails
                            // folder's contents and not only entries for these images.
                            FileUtils.deleteAllFiles(StoragePaths.thumbnailsDir);

                            for (File f : files) {
                                if (f.getName().contains(".tupihide")) {
                                    // The name keeps its suffix in the hidden folder; revealImages
                                    // relies on this to pick the files to bring back.
                                    FileUtils.moveFile(StoragePaths.whatsAppImagesDir, f.getName(), StoragePaths.hiddenImagesDir);

                                }
                                progressDialog.incrementProgressBy(1);
                            }
                            // For example, a re-listed folder of 7 files where 5 are suffixed
                            // gives 7 increments against a maximum of 7. The dialog closes and the
                            // loop ends.
                            if (progressDialog.getProgress() == progressDialog.getMax()) {
                                progressDialog.dismiss();
                                finished = true;
                            }
                            // Stops a later pass from running the rename loop again.
                            phase1 = true;
                        }
                    }
                    // Counted from disk again rather than adjusted by the number moved, so files
                    // that failed to move still show up in the right category.
                    hiddenImagesCount = FileUtils.countFiles(StoragePaths.hiddenImagesDir, hiddenFilter);
                    visibleImagesCount = FileUtils.countFiles(StoragePaths.whatsAppImagesDir, imageFilter);
                    // Label writes must happen on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imagesCountLabel.setText("(" + visibleImagesCount + "/" + hiddenImagesCount + ")");
                        }
                    });

                    // clear image cache
                    FileUtils.clearImageCacheAsync();

                } catch (Exception e) {
                    // Any exception ends the rest of the operation. Its message is logged and the
                    // dialog closed, but the counts and label are not refreshed.
                    Log.i("erro", "" + e.getMessage());
                    progressDialog.dismiss();

                }
            }
        }).start();
    }

    /**
     * Reverse of hideImages: phase one moves suffixed files from the hidden folder back to the
     * visible one, and phase two strips the suffix and rescans each restored path. The hidden
     * folder is listed unfiltered on the calling thread, and its size sets the first maximum.
     */
    public void revealImages() {
        final File[] hiddenFiles = FileUtils.listFiles(StoragePaths.hiddenImagesDir);

        // move as imagens ocultas de volta e remove o .tupihide
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // Local dialog with a horizontal bar; the revealImages and revealVideos flows share its
        // title and message strings.
        progressDialog.setTitle(getResources().getString(R.string.umclique_tab_progressdialog_revelar_title_1));
        progressDialog.setMessage(getResources().getString(R.string.umclique_tab_progressdialog_revelar_msg_1));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(hiddenFiles.length);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // phase2 here marks the move as done; it plays the same role phase1 plays in
                // hideImages.
                boolean phase2 = false;
                boolean finished = false;

                try {
                    // One pass normally runs both phases, as in hideImages. The check below starts
                    // the rename phase only once every hidden file has been visited.
                    while (progressDialog.getProgress() <= progressDialog.getMax() && !finished) {
                        if (!phase2) {
                            for (File f : hiddenFiles) {
                                // Only suffixed names are moved back; any other file in the hidden
                                // folder stays there but still advances the bar.
                                if (f.getName().contains(".tupihide")) {
                                    FileUtils.moveFile(StoragePaths.hiddenImagesDir, f.getName(), StoragePaths.whatsAppImagesDir);
                                }
                                progressDialog.incrementProgressBy(1);
                            }
                        }

                        // The visible folder is listed again because the moved files are in it
                        // now, still carrying their suffix.
                        if (progressDialog.getProgress() == progressDialog.getMax()) {
                            progressDialog.setProgress(0);
                            File[] files = FileUtils.listFiles(StoragePaths.whatsAppImagesDir);
                            progressDialog.setMax(files.length);
                            for (File f : files) {
                                if (f.getName().contains(".tupihide")) {
                                    // Every occurrence of the suffix is removed, so
                                    // "a.jpg.tupihide" becomes "a.jpg". The path renameFile
                                    // returns is passed to the media scanner, so the restored name
                                    // is scanned.
                                    String filepath = FileUtils.renameFile(StoragePaths.whatsAppImagesDir, f.getName(), f.getName().replace(".tupihide", ""), 2);
                                    // atualiza o scanner de mídia
                                    MediaScannerConnection.scanFile(getActivity(), new String[]{filepath}, null, null);
                                }
                                progressDialog.incrementProgressBy(1);
                            }
                            // For example, 8 files in the visible folder give 8 increments against
                            // a maximum of 8, and the dialog closes.
                            if (progressDialog.getProgress() == progressDialog.getMax()) {
                                progressDialog.dismiss();
                                finished = true;
                            }
                            // Stops the move loop from running again on a later pass.
                            phase2 = true;
                        }
                    }
                    // Both counts come from disk after the files have moved, and the result is
                    // shown as "(visible/hidden)".
                    hiddenImagesCount = FileUtils.countFiles(StoragePaths.hiddenImagesDir, hiddenFilter);
                    visibleImagesCount = FileUtils.countFiles(StoragePaths.whatsAppImagesDir, imageFilter);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imagesCountLabel.setText("(" + visibleImagesCount + "/" + hiddenImagesCount + ")");
                        }
                    });

                } catch (Exception e) {
                    // On failure only the message is logged and the dialog closed; the counts and
                    // the label keep their old values.
                    Log.i("erro", "" + e.getMessage());
                    progressDialog.dismiss();
                }
            }
        }).start();
    }

    /**
     * Same two-phase reveal as revealImages, applied to the hidden and visible video folders: move
     * suffixed files back, then strip the suffix and rescan each restored path.
     */
    public void revealVideos() {
        final File[] hiddenFiles = FileUtils.listFiles(StoragePaths.hiddenVideoDir);

        // move os videos ocultos de volta e remove o .tupihide
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getResources().getString(R.string.umclique_tab_progressdialog_revelar_title_1));
        progressDialog.setMessage(getResources().getString(R.string.umclique_tab_progressdialog_revelar_msg_1));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(hiddenFiles.length);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean phase2 = false;
                boolean finished = false;

                try {
                    while (progressDialog.getProgress() <= progressDialog.getMax() && !finished) {
                        if (!phase2) {
                            for (File f : hiddenFiles) {
                                // The suffix stays on during the move and is removed in the next
                                // phase.
                                if (f.getName().contains(".tupihide")) {
                                    FileUtils.moveFile(StoragePaths.hiddenVideoDir, f.getName(), StoragePaths.whatsAppVideoDir);
                                }
                                progressDialog.incrementProgressBy(1);
                            }
                        }

                        if (progressDialog.getProgress() == progressDialog.getMax()) {
                            progressDialog.setProgress(0);
                            // Listed again to pick up the files just moved in, which still end in
                            // the suffix.
                            File[] files = FileUtils.listFiles(StoragePaths.whatsAppVideoDir);
                            progressDialog.setMax(files.length);
                            for (File f : files) {
                                if (f.getName().contains(".tupihide")) {
                                    // For example, "v.mp4.tupihide" is renamed to "v.mp4" and the
                                    // returned path is rescanned.
                                    String filepath = FileUtils.renameFile(StoragePaths.whatsAppVideoDir, f.getName(), f.getName().replace(".tupihide", ""), 2);
                                    // atualiza o scanner de mídia
                                    MediaScannerConnection.scanFile(getActivity(), new String[]{filepath}, null, null);
                                }
                                progressDialog.incrementProgressBy(1);
                            }
                            if (progressDialog.getProgress() == progressDialog.getMax()) {
                                progressDialog.dismiss();
                                finished = true;
                            }
                            phase2 = true;
                        }
                    }
                    // Fresh counts after both phases; the videos label shows them as
                    // "(visible/hidden)".
                    hiddenVideosCount = FileUtils.countFiles(StoragePaths.hiddenVideoDir, hiddenFilter);
                    visibleVideosCount = FileUtils.countFiles(StoragePaths.whatsAppVideoDir, videoFilter);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videosCountLabel.setText("(" + visibleVideosCount + "/" + hiddenVideosCount + ")");
                        }
                    });

                } catch (Exception e) {
                    Log.i("erro", "" + e.getMessage());
                    progressDialog.dismiss();

                }
            }
        }).start();
    }

    /**
     * Same two-phase hide as hideImages, for the video folders. Here the recount and label update
     * sit inside the loop body, so they run at the end of each pass.
     */
    public void hideVideos() {

        // 1. renomeia todos videos visiveis. whatsapp_file_name.tupihide
        // 2. apaga as miniaturas e move todos videos (whatsapp_file_name.tupihide) para a pasta de videos ocultos

        final File[] sourceFiles = FileUtils.listFilesFiltered(StoragePaths.whatsAppVideoDir, new VideoFileFilter());

        // ProgressDialog
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getResources().getString(R.string.umclique_tab_progressdialog_esconder_title_1));
        progressDialog.setMessage(getResources().getString(R.string.umclique_tab_progressdialog_esconder_msg_1));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(sourceFiles.length);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Declared inside the try, unlike in hideImages; the loop uses them the same
                    // way.
                    boolean finished = false;
                    boolean phase1 = false;

                    while (progressDialog.getProgress() <= progressDialog.getMax() && !finished) {
                        if (!phase1) {
                            for (File f : sourceFiles) {
                                // Already-suffixed videos keep their names, so repeated hides do
                                // not stack suffixes.
                                if (!f.getName().contains(".tupihide")) {
                                    // For example, "v.mp4" becomes "v.mp4.tupihide". The old
                                    // absolute path then goes to the media scanner.
                                    FileUtils.renameFile(StoragePaths.whatsAppVideoDir, f.getName(), f.getName() + ".tupihide", 2);
                                    // atualiza o scanner de mídia
                                    MediaScannerConnection.scanFile(getActivity(), new String[]{f.getAbsolutePath()}, null, null);
                                }
                                progressDialog.incrementProgressBy(1);
                            }
                        }

                        if (progressDialog.getProgress() == progressDialog.getMax()) {
                            progressDialog.setProgress(0);
                            // Listed unfiltered so the suffixed names are found; only those are
                            // moved.
                            File[] files = FileUtils.listFiles(StoragePaths.whatsAppVideoDir);
                            progressDialog.setMax(files.length);
                            // The shared thumbnails folder is emptied here too, before the videos
                            // are moved.
                            FileUtils.deleteAllFiles(StoragePaths.thumbnailsDir);

                            for (File f : files) {
                                if (f.getName().contains(".tupihide")) {
                                    FileUtils.moveFile(StoragePaths.whatsAppVideoDir, f.getName(), StoragePaths.hiddenVideoDir);
                                }
                                progressDialog.incrementProgressBy(1);
                            }
                            // A full bar closes the dialog and sets finished, so the current pass
                            // is the last one.
                            if (progressDialog.getProgress() == progressDialog.getMax()) {
                                progressDialog.dismiss();
                                finished = true;
                            }
                            phase1 = true;
                        }

                        // Runs inside the loop, after the phases of each pass. With the usual
                        // single pass it runs once, after the move.
                        hiddenVideosCount = FileUtils.countFiles(StoragePaths.hiddenVideoDir, hiddenFilter);
                        visibleVideosCount = FileUtils.countFiles(StoragePaths.whatsAppVideoDir, videoFilter);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                videosCountLabel.setText("(" + visibleVideosCount + "/" + hiddenVideosCount + ")");
                            }
                        });
                    }

                } catch (Exception e) {
                    Log.i("erro", "" + e.getMessage());
                    progressDialog.dismiss();

                }
            }
        }).start();
    }

    /**
     * Same two-phase reveal for audio: move suffixed files back, then strip the suffix. No media
     * scan is requested here, unlike in the image and video reveals.
     */
    public void revealAudios() {
        final File[] hiddenFiles = FileUtils.listFiles(StoragePaths.hiddenAudioDir);

        // move os audios ocultos de volta e remove o .tupihide
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getResources().getString(R.string.umclique_tab_progressdialog_revelar_title_1));
        progressDialog.setMessage(getResources().getString(R.string.umclique_tab_progressdialog_revelar_msg_1));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(hiddenFiles.length);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean phase2 = false;
                boolean finished = false;

                try {
                    while (progressDialog.getProgress() <= progressDialog.getMax() && !finished) {
                        if (!phase2) {
                            for (File f : hiddenFiles) {
                                // Only suffixed names move back; other files in the hidden audio
                                // folder stay and still advance the bar.
                                if (f.getName().contains(".tupihide")) {
                                    FileUtils.moveFile(StoragePaths.hiddenAudioDir, f.getName(), StoragePaths.whatsAppAudioDir);
                                }
                                progressDialog.incrementProgressBy(1);
                            }
                        }

                        if (progressDialog.getProgress() == progressDialog.getMax()) {
                            progressDialog.setProgress(0);
                            // Listed again because the moved files now sit in the visible audio
                            // folder with their suffix.
                            File[] files = FileUtils.listFiles(StoragePaths.whatsAppAudioDir);
                            progressDialog.setMax(files.length);
                            for (File f : files) {
                                if (f.getName().contains(".tupihide")) {
                                    // Strips every occurrence of the suffix; the returned path is
                                    // not used.
                                    FileUtils.renameFile(StoragePaths.whatsAppAudioDir, f.getName(), f.getName().replace(".tupihide", ""), 2);
                                }
                                progressDialog.incrementProgressBy(1);
                            }
                            if (progressDialog.getProgress() == progressDialog.getMax()) {
                                progressDialog.dismiss();
                                finished = true;
                            }
                            phase2 = true;
                        }
                    }
                    // Both audio counts are taken again from disk after the reveal.
                    hiddenAudiosCount = FileUtils.countFiles(StoragePaths.hiddenAudioDir, hiddenFilter);
                    visibleAudiosCount = FileUtils.countFiles(StoragePaths.whatsAppAudioDir, audioFilter);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            audioCountLabel.setText("(" + visibleAudiosCount + "/" + hiddenAudiosCount + ")");
                        }
                    });

                } catch (Exception e) {
                    Log.i("erro", "" + e.getMessage());
                    progressDialog.dismiss();
                }
            }
        }).start();
    }

    /**
     * Same two-phase hide for audio, with the recount inside the loop as in hideVideos. No media
     * scan is requested after a rename.
     */
    public void hideAudios() {

        // 1. renomeia todos audios visiveis. whatsapp_file_name.tupihide
        // 2. apaga as miniaturas e move todos audios (whatsapp_file_name.tupihide) para a pasta de audios ocultos

        final File[] sourceFiles = FileUtils.listFilesFiltered(StoragePaths.whatsAppAudioDir, new AudioFileFilter());

        // ProgressDialog
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getResources().getString(R.string.umclique_tab_progressdialog_esconder_title_1));
        progressDialog.setMessage(getResources().getString(R.string.umclique_tab_progressdialog_esconder_msg_1));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(sourceFiles.length);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    boolean finished = false;
                    boolean phase1 = false;

                    while (progressDialog.getProgress() <= progressDialog.getMax() && !finished) {
                        if (!phase1) {
                            for (File f : sourceFiles) {
                                // Names already carrying the suffix are left unchanged but still
                                // advance the bar.
                                if (!f.getName().contains(".tupihide")) {
                                    FileUtils.renameFile(StoragePaths.whatsAppAudioDir, f.getName(), f.getName() + ".tupihide", 2);
                                }
                                progressDialog.incrementProgressBy(1);
                            }
                        }
                        if (progressDialog.getProgress() == progressDialog.getMax()) {
                            progressDialog.setProgress(0);
                            // Unfiltered listing, so the files renamed in phase one are found for
                            // the move.
                            File[] files = FileUtils.listFiles(StoragePaths.whatsAppAudioDir);
                            progressDialog.setMax(files.length);
                            // Audio hiding empties the thumbnails folder as well, before its
                            // moves.
                            FileUtils.deleteAllFiles(StoragePaths.thumbnailsDir);

                            for (File f : files) {
                                if (f.getName().contains(".tupihide")) {
                                    FileUtils.moveFile(StoragePaths.whatsAppAudioDir, f.getName(), StoragePaths.hiddenAudioDir);
                                }
                                progressDialog.incrementProgressBy(1);
                            }
                            // When every listed file has been visited, the dialog closes and the
                            // loop ends after this pass.
                            if (progressDialog.getProgress() == progressDialog.getMax()) {
                                progressDialog.dismiss();
                                finished = true;
                            }
                            phase1 = true;
                        }
                        // Recounted at the end of each pass; the audio label is posted to the UI
                        // thread.
                        hiddenAudiosCount = FileUtils.countFiles(StoragePaths.hiddenAudioDir, hiddenFilter);
                        visibleAudiosCount = FileUtils.countFiles(StoragePaths.whatsAppAudioDir, audioFilter);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                audioCountLabel.setText("(" + visibleAudiosCount + "/" + hiddenAudiosCount + ")");
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.i("erro", "" + e.getMessage());
                    progressDialog.dismiss();
                }
            }
        }).start();
    }


    /**
     * The ad is paused before the fragment itself pauses.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // The fragment resumes first, then the ad.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

    }

    @Override
    public void onDestroy() {
        // Releases the ad view before the fragment is destroyed; the null check covers an ad view
        // that was never set.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
