package cc.etouch.stubs;

import java.util.Map;

/**
 * Part of the replacement server: the hotel endpoints.
 */
class HotelServer {
	static void register(Map<String, ReplacementServer.Endpoint> routes) {
	}
}
