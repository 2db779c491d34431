package cc.etouch.stubs;

import java.nio.file.Files;
import java.util.Map;

/**
 * Part of the replacement server: the update endpoints. Stands in for the update server: the
 * offline train DB release of a category (db_releases.tsv), the app's latest release for its
 * update key (app_releases.tsv), and the files these releases name (the DB zip, the APK, the
 * icon and screenshots), all in stubs/data.
 */
class UpdateServer {
	static final String DOWNLOAD = "http://update.example/etravel/download.jsp?file=";

	static void register(Map<String, ReplacementServer.Endpoint> routes) {
		routes.put("update.example/etravel/update.jsp", UpdateServer::dbRelease);
		routes.put("update.example/CDN_API", UpdateServer::appRelease);
		routes.put("update.example/etravel/download.jsp", UpdateServer::download);
	}

	/** The newest row of a table whose column 0 is the key, by the integer in column v. */
	static String[] newest(String table, String key, int v) throws Exception {
		String[] best = null;
		for (String[] r : Data.table(table)) {
			if (r[0].equals(key) && (best == null || Integer.parseInt(r[v]) > Integer.parseInt(best[v]))) {
				best = r;
			}
		}
		return best;
	}

	/** update.jsp?category=: the newest release, as update/UpdateHandler reads it (no whitespace between tags). */
	static ReplacementServer.Answer dbRelease(ReplacementServer.Request q) throws Exception {
		String[] r = newest("db_releases.tsv", q.param("category"), 2);
		if (r == null) {
			return new ReplacementServer.Answer(404, "text/plain", ("no release for " + q.param("category")).getBytes());
		}
		String[] tags = { "category", "type", "version", "name", "description", "resourceURL", "date" };
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><update>");
		for (int i = 0; i < tags.length; i++) {
			String v = i == 5 ? DOWNLOAD + r[i] : r[i];
			sb.append("<").append(tags[i]).append(">").append(Data.escape(v)).append("</").append(tags[i]).append(">");
		}
		return ReplacementServer.Answer.xml(sb.append("</update>").toString());
	}

	/** CDN_API?key=: the latest release for the key, in the tags etouch/update/UpdateSax looks for. */
	static ReplacementServer.Answer appRelease(ReplacementServer.Request q) throws Exception {
		String[] r = newest("app_releases.tsv", q.param("key"), 1);
		if (r == null) {
			return new ReplacementServer.Answer(404, "text/plain", ("no release for " + q.param("key")).getBytes());
		}
		String[] tags = { "vesioncode", "versionname", "appname", "versiondescription", "icon", "image1", "image2", "resoucreurl" };
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<app>\n");
		for (int i = 0; i < tags.length; i++) {
			String v = i >= 4 ? DOWNLOAD + r[i + 1] : r[i + 1];
			sb.append("<").append(tags[i]).append(">").append(Data.escape(v)).append("</").append(tags[i]).append(">\n");
		}
		sb.append("<detail>http://update.example/CDN_API?key=").append(Data.escape(r[0])).append("</detail>\n");
		return ReplacementServer.Answer.xml(sb.append("</app>\n").toString());
	}

	/** download.jsp?file=: a file that a release names, with its length. */
	static ReplacementServer.Answer download(ReplacementServer.Request q) throws Exception {
		String f = q.param("file");
		boolean named = false;
		for (String[] r : Data.table("db_releases.tsv")) {
			named |= r[5].equals(f);
		}
		for (String[] r : Data.table("app_releases.tsv")) {
			for (int i = 5; i <= 8; i++) {
				named |= r[i].equals(f);
			}
		}
		if (!named || !Data.file(f).isFile()) {
			return new ReplacementServer.Answer(404, "text/plain", ("no file " + f).getBytes());
		}
		String type = f.endsWith(".png") ? "image/png" : f.endsWith(".apk") ? "application/vnd.android.package-archive"
				: "application/zip";
		return ReplacementServer.Answer.bytes(type, Files.readAllBytes(Data.file(f).toPath()));
	}
}
