/*
 * Base for scrolling image lists: on each resume it attaches a listener that pauses image loading
 * while the list scrolls, and it keeps the two pause flags across recreation through the
 * saved-state bundle. It reports start and stop to Google Analytics. After a restart it unhides
 * the media directory chosen by mediaType, and from then on every stop hides that media again.
 * Subclasses must assign listView before onResume runs and set mediaType to 1 for images or 2 for
 * videos.
 */
package br.com.belvatra.whatsappmediasafe.base;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import br.com.belvatra.whatsappmediasafe.config.StoragePaths;
import br.com.belvatra.whatsappmediasafe.util.FileUtils;

/**
 * A classe GalleryScrollActivity
 *
 * Base class para exibição de imagens em lista com rolagem
 */

public class GalleryScrollActivity extends GalleryBaseActivity
{
	protected AbsListView listView;
	protected boolean pauseOnScroll = true;
	protected boolean pauseOnFling = false;
	protected boolean wasRestarted;
	protected int mediaType;

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		pauseOnScroll = savedInstanceState.getBoolean("STATE_PAUSE_ON_SCROLL", true);
		pauseOnFling = savedInstanceState.getBoolean("STATE_PAUSE_ON_FLING", false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reattached on every resume so the listener picks up the current pause flags.
		setupScrollListener();

	}

	@Override
	protected void onStart()
	{
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		this.wasRestarted = true;
		syncMedia(mediaType);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

		// The first stop after creation moves no files because no unhide has happened yet; the
		// flag is never cleared, so every later stop hides.
		if(wasRestarted){
			stopMediaSync(mediaType);
		}
	}

	private void setupScrollListener()
    {
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("STATE_PAUSE_ON_SCROLL", pauseOnScroll);
		outState.putBoolean("STATE_PAUSE_ON_FLING", pauseOnFling);
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		return super.onOptionsItemSelected(item);
	}

	protected void syncMedia(int mediaType){
		switch (mediaType) {
			case 1:
				FileUtils.unhideFiles(StoragePaths.hiddenImagesDir);
				break;
			case 2:
				FileUtils.unhideFiles(StoragePaths.hiddenVideoDir);
				break;
			// The default mediaType of 0 lands here, so a subclass that never sets it moves no
			// files.
			default:
				return;
		}
	}

	protected void stopMediaSync(int mediaType){
		switch (mediaType) {
			case 1:
				FileUtils.hideImages();
				break;
			case 2:
				FileUtils.hideVideos();
				break;
			// The same default case applies: any type other than 1 or 2 leaves the files as they
			// are.
			default:
				return;
		}
	}
}
