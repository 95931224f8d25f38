// Stand-in for Universal Image Loader's PauseOnScrollListener (obfuscated name): the library's own.
package com.a.a.b.f;

import com.a.a.b.d_2;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class c extends PauseOnScrollListener {

    public c(d_2 imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        super(imageLoader.loader, pauseOnScroll, pauseOnFling);
    }
}
