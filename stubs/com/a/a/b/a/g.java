// Stand-in for Universal Image Loader's QueueProcessingType (obfuscated name); e_2 hands it on by name.
package com.a.a.b.a;

public enum g {
    LIFO
}
