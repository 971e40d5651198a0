package app.ui;

import java.io.File;
import java.io.FileFilter;

/**
 *
 * A {@link FileFilter} that only detects visible directories.
 *
 */
final class VisibleDirectoryFilter implements FileFilter {

    /**
     * Tests whether or not the specified abstract pathname should be
     * included in a pathname list.
     *
     * @param pathname The abstract pathname to be tested
     * @return  {@code true} if and only if {@code pathname}
     *     should be included
     */
    @Override
    public final boolean accept(File pathname) {
        final String name = pathname.getName();
        // Hidden means the name starts with a dot. Files are rejected whatever their name.
        return pathname.isDirectory() && !name.startsWith(".");
    }

}
