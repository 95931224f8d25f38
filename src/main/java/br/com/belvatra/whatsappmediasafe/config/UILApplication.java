/*
 * Application entry that configures the shared image loader once at process start and hands out
 * Google Analytics trackers on demand. getTracker builds each tracker on its first request and
 * caches it in a map keyed by the Tracker enum, so repeated calls return the same instance.
 */
package br.com.belvatra.whatsappmediasafe.config;

import android.app.Application;
import android.content.Context;

import br.com.belvatra.whatsappmediasafe.R;
import br.com.belvatra.whatsappmediasafe.util.FileUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.HashMap;

/**
 * A classe UILApplication
 *
 * Classe principal da aplicação
 */

public class UILApplication extends Application {
	/**
	 * Only read and written inside the synchronized getTracker, which guards it with that method's
	 * lock.
	 */
	HashMap<Tracker, com.google.android.gms.analytics.Tracker> trackers = new HashMap<>();

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader(getApplicationContext());
	}

	public enum Tracker {
		// Tracker do aplicativo
		APP_TRACKER,

		// Tracker global
		GLOBAL_TRACKER,

		// Tracker de e-commerce
		ECOMMERCE_TRACKER,
	}

	synchronized public com.google.android.gms.analytics.Tracker getTracker(Tracker trackerId) {
		if (!trackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			com.google.android.gms.analytics.Tracker t;
			if (trackerId == Tracker.APP_TRACKER) {
				t = analytics.newTracker(R.xml.app_tracker);
			}else if (trackerId == Tracker.GLOBAL_TRACKER) {
				t = analytics.newTracker("UA-00000000-0");
			} else {
				t = analytics.newTracker(R.xml.ecommerce_tracker);
			}
			trackers.put(trackerId, t);

		}
		return trackers.get(trackerId);
	}

	public static void initImageLoader(Context context) {
		// The false argument asks for the app's internal cache directory rather than external
		// storage.
		String cacheDir = StorageUtils.getCacheDirectory(context, false).getAbsolutePath();

        // LIFO processing loads the most recently requested images first, such as rows just
        // scrolled into view. Denying multiple sizes keeps one decoded size per image in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);

		// The absolute path has no trailing slash, so one is added to match the slash-terminated
		// paths in StoragePaths.
		FileUtils.createNoMediaFile(cacheDir + "/");
	}

}
