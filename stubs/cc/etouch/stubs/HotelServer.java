package cc.etouch.stubs;

import cc.etouch.stubs.ReplacementServer.Answer;
import cc.etouch.stubs.ReplacementServer.Request;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement server: stands in for the hotel API the app calls (search, hotel details, rooms,
 * booking and the hotel pictures). Answers come from stubs/data/hotels.tsv, hotel_rooms.tsv,
 * hotel_pictures.tsv and hotel_cities.tsv; bookings are kept for the server's run and lower the rooms left.
 */
class HotelServer {
	static final String HOST = "un.zhuna.cn";
	static final String PICTURES = "http://" + HOST + "/hotelpic/";
	static final int PAGE_SIZE = 5;
	static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

	/** the bookings taken: rid, first night, night after the last, rooms */
	private final List<Object[]> bookings = new ArrayList<Object[]>();

	static void register(Map<String, ReplacementServer.Endpoint> routes) {
		HotelServer s = new HotelServer();
		routes.put(HOST + "/api/utf-8/search.asp", s::search);
		routes.put(HOST + "/api/utf-8/hotelinfo.asp", s::hotelinfo);
		routes.put(HOST + "/api/utf-8/room.asp", s::rooms);
		routes.put(HOST + "/api/utf-8/book.asp", s::book);
		try {
			for (String[] p : Data.table("hotel_pictures.tsv")) {
				routes.put(HOST + "/hotelpic/" + p[1],
						r -> Answer.bytes("image/png", Files.readAllBytes(Data.file("hotel_picture.png").toPath())));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String[] hotel(String id) throws Exception {
		for (String[] h : Data.table("hotels.tsv")) {
			if (h[0].equals(id)) {
				return h;
			}
		}
		return null;
	}

	static List<String[]> rooms(String hotelId) throws Exception {
		List<String[]> rooms = new ArrayList<String[]>();
		for (String[] r : Data.table("hotel_rooms.tsv")) {
			if (r[0].equals(hotelId)) {
				rooms.add(r);
			}
		}
		return rooms;
	}

	static List<String> pictures(String hotelId, int column) throws Exception {
		List<String> pictures = new ArrayList<String>();
		for (String[] p : Data.table("hotel_pictures.tsv")) {
			if (p[0].equals(hotelId)) {
				pictures.add(column == 1 ? PICTURES + p[1] : p[column]);
			}
		}
		return pictures;
	}

	/** the lowest price a night of the hotel's rooms */
	static int lowest(String hotelId) throws Exception {
		int lowest = Integer.MAX_VALUE;
		for (String[] r : rooms(hotelId)) {
			lowest = Math.min(lowest, Integer.parseInt(r[7]));
		}
		return lowest;
	}

	/** the hotel's lowest price, or 0 when none of its rooms is ever free */
	static int mjiage(String hotelId) throws Exception {
		for (String[] r : rooms(hotelId)) {
			if (Integer.parseInt(r[8]) > 0) {
				return lowest(hotelId);
			}
		}
		return 0;
	}

	static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	static LocalDate date(String s) {
		try {
			return LocalDate.parse(s.trim());
		} catch (Exception e) {
			return null;
		}
	}

	Answer search(Request q) throws Exception {
		int rank = number(q.param("rank"), 0);
		int maxprice = number(q.param("maxprice"), Integer.MAX_VALUE);
		List<String[]> found = new ArrayList<String[]>();
		for (String[] h : Data.table("hotels.tsv")) {
			if (h[1].equals(q.param("cityid")) && (rank == 0 || number(h[3], 0) == rank)
					&& lowest(h[0]) <= maxprice && h[2].contains(q.param("hn")) && h[4].contains(q.param("key"))) {
				found.add(h);
			}
		}
		Comparator<String[]> byPrice = Comparator.comparingInt(h -> {
			try {
				return lowest(h[0]);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		switch (number(q.param("Px"), 1)) {
		case 2: found.sort(byPrice); break;
		case 3: found.sort(byPrice.reversed()); break;
		case 4: found.sort(Comparator.comparingInt((String[] h) -> number(h[3], 0)).reversed()); break;
		}
		int page = Math.max(1, number(q.param("pg"), 1));
		StringBuilder x = new StringBuilder(HEAD + "<list totalput=\"" + found.size() + "\" PageSize=\"" + PAGE_SIZE
				+ "\" page=\"" + page + "\">");
		for (String[] h : found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE))) {
			List<String> pictures = pictures(h[0], 1);
			x.append("<hotel ID=\"" + h[0] + "\" Name=\"" + Data.escape(h[2]) + "\" xingji=\"" + h[3] + "\" mjiage=\""
					+ mjiage(h[0]) + "\"><Address v=\"" + Data.escape(h[4]) + "\"/><cityinfo cityid=\"" + h[1]
					+ "\"/><JuLi v=\"" + Data.escape(h[6]) + "\" vname=\"" + Data.escape(h[5]) + "\"/><Picture v=\""
					+ (pictures.isEmpty() ? "" : pictures.get(0)) + "\"/></hotel>");
		}
		return Answer.xml(x.append("</list>").toString());
	}

	Answer hotelinfo(Request q) throws Exception {
		String[] h = hotel(q.param("hid"));
		if (h == null) {
			return new Answer(404, "text/plain", "no such hotel".getBytes());
		}
		String city = "";
		for (String[] c : Data.table("hotel_cities.tsv")) {
			if (c[2].equals(h[1])) {
				city = c[1];
			}
		}
		String[] texts = { "Content", "Yulejianshen", "Traffic", "Service", "Canyin", "Card" };
		StringBuilder x = new StringBuilder(HEAD + "<hotelinfo ID=\"" + h[0] + "\" HotelName=\"" + Data.escape(h[2])
				+ "\" cityid=\"" + h[1] + "\" cityname=\"" + Data.escape(city) + "\" xingji=\"" + h[3] + "\"><Address v=\""
				+ Data.escape(h[4]) + "\"/><mapbz x=\"" + h[7] + "\" y=\"" + h[8] + "\"/><Picture hpicmin=\""
				+ String.join(",", pictures(h[0], 1)) + "\" hpictxt=\"" + Data.escape(String.join(",", pictures(h[0], 2)))
				+ "\"/>");
		for (int i = 0; i < texts.length; i++) {
			x.append("<" + texts[i] + ">" + Data.escape(h[9 + i]) + "</" + texts[i] + ">");
		}
		return Answer.xml(x.append("</hotelinfo>").toString());
	}

	/** how many of the room are left on every night from tm1 up to tm2 */
	synchronized int left(String[] room, LocalDate tm1, LocalDate tm2) {
		int left = Integer.MAX_VALUE;
		for (LocalDate night = tm1; night.isBefore(tm2); night = night.plusDays(1)) {
			int n = Integer.parseInt(room[8]);
			for (Object[] b : bookings) {
				if (b[0].equals(room[1]) && !night.isBefore((LocalDate) b[1]) && night.isBefore((LocalDate) b[2])) {
					n -= (Integer) b[3];
				}
			}
			left = Math.min(left, n);
		}
		return left;
	}

	Answer rooms(Request q) throws Exception {
		LocalDate tm1 = date(q.param("tm1")), tm2 = date(q.param("tm2"));
		if (hotel(q.param("hid")) == null || tm1 == null || tm2 == null || !tm1.isBefore(tm2)) {
			return new Answer(400, "text/plain", "no such hotel or stay".getBytes());
		}
		StringBuilder x = new StringBuilder(HEAD + "<rooms hid=\"" + q.param("hid") + "\">");
		for (String[] r : rooms(q.param("hid"))) {
			List<String> prices = new ArrayList<String>();
			for (LocalDate night = tm1; night.isBefore(tm2); night = night.plusDays(1)) {
				prices.add(r[7]);
			}
			x.append("<room rid=\"" + r[1] + "\" title=\"" + Data.escape(r[2]) + "\" Menshi=\"" + r[3] + "\" zaocan=\""
					+ Data.escape(r[4]) + "\" adsl=\"" + Data.escape(r[5]) + "\" Bed=\"" + Data.escape(r[6]) + "\">"
					+ (left(r, tm1, tm2) < 1 ? "满房" : String.join(",", prices)) + "</room>");
		}
		return Answer.xml(x.append("</rooms>").toString());
	}

	synchronized Answer book(Request q) throws Exception {
		String[] room = null;
		for (String[] r : Data.table("hotel_rooms.tsv")) {
			if (r[1].equals(q.param("rid"))) {
				room = r;
			}
		}
		LocalDate tm1 = date(q.param("tm1")), tm2 = date(q.param("tm2"));
		int rm = number(q.param("rm"), 0);
		String error = room == null ? "没有这个房型"
				: q.param("guest").trim().isEmpty() || q.param("mobile").trim().isEmpty() ? "请填写入住人和手机"
				: tm1 == null || tm2 == null || !tm1.isBefore(tm2) ? "入住和离店日期有误"
				: rm < 1 ? "房间数有误"
				: left(room, tm1, tm2) < rm ? "所选日期剩余房间不足" : null;
		if (error != null) {
			return Answer.xml(HEAD + "<error>" + error + "</error>");
		}
		bookings.add(new Object[] { room[1], tm1, tm2, rm });
		return Answer.xml(HEAD + "<order agentId=\"ZN" + (100000 + bookings.size()) + "\" xinghao=\""
				+ Data.escape(room[2]) + "\" tm1=\"" + tm1 + "\" tm2=\"" + tm2 + "\" rm=\"" + rm + "\"/>");
	}
}
