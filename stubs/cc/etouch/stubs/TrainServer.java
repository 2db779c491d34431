package cc.etouch.stubs;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the replacement server: the train endpoints. Stands in for the remaining-ticket server
 * (LeftTicketQuery.jsp), answering from trains.tsv (the same trains as the offline DB asset) and
 * seats.tsv.
 */
class TrainServer {
	/** seat elements, in the column order of seats.tsv */
	static final String[] SEATS = { "yingzuo", "ruanzuo", "yingwo", "ruanwo", "yidengzuo", "erdengzuo",
			"tedengzuo", "gaojiruanzuo", "wuzuo" };
	/** the kinds of stationType 2, 3, ... (the entries after "all" in the app's yupiao_type) */
	static final String[] KINDS = { "高速", "动车组", "城际", "直达特快", "特快", "快速", "普快" };

	static void register(Map<String, ReplacementServer.Endpoint> routes) {
		routes.put("wap.example:8080/etravel/LeftTicketQuery.jsp", TrainServer::leftTickets);
	}

	/**
	 * The trains that stop at a station starting with startStation and later at one starting with
	 * endStation, of the trainCode and the kind asked; none for a day more than 10 days ahead.
	 */
	static ReplacementServer.Answer leftTickets(ReplacementServer.Request r) throws Exception {
		LocalDate day = LocalDate.of(Integer.parseInt(r.param("year")), Integer.parseInt(r.param("month")),
				Integer.parseInt(r.param("day")));
		long ahead = ChronoUnit.DAYS.between(LocalDate.now(), day);
		String type = r.param("stationType");
		String kind = type.isEmpty() || type.equals("1") ? null : KINDS[Integer.parseInt(type) - 2];
		Map<String, List<String[]>> lines = new LinkedHashMap<String, List<String[]>>();
		for (String[] stop : Data.table("trains.tsv")) {
			lines.computeIfAbsent(stop[0], k -> new ArrayList<String[]>()).add(stop);
		}
		Map<String, String[]> seats = new LinkedHashMap<String, String[]>();
		for (String[] row : Data.table("seats.tsv")) {
			seats.put(row[0], row);
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<trains>\n");
		for (List<String[]> stops : lines.values()) {
			String[] first = stops.get(0);
			if (ahead > 10 || kind != null && !kind.equals(first[1])
					|| !r.param("trainCode").isEmpty() && !r.param("trainCode").equalsIgnoreCase(first[0])) {
				continue;
			}
			int from = -1, to = -1;
			for (int i = 0; i < stops.size() && to < 0; i++) {
				String station = stops.get(i)[3];
				if (from < 0 && station.startsWith(r.param("startStation"))) {
					from = i;
				} else if (from >= 0 && station.startsWith(r.param("endStation"))) {
					to = i;
				}
			}
			if (to < 0) {
				continue;
			}
			// running minutes from the departure to the arrival, over midnight too
			int used = 0;
			for (int i = from + 1; i <= to; i++) {
				used += (minutes(stops.get(i)[5]) - minutes(stops.get(i - 1)[6]) + 1440) % 1440;
				used += i < to ? (minutes(stops.get(i)[6]) - minutes(stops.get(i)[5]) + 1440) % 1440 : 0;
			}
			String[] fromStop = stops.get(from), toStop = stops.get(to);
			double share = (Double.parseDouble(toStop[7]) - Double.parseDouble(fromStop[7]))
					/ Double.parseDouble(stops.get(stops.size() - 1)[7]);
			xml.append("<train><trainCode>").append(Data.escape(first[0])).append("</trainCode><trainType>")
					.append(Data.escape(first[1])).append("</trainType><startStation>").append(Data.escape(fromStop[3]))
					.append("</startStation><endStation>").append(Data.escape(toStop[3])).append("</endStation><startTime>")
					.append(fromStop[6]).append("</startTime><endTime>").append(toStop[5]).append("</endTime><usedTime>")
					.append(String.format(Locale.ROOT, "%02d:%02d", used / 60, used % 60)).append("</usedTime>");
			String[] row = seats.get(first[0]);
			for (int s = 0; s < SEATS.length; s++) {
				String cell = row == null ? "--" : row[s + 1];
				String count = cell, price = "";
				if (!cell.equals("--")) {
					count = cell.substring(0, cell.indexOf('/'));
					price = String.format(Locale.ROOT, "%.1f",
							Math.round(Double.parseDouble(cell.substring(cell.indexOf('/') + 1)) * share * 2) / 2.0);
				}
				xml.append('<').append(SEATS[s]).append(" p=\"").append(price).append("\">").append(count)
						.append("</").append(SEATS[s]).append('>');
			}
			xml.append("</train>\n");
		}
		return ReplacementServer.Answer.xml(xml.append("</trains>\n").toString());
	}

	static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}
}
