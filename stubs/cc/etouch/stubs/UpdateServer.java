package cc.etouch.stubs;

import java.util.Map;

/**
 * Part of the replacement server: the update endpoints.
 */
class UpdateServer {
	static void register(Map<String, ReplacementServer.Endpoint> routes) {
	}
}
