/*
 * Accepts only directories, skipping hidden ones whose names start with a dot.
 */
package app.ui;

import java.io.File;
import java.io.FileFilter;

final class DirectoryFilter implements FileFilter {
	@Override
	public final boolean accept(File f) {
		String fname = f.getName();
		return f.isDirectory()  && !fname.startsWith(".");
	}
}
