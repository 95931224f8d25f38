/*
 * Shows a modal alert telling the user that external storage is not mounted, with a single OK
 * button.
 */
package br.com.belvatra.whatsappmediasafe.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import br.com.belvatra.whatsappmediasafe.R;

public class ErrorDialog
{
    public static void showSdMountError(final Context context)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setIcon(android.R.drawable.stat_notify_error);
        alertDialog.setTitle(R.string.error);
        alertDialog.setMessage(R.string.error_mount_sd_dialog);
        alertDialog.setPositiveButton(R.string.botao_ok,
                new DialogInterface.OnClickListener()
                {
                    // The listener does nothing; AlertDialog closes itself when one of its buttons
                    // is clicked.
                    public void onClick(DialogInterface dialog, int which)
                    {
                        return;
                    }
                });

        alertDialog.show();
    }
}
