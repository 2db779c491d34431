package cc.etouch.stubs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the replacement server's data tables: tab-separated text files in stubs/data, one row a
 * line, lines starting with # left out.
 */
public class Data {
	public static File file(String name) {
		return new File(System.getProperty("stubs.dir", "stubs"), "data/" + name);
	}

	public static List<String[]> table(String name) throws Exception {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file(name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\t", -1));
			}
		}
		return rows;
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
