// Stand-in for Universal Image Loader's ImageLoader (obfuscated name): hands every call on to the real library.
package com.a.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.a.a.b.f.b;
import com.a.a.b.f.d;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class d_2 {

    private static final d_2 instance = new d_2();

    /** The library's loader that every call goes to. */
    public final ImageLoader loader = ImageLoader.getInstance();

    /** The shared instance. */
    public static d_2 a() {
        return instance;
    }

    /** Sets the loader up. */
    public void a(e_2 configuration) {
        loader.init(configuration.configuration);
    }

    /** Shows the image at uri in the view, telling the listeners how it goes. */
    public void a(String uri, ImageView view, c_2 options, final d listener, final b progress) {
        loader.displayImage(uri, view, options.options, listener == null ? null : new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.a(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.a(imageUri, view, new com.a.a.b.a.b(failReason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.a(imageUri, view, loadedImage);
            }
        }, progress == null ? null : new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                progress.a(imageUri, view, current, total);
            }
        });
    }

    /** Empties the memory cache. */
    public void b() {
        loader.clearMemoryCache();
    }

    /** Empties the disk cache. */
    public void c() {
        loader.clearDiskCache();
    }
}
