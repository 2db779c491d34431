package cc.etouch.stubs;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the replacement server: stands in for the flight servers. FlightSearch.jsp lists the
 * flights between two city codes on a date, FlightQuery.jsp the agents selling one flight,
 * FlyMessage.jsp today's status of the flights by number and city names. Computed from
 * stubs/data/flight_airports.tsv, flights.tsv, flight_agents.tsv and flight_status.tsv.
 */
class FlightServer {
	static void register(Map<String, ReplacementServer.Endpoint> routes) {
		routes.put("flights.example:8080/etravel/FlightSearch.jsp", FlightServer::search);
		routes.put("s.travel-data.example:8080/etravel/FlightQuery.jsp", FlightServer::agents);
		routes.put("s.travelhost.example:8080/etravel/FlyMessage.jsp", FlightServer::status);
	}

	/** airport name to its row: airport, cityCode, city, lng, lat */
	static Map<String, String[]> airports() throws Exception {
		Map<String, String[]> m = new HashMap<String, String[]>();
		for (String[] a : Data.table("flight_airports.tsv")) {
			m.put(a[0], a);
		}
		return m;
	}

	static String city(Map<String, String[]> airports, String code) {
		for (String[] a : airports.values()) {
			if (a[1].equals(code)) {
				return a[2];
			}
		}
		return "";
	}

	/** whether flight f goes from one city code to the other on that date */
	static boolean flies(Map<String, String[]> airports, String[] f, String from, String to, LocalDate date) {
		return airports.get(f[3])[1].equals(from) && airports.get(f[4])[1].equals(to)
				&& f[9].indexOf('0' + date.getDayOfWeek().getValue()) >= 0;
	}

	/** "7.5折" for 850 of 1130, "全价" at the full fare */
	static String off(int price, int fare) {
		int n = Math.round(price * 100f / fare);
		return n >= 100 ? "全价" : (n % 10 == 0 ? String.valueOf(n / 10) : String.valueOf(n / 10.0)) + "折";
	}

	static String attr(String name, String value) {
		return " " + name + "=\"" + Data.escape(value) + "\"";
	}

	static ReplacementServer.Answer search(ReplacementServer.Request r) throws Exception {
		Map<String, String[]> airports = airports();
		String from = r.param("from"), to = r.param("to");
		LocalDate date = LocalDate.parse(r.param("date"));
		StringBuilder x = new StringBuilder("<sampleuser><flight_date" + attr("v", date.toString()) + "/>");
		x.append("<from" + attr("n", city(airports, from)) + "/><to" + attr("n", city(airports, to)) + "/>");
		for (String[] f : Data.table("flights.tsv")) {
			if (!flies(airports, f, from, to, date)) {
				continue;
			}
			String[] dp = airports.get(f[3]), ap = airports.get(f[4]);
			int fare = Integer.parseInt(f[7]), price = Integer.parseInt(f[8]);
			x.append("<flight" + attr("num", f[0]) + attr("com", f[1]) + attr("plane", "机型：" + f[2])
					+ attr("dp", f[3]) + attr("ap", f[4]) + attr("dlocal", dp[3] + "#" + dp[4])
					+ attr("alocal", ap[3] + "#" + ap[4]) + attr("d", f[5]) + attr("a", f[6])
					+ attr("p", "￥" + price) + attr("off", off(price, fare)) + "/>");
		}
		return ReplacementServer.Answer.xml(x.append("</sampleuser>").toString());
	}

	static ReplacementServer.Answer agents(ReplacementServer.Request r) throws Exception {
		Map<String, String[]> airports = airports();
		LocalDate date = LocalDate.parse(r.param("date"));
		StringBuilder x = new StringBuilder("<sampleuser>");
		for (String[] f : Data.table("flights.tsv")) {
			if (!f[0].equals(r.param("fnum")) || !flies(airports, f, r.param("from"), r.param("to"), date)) {
				continue;
			}
			int fare = Integer.parseInt(f[7]), price = Integer.parseInt(f[8]);
			for (String[] a : Data.table("flight_agents.tsv")) {
				if (a[3].equals("*") || ("," + a[3] + ",").contains("," + f[0].substring(0, 2) + ",")) {
					int p = price + Integer.parseInt(a[6]);
					x.append("<t" + attr("src", a[0]) + attr("tel", a[1]) + attr("flag", a[2]) + "><price"
							+ attr("v1", "￥" + p) + attr("v2", off(p, fare)) + "/><carbin" + attr("level", a[4])
							+ attr("des", a[5]) + "/></t>");
				}
			}
		}
		return ReplacementServer.Answer.xml(x.append("</sampleuser>").toString());
	}

	static ReplacementServer.Answer status(ReplacementServer.Request r) throws Exception {
		Map<String, String[]> airports = airports();
		Map<String, String[]> flights = new HashMap<String, String[]>();
		for (String[] f : Data.table("flights.tsv")) {
			flights.put(f[0], f);
		}
		String num = r.param("flyid").trim();
		StringBuilder x = new StringBuilder("<flys>");
		for (String[] s : Data.table("flight_status.tsv")) {
			String[] f = flights.get(s[0]);
			String start = airports.get(f[3])[2], end = airports.get(f[4])[2];
			if ((num.isEmpty() || num.equalsIgnoreCase(s[0])) && start.equals(r.param("start").trim())
					&& end.equals(r.param("end").trim())) {
				x.append("<fly><flyid>" + s[0] + "</flyid><startplace>" + start + "</startplace><endplace>" + end
						+ "</endplace><planstarttime>" + f[5] + "</planstarttime><planendtime>" + f[6]
						+ "</planendtime><realstarttime>" + s[1] + "</realstarttime><realendtime>" + s[2]
						+ "</realendtime><tower>" + s[3] + "</tower><status>" + s[4] + "</status></fly>");
			}
		}
		return ReplacementServer.Answer.xml(x.append("</flys>").toString());
	}
}
