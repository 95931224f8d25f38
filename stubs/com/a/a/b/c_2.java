// Stand-in for Universal Image Loader's DisplayImageOptions (obfuscated name): hands on to the real library.
package com.a.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 {

    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    /** The display options builder. */
    public static class a {

        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** Image while loading. */
        public a a(int drawable) {
            builder.showImageOnLoading(drawable);
            return this;
        }

        /** Image for an empty uri. */
        public a b(int drawable) {
            builder.showImageForEmptyUri(drawable);
            return this;
        }

        /** Image on failure. */
        public a c(int drawable) {
            builder.showImageOnFail(drawable);
            return this;
        }

        /** Cache in memory. */
        public a b(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        /** Cache on disk. */
        public a c(boolean cache) {
            builder.cacheOnDisk(cache);
            return this;
        }

        /** Consider EXIF. */
        public a d(boolean consider) {
            builder.considerExifParams(consider);
            return this;
        }

        public a a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public c_2 a() {
            return new c_2(builder.build());
        }
    }
}
