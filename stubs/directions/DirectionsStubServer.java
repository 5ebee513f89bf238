// Stand-in for the directions web service: a small HTTP server on 127.0.0.1 that answers
// ?origin=lat,lng&destination=lat,lng&mode=... with a straight route from origin to destination,
// in STEPS equal steps, in the JSON shape of a directions answer (routes, legs, steps).
// Run it by itself with the port as argument: java -cp target/classes directions.DirectionsStubServer 8090
package directions;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DirectionsStubServer {
	private static final int STEPS = 4;

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("Directions stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// No key is checked, while the real service refuses requests without one.
				byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	static String answer(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		double[] from = point(params.get("origin"));
		double[] to = point(params.get("destination"));
		if (from == null || to == null) {
			// Place names and addresses also end here, while the real service geocodes them.
			return "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
		}
		String mode = params.containsKey("mode") ? params.get("mode").toUpperCase(Locale.US) : "DRIVING";
		StringBuilder steps = new StringBuilder();
		for (int i = 0; i < STEPS; i++) {
			// Steps carry no distance, duration, polyline or instructions, which real steps have.
			steps.append(i == 0 ? "" : ",").append("{\"travel_mode\":\"").append(mode).append("\",")
					.append("\"start_location\":").append(location(from, to, i)).append(',')
					.append("\"end_location\":").append(location(from, to, i + 1)).append('}');
		}
		// The route has no overview_polyline or bounds, which real routes carry.
		return "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"start_location\":" + location(from, to, 0)
				+ ",\"end_location\":" + location(from, to, STEPS) + ",\"steps\":[" + steps + "]}]}]}";
	}

	/** "lat,lng" as two numbers, or null when it is not that. */
	private static double[] point(String text) {
		try {
			String[] parts = text.split(",");
			return new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
		} catch (RuntimeException ex) {
			return null;
		}
	}

	/** The point i steps of STEPS along the straight line from one point to the other. */
	private static String location(double[] from, double[] to, int i) {
		double f = (double) i / STEPS;
		return String.format(Locale.US, "{\"lat\":%.7f,\"lng\":%.7f}",
				from[0] + (to[0] - from[0]) * f, from[1] + (to[1] - from[1]) * f);
	}
}
