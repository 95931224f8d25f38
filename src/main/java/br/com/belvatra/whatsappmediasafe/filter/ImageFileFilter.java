/*
 * Accepts names containing any image extension anywhere in the name, so "x.png.tupihide" also
 * matches; the directory argument is ignored.
 */
package br.com.belvatra.whatsappmediasafe.filter;

import java.io.File;
import java.io.FilenameFilter;

import br.com.belvatra.whatsappmediasafe.config.StoragePaths;

/**
 *
 * Filter class to get only files with image extensions
 */
public class ImageFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        for (String imgExt : StoragePaths.imageExtensions) {
            if (name.contains(imgExt)) {
                return true;
            }
        }

        return false;
    }
}
