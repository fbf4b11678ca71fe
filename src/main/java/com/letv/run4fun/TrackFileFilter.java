/*
 * Accepts file names ending in .bs or .track, which covers the .bs.track names from newTrackPath.
 */
package com.letv.run4fun;

import java.io.File;
import java.io.FilenameFilter;

final class TrackFileFilter implements FilenameFilter {
	public final boolean accept(File dir, String fileName) {
		return fileName.endsWith(".bs") || fileName.endsWith(".track");
	}
}
