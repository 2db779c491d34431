package cc.etouch.stubs;

import java.util.Map;

/**
 * Part of the replacement server: the flight endpoints.
 */
class FlightServer {
	static void register(Map<String, ReplacementServer.Endpoint> routes) {
	}
}
