package cc.etouch.stubs;

import java.util.Map;

/**
 * Part of the replacement server: the train endpoints.
 */
class TrainServer {
	static void register(Map<String, ReplacementServer.Endpoint> routes) {
	}
}
