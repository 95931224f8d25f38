/*
 * Base for gallery activities: it shows the gallery options menu and maps its two items to the
 * shared image loader. One item clears the in-memory cache and the other clears the disk cache.
 */
package br.com.belvatra.whatsappmediasafe.base;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import br.com.belvatra.whatsappmediasafe.R;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class GalleryBaseActivity extends Activity
{
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
    {
		getMenuInflater().inflate(R.menu.galeria_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
		boolean result = true;

		switch (item.getItemId())
        {
			case R.id.item_clear_memory_cache:
			{
				imageLoader.clearMemoryCache();
				break;
			}
			case R.id.item_clear_disk_cache:
			{
				imageLoader.clearDiskCache();
				break;
			}
			// Any other item returns false, so the framework can pass it on to other handlers.
			default:
			{
				result = false;
			}
		}

		return result;
	}
}
