package br.com.belvatra.whatsappmediasafe.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import br.com.belvatra.whatsappmediasafe.R;
import br.com.belvatra.whatsappmediasafe.data.UserDao;
import br.com.belvatra.whatsappmediasafe.data.database.DatabaseHelper;
import br.com.belvatra.whatsappmediasafe.util.FileUtils;

/**
 * Activity responsavel por verificar o acesso e direcionar ao login ou ao cadastro
 *
 */
public class LauncherCheckActivity extends Activity {

	private DatabaseHelper dbHelper;
	private UserDao pinRepository;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Verificando se o cartao SD esta acessivel
		if (FileUtils.isStorageMounted()) {
			dbHelper = new DatabaseHelper(LauncherCheckActivity.this);
			pinRepository = new UserDao(LauncherCheckActivity.this);
			Intent intent;
			
			// Verificando se ja existe um usuario cadastrado
			if(pinRepository.hasUser()) {
		        // Passa para a activity de Login
				intent = new Intent(LauncherCheckActivity.this, LoginActivity.class);
			}
			else
			{
				// Passa para a activity de registro do App
				intent = new Intent(LauncherCheckActivity.this, RegisterPinActivity.class);
			}
			
			dbHelper.close();
			startActivity(intent);
			finish();
		}
		// Caso nao encontre o SDcard
		else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(LauncherCheckActivity.this);
			dialog.setIcon(android.R.drawable.stat_notify_error);
			dialog.setTitle(R.string.error);
			dialog.setMessage(R.string.error_mount_sd_dialog);
			
			// Define o botao
			dialog.setPositiveButton(R.string.botao_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Termina a Activity
					LauncherCheckActivity.this.finish();
				}
			});
			dialog.show();
		}
	}
}
