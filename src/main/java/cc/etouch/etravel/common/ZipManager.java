/*
 * Unpacks a zip stream under the SD card path, keeping each entry's relative path, and can be
 * stopped between reads through a static flag; checkFileExists tells whether the train DB is
 * already in place. After a stop the flag stays false until setjieyaflag(true) is called again, so
 * a later unpack writes nothing.
 */
package cc.etouch.etravel.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 列车离线数据库的解压
 */
public class ZipManager {
	/**
	 * 解压标志, 为false时停止解压
	 */
	private static boolean jieyaflag = true;

	public static void setjieyaflag(boolean flag) {
		jieyaflag = flag;
	}

	public static boolean getjieyaflag() {
		return jieyaflag;
	}

	public static boolean checkFileExists() {
		return new File(GloableData.trainDbDir).exists();
	}

	/**
	 * 解压到SD卡
	 */
	public static void extnativeZipFileList(InputStream in) throws IOException {
		ZipInputStream zin = new ZipInputStream(in);
		ZipEntry entry;
		int count = 0;
		byte[] buffer = new byte[8192];
		while ((entry = zin.getNextEntry()) != null && jieyaflag) {
			File f = new File(GloableData.sdcardpath, entry.getName());
			if (entry.isDirectory()) {
				f.mkdirs();
				continue;
			}
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			int n;
			while (jieyaflag && (n = zin.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			count++;
		}
		zin.close();
		// An archive with no file entries throws, but a stopped unpack that wrote no file does
		// not.
		if (count == 0 && jieyaflag) {
			throw new IOException("zip file is empty or damaged");
		}
	}
}
