package br.com.belvatra.whatsappmediasafe.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import br.com.belvatra.whatsappmediasafe.R;
import br.com.belvatra.whatsappmediasafe.fragment.GalleryHiddenTabFragment;
import br.com.belvatra.whatsappmediasafe.fragment.UmCliqueTabFragment;
import br.com.belvatra.whatsappmediasafe.login.EditPinActivity;
import br.com.belvatra.whatsappmediasafe.login.EditSecretsActivity;
import br.com.belvatra.whatsappmediasafe.util.AppRater;
import br.com.belvatra.whatsappmediasafe.util.FileUtils;
import br.com.belvatra.whatsappmediasafe.util.PermissionUtils;

/**
 * Tela principal com as abas "um clique" e "galeria oculta"
 */
public class MainActivity extends Activity {

	private UmCliqueTabFragment umCliqueTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Obtem a toolbar do layout e seta como action bar
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setActionBar(toolbar);

		// Le o estado da permissao antes das abas serem criadas, pois elas consultam writeGranted
		PermissionUtils.writeGranted = PermissionUtils.hasWriteStoragePermission(this);

		// As abas sao restauradas pelo sistema quando a activity e recriada
		if (savedInstanceState == null) {
			umCliqueTab = new UmCliqueTabFragment();
			getFragmentManager().beginTransaction()
					.add(R.id.tabUmClique, umCliqueTab)
					.add(R.id.tabGaleriaOculta, new GalleryHiddenTabFragment())
					.commit();
		} else {
			umCliqueTab = (UmCliqueTabFragment) getFragmentManager().findFragmentById(R.id.tabUmClique);
		}

		clickTab(findViewById(R.id.tabUmCliqueButton));

		if (PermissionUtils.writeGranted) {
			// Sem as pastas as listagens das galerias voltam nulas
			FileUtils.createDirectories();
			FileUtils.createNoMediaDirs();
		} else {
			PermissionUtils.checkAndRequestWriteStorage(this);
		}

		AppRater.countLaunchAndPrompt(this);
	}

	// Botao de aba: mostra o conteudo da aba tocada, esconde o da outra e desabilita o botao da aba atual
	public void clickTab(View view) {
		boolean umClique = view.getId() == R.id.tabUmCliqueButton;
		findViewById(R.id.tabUmClique).setVisibility(umClique ? View.VISIBLE : View.GONE);
		findViewById(R.id.tabGaleriaOculta).setVisibility(umClique ? View.GONE : View.VISIBLE);
		findViewById(R.id.tabUmCliqueButton).setEnabled(!umClique);
		findViewById(R.id.tabGaleriaOcultaButton).setEnabled(umClique);
	}

	// Resultado do pedido de permissao: cria as pastas e repassa para a aba um clique
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			FileUtils.createDirectories();
			FileUtils.createNoMediaDirs();
		}
		umCliqueTab.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.item_editar_pin:
				startActivity(new Intent(this, EditPinActivity.class));
				return true;
			case R.id.item_editar_pergunta:
				startActivity(new Intent(this, EditSecretsActivity.class));
				return true;
			case R.id.item_restaurar_tudo:
				// Sem permissao as pastas ocultas nao podem ser lidas, entao ela e pedida
				if (PermissionUtils.writeGranted) {
					FileUtils.restoreAllFiles(this);
				} else {
					PermissionUtils.checkAndRequestWriteStorage(this);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
