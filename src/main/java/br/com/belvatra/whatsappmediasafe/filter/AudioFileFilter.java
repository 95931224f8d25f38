/*
 * Accepts a file when its name contains any audio extension anywhere, not only at the end, so
 * "a.mp3.bak" passes; the directory argument is ignored.
 */
package br.com.belvatra.whatsappmediasafe.filter;

import java.io.File;
import java.io.FilenameFilter;

import br.com.belvatra.whatsappmediasafe.config.StoragePaths;

/**
 *
 * Filter class to get only files with audio extensions
 */
public class AudioFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        for (String audioExt : StoragePaths.audioExtensions) {
            if (name.contains(audioExt)) {
                return true;
            }
        }

        return false;
    }
}
