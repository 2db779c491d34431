package cc.etouch.stubs;

import java.util.Map;

/**
 * Part of the replacement server: the bus endpoints.
 */
class BusServer {
	static void register(Map<String, ReplacementServer.Endpoint> routes) {
	}
}
