package br.com.belvatra.whatsappmediasafe.filter;

import java.io.File;
import java.io.FilenameFilter;

/**
 *
 * Filter class to get only files with our custom hidden extension
 */
public class HiddenFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        // This is a substring match, so the marker can appear anywhere in the name.
        return name.contains(".tupihide");
    }
}
