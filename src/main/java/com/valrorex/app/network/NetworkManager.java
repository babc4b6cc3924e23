/*
 * A process-wide singleton that holds a list of requests. A request thread registers its request
 * before executing it and unregisters it in its finally block, so the list holds only the requests
 * in flight.
 */
package com.valrorex.app.network;

import org.apache.http.client.methods.HttpUriRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the requests that are running, from register until unRegister.
 */
public class NetworkManager {

	private static NetworkManager instance = null;

	private final List<HttpUriRequest> requests = new ArrayList<HttpUriRequest>();

	/**
	 * Created lazily on the first call; the method is synchronized on the class, so concurrent
	 * first calls share one instance.
	 */
	public static synchronized NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}

	public synchronized void register(HttpUriRequest request) {
		requests.add(request);
	}

	/**
	 * A null request, left when building it failed, is ignored.
	 */
	public synchronized void unRegister(HttpUriRequest request) {
		// List.remove drops only the first equal entry, so a request registered twice stays in the
		// list once.
		requests.remove(request);
	}
}
