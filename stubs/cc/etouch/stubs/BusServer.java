package cc.etouch.stubs;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the replacement server: stands in for the bus servers. It serves the bus city list, each
 * city's offline DB and the online searches by line, by station and from station to station, all
 * from stubs/data: bus_cities.tsv and one bus table a city, bus_CITYID.tsv. A city whose
 * bus_CITYID.db exists (made from its table by bus_db.sh) offers that offline DB.
 */
class BusServer {
	static final String DB_URL = "bus.example/etravel/data/busdb/";

	static void register(Map<String, ReplacementServer.Endpoint> routes) {
		routes.put(DB_URL + "cityList.xml", r -> ReplacementServer.Answer.xml(cityList()));
		try {
			for (String[] c : Data.table("bus_cities.tsv")) {
				final String id = c[2];
				routes.put(DB_URL + "city" + id + ".db", r -> ReplacementServer.Answer.bytes("application/octet-stream",
						Files.readAllBytes(Data.file("bus_" + id + ".db").toPath())));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		routes.put("wap.example:8080/etravel/SearchByLine_new", BusServer::searchLine);
		routes.put("api.example:8080/etravel/SearchByStation_new", BusServer::searchStation);
		routes.put("api.example:8080/etravel/SearchByStationToStation_new", BusServer::searchStationToStation);
	}

	/** testuser > province name > city name cityid content dbpath, dbpath empty without an offline DB */
	static String cityList() throws Exception {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><testuser>");
		String province = null;
		for (String[] c : Data.table("bus_cities.tsv")) {
			if (!c[0].equals(province)) {
				x.append(province == null ? "" : "</province>").append("<province name=\"").append(Data.escape(c[0])).append("\">");
				province = c[0];
			}
			Map<String, List<String>> lines = lines(c[2]);
			Set<String> stations = new LinkedHashSet<String>();
			for (List<String> stops : lines.values()) {
				stations.addAll(stops);
			}
			String db = Data.file("bus_" + c[2] + ".db").exists() ? "http://" + DB_URL + "city" + c[2] + ".db" : "";
			x.append("<city name=\"").append(Data.escape(c[1])).append("\" cityid=\"").append(c[2])
					.append("\" content=\"").append(lines.size()).append("条线路, ").append(stations.size())
					.append("个站点\" dbpath=\"").append(db).append("\"/>");
		}
		return x.append(province == null ? "" : "</province>").append("</testuser>").toString();
	}

	/** the city's lines in table order, each with its stops in order; none for an unknown city */
	static Map<String, List<String>> lines(String cityCode) throws Exception {
		Map<String, List<String>> lines = new LinkedHashMap<String, List<String>>();
		for (String[] c : Data.table("bus_cities.tsv")) {
			if (c[2].equals(cityCode)) {
				for (String[] row : Data.table("bus_" + cityCode + ".tsv")) {
					lines.computeIfAbsent(row[0], k -> new ArrayList<String>()).add(row[2]);
				}
			}
		}
		return lines;
	}

	/** the up direction and the way back; a loop (ending where it starts) runs one way */
	static List<List<String>> directions(List<String> stops) {
		List<List<String>> ways = new ArrayList<List<String>>();
		ways.add(stops);
		if (!stops.get(0).equals(stops.get(stops.size() - 1))) {
			List<String> back = new ArrayList<String>(stops);
			Collections.reverse(back);
			ways.add(back);
		}
		return ways;
	}

	/** "12" is line "12路" */
	static String lineName(String name) {
		name = name.trim();
		return name.matches("[0-9]+") ? name + "路" : name;
	}

	/** testuser > line id note > stations a#b#c, one line element a direction */
	static ReplacementServer.Answer searchLine(ReplacementServer.Request r) throws Exception {
		String name = lineName(r.param("lineName"));
		List<String> stops = lines(r.param("cityCode")).get(name);
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><testuser>");
		if (stops != null) {
			List<List<String>> ways = directions(stops);
			for (List<String> way : ways) {
				String note = ways.size() == 1 ? "环线" : way.get(0) + "开往" + way.get(way.size() - 1);
				x.append("<line id=\"").append(Data.escape(name)).append("\" note=\"").append(Data.escape(note))
						.append("\"><stations>").append(Data.escape(String.join("#", way))).append("</stations></line>");
			}
		}
		return ReplacementServer.Answer.xml(x.append("</testuser>").toString());
	}

	/** testuser > line name, the lines through the station */
	static ReplacementServer.Answer searchStation(ReplacementServer.Request r) throws Exception {
		String station = r.param("station").trim();
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><testuser>");
		for (Map.Entry<String, List<String>> line : lines(r.param("cityCode")).entrySet()) {
			if (line.getValue().contains(station)) {
				x.append("<line name=\"").append(Data.escape(line.getKey())).append("\"/>");
			}
		}
		return ReplacementServer.Answer.xml(x.append("</testuser>").toString());
	}

	/**
	 * testuser > items title content, "##" a line break: the lines through both stations, fewest
	 * stops first; when there is none, the changes from a line through the start to a line through
	 * the end at a station both pass, fewest stops first.
	 */
	static ReplacementServer.Answer searchStationToStation(ReplacementServer.Request r) throws Exception {
		String start = r.param("startStation").trim();
		String end = r.param("endStation").trim();
		Map<String, List<String>> lines = lines(r.param("cityCode"));
		List<Object[]> plans = new ArrayList<Object[]>();
		for (Map.Entry<String, List<String>> line : lines.entrySet()) {
			List<String> stops = line.getValue();
			if (!start.equals(end) && stops.contains(start) && stops.contains(end)) {
				int n = Math.abs(stops.indexOf(start) - stops.indexOf(end));
				plans.add(new Object[] { n, line.getKey() + " 直达",
						"在" + start + "上车,坐" + line.getKey() + "##经" + n + "站,在" + end + "下车" });
			}
		}
		if (plans.isEmpty()) {
			for (Map.Entry<String, List<String>> a : lines.entrySet()) {
				for (Map.Entry<String, List<String>> b : lines.entrySet()) {
					if (a == b || !a.getValue().contains(start) || !b.getValue().contains(end)) {
						continue;
					}
					for (String via : new LinkedHashSet<String>(a.getValue())) {
						if (!via.equals(start) && !via.equals(end) && b.getValue().contains(via)) {
							int n1 = Math.abs(a.getValue().indexOf(start) - a.getValue().indexOf(via));
							int n2 = Math.abs(b.getValue().indexOf(via) - b.getValue().indexOf(end));
							plans.add(new Object[] { n1 + n2, a.getKey() + " 换乘 " + b.getKey(),
									"在" + start + "上车,坐" + a.getKey() + "##经" + n1 + "站,在" + via + "换乘" + b.getKey()
											+ "##经" + n2 + "站,在" + end + "下车" });
						}
					}
				}
			}
		}
		plans.sort((p, q) -> (Integer) p[0] - (Integer) q[0]);
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><testuser>");
		for (Object[] p : plans) {
			x.append("<items title=\"").append(Data.escape((String) p[1])).append("\" content=\"")
					.append(Data.escape((String) p[2])).append("\"/>");
		}
		return ReplacementServer.Answer.xml(x.append("</testuser>").toString());
	}
}
