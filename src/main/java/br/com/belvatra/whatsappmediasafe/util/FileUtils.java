/*
 * Static helpers for the media folders: creating the visible and hidden directories, listing them
 * through filename filters, moving and renaming files, and finding or registering videos in the
 * media store. The hide methods append the .tupihide suffix to files in the hidden directories,
 * which carry a .nomedia marker. unhideFiles and restoreAllFiles strip that suffix, and
 * restoreAllFiles also moves files back to the visible directories and rescans them. Directory and
 * file name are joined by plain string concatenation, so a directory passed with a name must end
 * with a separator. The hide, unhide, cache-clearing and restore methods start their own threads
 * and return at once.
 */
package br.com.belvatra.whatsappmediasafe.util;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import br.com.belvatra.whatsappmediasafe.R;
import br.com.belvatra.whatsappmediasafe.filter.AudioFileFilter;
import br.com.belvatra.whatsappmediasafe.filter.HiddenFileFilter;
import br.com.belvatra.whatsappmediasafe.filter.ImageFileFilter;
import br.com.belvatra.whatsappmediasafe.filter.VideoFileFilter;
import br.com.belvatra.whatsappmediasafe.config.StoragePaths;
import br.com.belvatra.whatsappmediasafe.entity.Galery;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileUtils
{
    /**
     * Move um arquivo de um diretório para outro
     */
    public static void moveFile(String inputPath, String inputFile, String outputPath)
    {
        // Declared outside the try so the finally block can close whichever stream is still open.
        InputStream in = null;
        OutputStream out = null;

        try
        {
            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            if (!dir.exists())
            {
                dir.mkdirs();
            }

            in = new FileInputStream(inputPath + inputFile);
            // The copy keeps the source file name; an existing file with that name in outputPath
            // is truncated and overwritten.
            out = new FileOutputStream(outputPath + inputFile);

            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read returns -1 at end of stream, writing only the
            // bytes actually read.
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
            // Each stream is set to null right after closing so the finally block does not close
            // it a second time.
            in.close();
            in = null;

            // write the output file
            out.flush();
            // The source is deleted only after the whole copy is written and both streams closed;
            // an exception at any earlier step skips the delete and leaves the source in place.
            out.close();
            out = null;

            // delete the original file
            new File(inputPath + inputFile).delete();
        } catch (FileNotFoundException e)
        {
            // Exceptions are only logged, so the caller gets no sign of whether the move happened.
            Log.e("tag", e.getMessage());
        } catch (Exception e)
        {
            Log.e("tag", e.getMessage());
        } finally
        {
            // Streams still open after a failure are closed here.
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    out.close();
                }
            } catch (IOException e)
            {
                Log.e("tag", e.getMessage());
            }
        }

    }

    /**
     * Verifica se um diretório ou arquivo existe
     *
     * @param directory
     * @return True se existir
     */
    public static boolean exists(String directory)
    {
        return new File(directory).exists();
    }

    /**
     * Conta os diretorios dentro do diretório.
     *
     * @param path
     * @param filter
     * @return Quantidade de diretórios
     */
    public static int countFiles(String path, FilenameFilter filter)
    {
        File dir = new File(path);
        File[] files = dir.listFiles(filter);

        // listFiles returns null when the path is not a readable directory, and that case counts
        // as zero.
        if (files == null)
        {
            return 0;
        } else
        {
            return files.length;
        }
    }

    /**
     * Descobre se um diretório existe.
     * Se não existir ele cria
     *
     * @param directory
     * @return True se o diretório não existir e falso se existir.
     */
    private static boolean createDirIfMissing(String directory)
    {
        boolean created = false;
        File file = new File(directory);
        // Returns true only when the directory did not exist before this call.
        if (!file.exists())
        {
            file.mkdirs();
            created = true;
        }

        return created;
    }

    /**
     * Cria os diretorios no cartão sd local
     */
    public static void createDirectories()
    {
        // The return values are not used; the three visible directories are simply made to exist.
        createDirIfMissing(StoragePaths.whatsAppImagesDir);
        createDirIfMissing(StoragePaths.whatsAppVideoDir);
        createDirIfMissing(StoragePaths.whatsAppAudioDir);
    }

    /**
     * Renomeia um arquivo
     *
     * @param dir
     * @param oldName O nome do arquivo.
     * @param newName O nome a ser mudado.
     * @param option Flag para escolher o que retornar o nome ou o caminho completo do novo nome.
     * @return Nome ou caminho.
     */
    public static String renameFile(String dir, String oldName, String newName, int option)
    {
        File oldFile = new File(dir + oldName);
        File newFile = new File(dir + newName);

        if (oldFile.exists())
        {
            // The result below is built from newFile alone, so it names the target even when no
            // file was renamed.
            oldFile.renameTo(newFile);
        }

        // Option 1 gives the bare new name, as used by the hide loops; any other value gives the
        // absolute path, as used by restoreAllFiles for the media scan.
        if (option == 1)
            return newFile.getName();
        else
            return newFile.getAbsolutePath();
    }

    /**
     * Lista todos os arquivos dentro de um diretório
     */
    public static File[] listFiles(String Path)
    {
        // Returns null when Path is not a readable directory.
        return new File(Path).listFiles();
    }

    /**
     * Lista todos os arquivos do diretório
     *
     * @param directory
     * @return ArrayList com todas as galerias encontradas dentro do diretório local.
     */
    public static ArrayList<Galery> listGalleries(String directory, FilenameFilter filter, boolean visibile)
    {
        File pastaArquivos = new File(directory);
        String[] objs = pastaArquivos.list(filter);
        ArrayList<Galery> gal = new ArrayList<Galery>();
        // A directory that cannot be listed, such as a missing one, gives an empty list.
        if (objs == null)
        {
            return gal;
        }
        for (String obj : objs)
        {
            // Every entry gets the same visibility flag passed in by the caller.
            Galery g = new Galery(obj, visibile);
            gal.add(g);
        }

        return gal;
    }

    public static String[] listNames(String path, FilenameFilter filter)
    {
        // May return null; the hide and unhide threads check for that.
        return new File(path).list(filter);
    }

    public static File[] listFilesFiltered(String directory, FilenameFilter filter)
    {
        // A directory that cannot be listed, such as a missing one, gives an empty array.
        File files_path = new File(directory);
        File[] files = files_path.listFiles(filter);

        return files == null ? new File[0] : files;
    }

    /**
     * Finds the media-store row whose DATA column equals the file's absolute path and builds its
     * content URI by appending the row id, so id 42 gives EXTERNAL_CONTENT_URI/42. If there is no
     * row and the file exists, a new row holding only the path is inserted and its URI is
     * returned; otherwise the result is null.
     */
    public static Uri findVideoUri(Context context, File file) {
        Uri videoUri = null;
        String filePath =  file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Media._ID },
                MediaStore.Video.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor .getColumnIndex(MediaStore.MediaColumns._ID));
            videoUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, filePath);
            videoUri = context.getContentResolver().insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed on both the found and the not-found paths before returning.
        if (cursor != null) {
            cursor.close();
        }
        return videoUri;
    }

    public static void createNoMediaDirs()
    {
        // Each hidden directory is created and given a .nomedia file only when it was missing; an
        // existing directory is left as it is, with or without the marker.
        File hiddenDirFile = new File(StoragePaths.hiddenDir);
        File hiddenImagesDirFile = new File(StoragePaths.hiddenImagesDir);
        File hiddenVideosDirFile = new File(StoragePaths.hiddenVideoDir);
        File hiddenAudioDirFile = new File(StoragePaths.hiddenAudioDir);

        if (!hiddenDirFile.exists())
        {
            hiddenDirFile.mkdirs();
            createNoMediaFile(StoragePaths.hiddenDir);
        }
        if (!hiddenImagesDirFile.exists())
        {
            hiddenImagesDirFile.mkdirs();
            createNoMediaFile(StoragePaths.hiddenImagesDir);
        }
        if (!hiddenVideosDirFile.exists())
        {
            hiddenVideosDirFile.mkdirs();
            createNoMediaFile(StoragePaths.hiddenVideoDir);
        }
        if (!hiddenAudioDirFile.exists())
        {
            hiddenAudioDirFile.mkdirs();
            createNoMediaFile(StoragePaths.hiddenAudioDir);
        }
    }

    /**
     * Cria o arquivo nomedia
     *
     * @param path
     */
    public static void createNoMediaFile(String path)
    {
        // The path is concatenated directly, so it must end with a separator; createNewFile leaves
        // an existing marker untouched.
        File noMediaFile = new File(path + ".nomedia");
        try
        {
            noMediaFile.createNewFile();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static void deleteAllFiles(String FilesPath)
    {
        File[] files = listFiles(FilesPath);
        if (exists(FilesPath))
        {
            // Only the direct entries are deleted; File.delete does not remove a non-empty
            // subdirectory.
            for (File f : files)
            {
                f.delete();
            }
        }
    }

    /*
     * Limpa o cache de imagens.
	 */
    public static void clearImageCacheAsync()
    {
        // Clears both the disk and the memory cache of the shared ImageLoader instance on a
        // background thread.
        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.clearDiskCache();
                imageLoader.clearMemoryCache();
            }
        };

        t.start();
    }

    public static void unhideFiles(final String dir)
    {
        final Thread t1 = new Thread()
        {
            @Override
            public void run()
            {
                FilenameFilter filter = new HiddenFileFilter();
                String[] children = FileUtils.listNames(dir, filter);
                if (children != null)
                {
                    for (int i = 0; i < children.length; i++)
                    {
                        // replace removes every occurrence of the suffix, so "IMG.jpg.tupihide"
                        // becomes "IMG.jpg".
                        if (children[i].contains(".tupihide"))
                        {
                            children[i] = FileUtils.renameFile(dir, children[i], children[i].replace(".tupihide", ""), 1);
                        }
                    }
                }
            }
        };

        t1.start();
    }

    public static void hideImages()
    {
        final Thread t1 = new Thread()
        {
            @Override
            public void run()
            {
                ImageFileFilter filter = new ImageFileFilter();
                String[] children = FileUtils.listNames(StoragePaths.hiddenImagesDir, filter);
                if (children != null)
                {
                    for (int i = 0; i < children.length; i++)
                    {
                        // Names already carrying the suffix are skipped, so repeated calls do not
                        // stack it; "a.jpg" becomes "a.jpg.tupihide".
                        if (!children[i].contains(".tupihide"))
                        {
                            children[i] = FileUtils.renameFile(StoragePaths.hiddenImagesDir, children[i], children[i] + ".tupihide", 1);
                        }
                    }
                }
            }
        };

        t1.start();
    }

    public static void hideVideos()
    {
        final Thread t1 = new Thread()
        {
            @Override
            public void run()
            {
                // Same pattern as hideImages, applied to the hidden video directory with the video
                // filter.
                VideoFileFilter filter = new VideoFileFilter();
                String[] children = FileUtils.listNames(StoragePaths.hiddenVideoDir, filter);
                if (children != null)
                {
                    for (int i = 0; i < children.length; i++)
                    {
                        if (!children[i].contains(".tupihide"))
                        {
                            children[i] = FileUtils.renameFile(StoragePaths.hiddenVideoDir, children[i], children[i] + ".tupihide", 1);
                        }
                    }
                }
            }
        };

        t1.start();
    }

    public static void hideAudios()
    {
        final Thread t1 = new Thread()
        {
            @Override
            public void run()
            {
                // Same pattern as hideImages, applied to the hidden audio directory with the audio
                // filter.
                AudioFileFilter filter = new AudioFileFilter();
                String[] children = FileUtils.listNames(StoragePaths.hiddenAudioDir, filter);
                if (children != null)
                {
                    for (int i = 0; i < children.length; i++)
                    {
                        if (!children[i].contains(".tupihide"))
                        {
                            children[i] = FileUtils.renameFile(StoragePaths.hiddenAudioDir, children[i], children[i] + ".tupihide", 1);
                        }
                    }
                }
            }
        };

        t1.start();
    }

    public static void restoreAllFiles(final Context mContext)
    {
        // The hidden directories are listed on the calling thread before the work starts, so files
        // added afterwards are not moved.
        final File[] hiddenImages = FileUtils.listFilesFiltered(StoragePaths.hiddenImagesDir, new ImageFileFilter());
        final File[] hiddenVideos = FileUtils.listFilesFiltered(StoragePaths.hiddenVideoDir, new VideoFileFilter());
        final File[] hiddenAudios = FileUtils.listFilesFiltered(StoragePaths.hiddenAudioDir, new AudioFileFilter());

         final ProgressDialog progress = new ProgressDialog(mContext);
         progress.setTitle(mContext.getString(R.string.item_despr_all_progressdialog_title));
         progress.setMessage(mContext.getString(R.string.item_despr_all_progressdialog_msg));
         progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
         progress.setCanceledOnTouchOutside(false);
         // The dialog cannot be cancelled, so the user waits until the worker thread dismisses it.
         progress.setCancelable(false);
         progress.show();

        Runnable r = new Runnable()
        {
            public void run()
            {
                // Files are moved under their suffixed names; the suffix is stripped only after
                // all three moves.
                for (File file : hiddenImages)
                    moveFile(StoragePaths.hiddenImagesDir, file.getName(), StoragePaths.whatsAppImagesDir);

                for (File file : hiddenVideos)
                    moveFile(StoragePaths.hiddenVideoDir, file.getName(), StoragePaths.whatsAppVideoDir);

                for (File file : hiddenAudios)
                    moveFile(StoragePaths.hiddenAudioDir, file.getName(), StoragePaths.whatsAppAudioDir);

                // The visible directories are listed again after the moves, so the moved files are
                // included in the renaming.
                File[] whatsAppImages = FileUtils.listFilesFiltered(StoragePaths.whatsAppImagesDir, new ImageFileFilter());
                File[] whatsAppVideos = FileUtils.listFilesFiltered(StoragePaths.whatsAppVideoDir, new VideoFileFilter());
                File[] whatsAppAudios = FileUtils.listFilesFiltered(StoragePaths.whatsAppAudioDir, new AudioFileFilter());

                //Renomeia de .tupihide para o nome original
                for (File file : whatsAppImages)
                {
                    if (file.getName().contains(".tupihide"))
                    {
                        String path = renameFile(StoragePaths.whatsAppImagesDir, file.getName(), file.getName().replace(".tupihide", ""), 2);
                        // Scanning the renamed file's full path makes the media store index it
                        // under its restored name.
                        MediaScannerConnection.scanFile(mContext, new String[]{path}, null, null);
                    }
                }

                //Renomeia de .tupihide para o nome original
                for (File file : whatsAppVideos)
                    if (file.getName().contains(".tupihide"))
                    {
                        String path = renameFile(StoragePaths.whatsAppVideoDir, file.getName(), file.getName().replace(".tupihide", ""), 2);
                        MediaScannerConnection.scanFile(mContext, new String[]{path}, null, null);
                    }

                //Renomeia de .tupihide para o nome original
                for (File file : whatsAppAudios)
                    if (file.getName().contains(".tupihide"))
                    {
                        String path = renameFile(StoragePaths.whatsAppAudioDir, file.getName(), file.getName().replace(".tupihide", ""), 2);
                        MediaScannerConnection.scanFile(mContext, new String[]{path}, null, null);
                    }

                // Starts the cache clearing on another thread and does not wait for it before
                // dismissing the dialog.
                clearImageCacheAsync();
                progress.dismiss();
            }
        };

        // The moves and renames run on this thread, so restoreAllFiles returns as soon as it
        // starts.
        Thread thread = new Thread(r);
        thread.start();
    }

    /**
     * Verifica se o cartão está montado.
     *
     * @return
     */
    public static boolean isStorageMounted()
    {
        // True only for the exact MEDIA_MOUNTED state; a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
