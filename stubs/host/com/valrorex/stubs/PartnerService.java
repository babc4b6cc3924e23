/*
 * Stand-in for the partner web service, which can't be had here: a small working server on
 * 127.0.0.1 (port 80, where the app's URLs point once stubs/hosts maps their host names to this
 * machine). Its data, merchants and coupons with PIN and state, comes from stubs/partner-data.txt;
 * its state is real: the tokens it issued, which token is logged in as which merchant, and which
 * coupons are redeemed. It answers at the paths of ServiceConstants, in the JSON that the app's
 * threads parse.
 */
package com.valrorex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PartnerService {

	private static final String BASE_URL = "/api/public/v1";
	private static final String TOKEN_NOT_EXIST = "Token does not exist.";
	private static final String NOT_AUTHORIZED = "User not authorized to perform the action.";

	/** email to password and partner id */
	private final Map<String, String[]> merchants = new HashMap<>();
	/** code and PIN, joined by "_", to "valid", "refunded" or "redeemed" */
	private final Map<String, String> coupons = new HashMap<>();
	private final Set<String> tokens = new HashSet<>();
	/** logged-in token to partner id */
	private final Map<String, String> loggedIn = new HashMap<>();
	private final HttpServer server;

	public PartnerService(String dataFile, int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile))) {
			String[] field = line.trim().split("\\s+");
			if (field[0].equals("merchant")) {
				merchants.put(field[1], new String[] { field[2], field[3] });
			} else if (field[0].equals("coupon")) {
				coupons.put(field[1] + "_" + field[2], field[3]);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(BASE_URL, this::handle);
		server.start();
	}

	/** The service with its own data, where the app looks for it. */
	public static PartnerService start() throws IOException {
		return new PartnerService("stubs/partner-data.txt", 80);
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		// the parameters of the query and of the form body
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : ((rawQuery != null ? rawQuery : "") + "&" + form).split("&")) {
			if (!pair.isEmpty()) {
				String[] keyValue = pair.split("=", 2);
				query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		String token = exchange.getRequestHeaders().getFirst("X_USER_TOKEN");
		String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring(BASE_URL.length());
		switch (route) {
		case "POST /tokens":
			String issued = UUID.randomUUID().toString().replace("-", "");
			tokens.add(issued);
			send(exchange, 200, "Token created.", null, "{\"token\":\"" + issued + "\"}");
			break;
		case "PUT /merchants/login":
			String[] merchant = merchants.get(query.get("email"));
			if (!tokens.contains(token)) {
				send(exchange, 401, TOKEN_NOT_EXIST, "tm_1_not_exist", null);
			} else if (loggedIn.containsKey(token)) {
				send(exchange, 401, NOT_AUTHORIZED, "ol_3_not_authorized", null);
			} else if (merchant == null || !merchant[0].equals(query.get("password"))) {
				send(exchange, 401, "Merchant login failed.", null, null);
			} else {
				loggedIn.put(token, merchant[1]);
				send(exchange, 200, "Merchant logged in.", null, "{\"id\":\"" + merchant[1] + "\"}");
			}
			break;
		case "POST /coupons/redemptions":
			String coupon = query.get("code") + "_" + query.get("pin");
			String state = coupons.get(coupon);
			if (!tokens.contains(token)) {
				send(exchange, 401, TOKEN_NOT_EXIST, "tm_1_not_exist", null);
			} else if (!loggedIn.containsKey(token)) {
				send(exchange, 401, NOT_AUTHORIZED, "ol_3_not_authorized", null);
			} else if (state == null) {
				send(exchange, 400, "Coupon does not exist.", "rc_3_coupon_not_exist", null);
			} else if (state.equals("refunded")) {
				send(exchange, 400, "Coupon has been refunded.", "rc_2_coupon_refunded", null);
			} else if (state.equals("redeemed")) {
				send(exchange, 400, "Coupon has already been redeemed.", "rc_1_coupon_already_redeemed", null);
			} else {
				coupons.put(coupon, "redeemed");
				send(exchange, 200, "Coupon redeemed.", null, null);
			}
			break;
		case "PUT /merchants/logout":
			if (!tokens.contains(token)) {
				send(exchange, 401, TOKEN_NOT_EXIST, "tm_1_not_exist", null);
			} else if (loggedIn.remove(token) == null) {
				send(exchange, 401, NOT_AUTHORIZED, "ol_3_not_authorized", null);
			} else {
				send(exchange, 200, "Merchant logged out.", null, null);
			}
			break;
		default:
			send(exchange, 404, "Not found.", null, null);
		}
	}

	/** Answers {"code", "message"}, with "error_codes" and "error_messages" or "object" when given. */
	private static void send(HttpExchange exchange, int status, String message, String errorCode, String object)
			throws IOException {
		String json = "{\"code\":\"" + status + "\",\"message\":\"" + message + "\"";
		if (errorCode != null) {
			json += ",\"error_codes\":[\"" + errorCode + "\"],\"error_messages\":[\"" + message + "\"]";
		}
		if (object != null) {
			json += ",\"object\":" + object;
		}
		byte[] body = (json + "}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
