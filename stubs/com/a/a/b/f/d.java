// Stand-in for Universal Image Loader's SimpleImageLoadingListener (obfuscated name): d_2 calls it from the library's events.
package com.a.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.a.a.b.a.b;

public class d {

    /** Loading started. */
    public void a(String imageUri, View view) {
    }

    /** Loading failed. */
    public void a(String imageUri, View view, b failReason) {
    }

    /** Loading done. */
    public void a(String imageUri, View view, Bitmap loadedImage) {
    }
}
