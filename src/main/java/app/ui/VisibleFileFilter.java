package app.ui;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts regular files whose names do not start with a dot.
 */
final class VisibleFileFilter
    implements FileFilter {

    @Override
    public final boolean accept(File file) {
        String f_name = file.getName();
        // Directories fail isFile, so this never accepts a folder, whatever its name.
        return file.isFile() && !f_name.startsWith(".");
    }
}
