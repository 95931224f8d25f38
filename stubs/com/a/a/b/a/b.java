// Stand-in for Universal Image Loader's FailReason (obfuscated name): the library's reason, handed on.
package com.a.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class b extends FailReason {

    public b(FailReason reason) {
        super(reason.getType(), reason.getCause());
    }
}
