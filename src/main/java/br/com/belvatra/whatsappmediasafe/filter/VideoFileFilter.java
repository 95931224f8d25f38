/*
 * Accepts names containing any video extension anywhere; since ".3gp" is also an audio extension,
 * a .3gp file passes both this filter and the audio one.
 */
package br.com.belvatra.whatsappmediasafe.filter;

import java.io.File;
import java.io.FilenameFilter;

import br.com.belvatra.whatsappmediasafe.config.StoragePaths;

/**
 *
 * Filter class to get only files with video extensions
 */
public class VideoFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        for (String videoExt : StoragePaths.videoExtensions) {
            if (name.contains(videoExt)) {
                return true;
            }
        }

        return false;
    }
}
