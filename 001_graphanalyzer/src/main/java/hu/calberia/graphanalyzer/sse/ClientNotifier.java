/*
 * Keeps one server-sent-event emitter per client id and pushes JSON notifications to it. addClient
 * must run for a user first, or sendNotification does nothing for that user.
 */
package hu.calberia.graphanalyzer.sse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Component
public class ClientNotifier {

	private final Map<String, SseEmitter> clients = new HashMap<>();

	public ClientNotifier() { }

	/**
	 * A second call with the same id replaces the earlier emitter in the map.
	 */
	SseEmitter addClient(final String clientId) {
		SseEmitter sseEmitter = new SseEmitter();
		clients.put(clientId, sseEmitter);
		return sseEmitter;
	}

	public void sendNotification(final String userId, final Long userGraphId, final ClientNotification notification) {
		SseEmitter client = clients.get(userId);
		if (client != null) {
			try {
				// The graph id becomes the SSE event id, and the notification object is serialized
				// as JSON.
				SseEmitter.SseEventBuilder data = SseEmitter.event()
				                                            .id(userGraphId.toString())
				                                            .data(notification, MediaType.APPLICATION_JSON);
				client.send(data);
			} catch (IOException ignore) {
				// A failed send removes the user's entry, so later notifications are skipped until
				// the client subscribes again.
				clients.remove(userId);
			}
		}
	}
}
