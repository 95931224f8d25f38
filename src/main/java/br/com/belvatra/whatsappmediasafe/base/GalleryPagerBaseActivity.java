/*
 * Pager variant of the gallery base activity: it inflates the pager menu and handles only the
 * clear-memory-cache item, leaving the disk cache untouched.
 */
package br.com.belvatra.whatsappmediasafe.base;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import br.com.belvatra.whatsappmediasafe.R;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class GalleryPagerBaseActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.galeria_menu_pager, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case R.id.item_clear_memory_cache: {
				imageLoader.clearMemoryCache();
				break;
			}
			// Unhandled items return false, so they continue on to other handlers.
			default: {
				result = false;
			}
		}

		return result;
	}

}
