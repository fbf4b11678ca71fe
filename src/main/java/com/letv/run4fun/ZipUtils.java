/*
 * Zips a folder tree recursively into one archive, copying each regular file through a 4 KB
 * buffer.
 */
package com.letv.run4fun;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {
	// entries are named "<folder name>/<path inside it>", so unzipping recreates the folder
	public static void zipFolder(String dir, String zip) throws Exception {
		File folder = new File(dir);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			// A folder named tracks holding day/a.gpx yields the entry tracks/day/a.gpx; the
			// output stream closes even if adding fails.
			add(out, folder, folder.getName() + "/");
		} finally {
			out.close();
		}
	}

	private static void add(ZipOutputStream out, File dir, String prefix) throws IOException {
		byte[] buffer = new byte[4096];
		for (File f : dir.listFiles()) {
			// Directories get no entries of their own, so empty directories are left out of the
			// archive.
			if (f.isDirectory()) {
				add(out, f, prefix + f.getName() + "/");
				continue;
			}
			out.putNextEntry(new ZipEntry(prefix + f.getName()));
			FileInputStream in = new FileInputStream(f);
			int n;
			while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
			in.close();
			out.closeEntry();
		}
	}
}
