package br.com.belvatra.whatsappmediasafe.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import br.com.belvatra.whatsappmediasafe.R;

/**
 * Helpers for the WRITE_EXTERNAL_STORAGE runtime permission.
 */
public class PermissionUtils
{
    public static boolean writeGranted;

    /**
     * Verifica se tem permissão para gravar no cartão SD.
     */
    public static boolean hasWriteStoragePermission(Activity activity)
    {
     return activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Exibe um dialog com uma explicação para o porque precisa ter permissão de gravar os arquivos no cartão SD.
     */
    public static void showPermissionExplanation(final Activity activity)
    {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_permission_write_title)
                .setMessage(R.string.dialog_permission_write_message)
                .setNeutralButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestWriteStorage(activity);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Solicita a permissão de escrita no cartão SD, exibindo antes uma explicação quando necessário.
     */
    public static void checkAndRequestWriteStorage(Activity activity)
    {
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The rationale flag is true after an earlier denial without "don't ask again". In that
        // case the explanation comes first, and its button sends the request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
        {
            showPermissionExplanation(activity);
        } else
        {
            requestWriteStorage(activity);
        }
    }

    /**
     * Solicita permissão de escrita para armazenar os arquivos no cartão SD.
     */
    public static void requestWriteStorage(Activity activity)
    {
        // Request code 0 is what the activity's onRequestPermissionsResult receives for this
        // request.
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 0);
    }
}
