/*
 * Fixed directory paths and extension lists for the app, all built once from the external storage
 * root when the class loads. The hidden folders mirror the three WhatsApp media folders under a
 * dot-prefixed directory.
 */
package br.com.belvatra.whatsappmediasafe.config;

import android.os.Environment;

/**
 * A classe StoragePaths contém caminhos e extensões usados no aplicativo
 */
public class StoragePaths {
    private static String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    //pastas usadas pelo app
    public static final String hiddenDir = externalStorageRoot + "/.wmh/.secure/";
    public static final String thumbnailsDir = externalStorageRoot + "/DCIM/.thumbnails/";
    public static final String hiddenImagesDir = hiddenDir + ".WhatsApp Images/";
    public static final String hiddenAudioDir = hiddenDir + ".WhatsApp Audio/";
    public static final String hiddenVideoDir = hiddenDir + ".WhatsApp Video/";
    public static final String whatsAppImagesDir = externalStorageRoot + "/WhatsApp/Media/WhatsApp Images/";
    public static final String whatsAppAudioDir = externalStorageRoot + "/WhatsApp/Media/WhatsApp Audio/";
    public static final String whatsAppVideoDir = externalStorageRoot + "/WhatsApp/Media/WhatsApp Video/";
    //extensoes para filtro de arquivos
    public static final String[] imageExtensions = new String[]{".jpg", ".jpeg", ".png", ".gif", ".bmp"};
    /**
     * ".3gp" is in both the video and the audio list, so such a file matches both filters.
     */
    public static final String[] videoExtensions = new String[]{".mp4", ".aac", ".3gp"};
    public static final String[] audioExtensions = new String[]{".m4a", ".mp3", ".3gp", ".wav", ".ogg"};
}
