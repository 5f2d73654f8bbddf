/*
 * Holds one server-sent-event emitter per client id in a concurrent map. It sends JSON
 * notifications to a user's current emitter and tags each event with the graph id. A user with no
 * registered emitter gets nothing.
 */
package hu.calberia.graphanalyzer.sse.rewrite;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Component
public class ClientNotifierRewrite {

	private final Map<String, SseEmitter> clients = new ConcurrentHashMap<>();

	public ClientNotifierRewrite() { }

	/**
	 * Re-subscribing with the same id replaces the map entry, so only the newest emitter receives
	 * events.
	 */
	public SseEmitter addClient(final String clientId) {
		SseEmitter sseEmitter = new SseEmitter();
		clients.put(clientId, sseEmitter);
		return sseEmitter;
	}

	public void sendNotification(final String userId, final Long userGraphId, final ClientNotificationRewrite notification) {
		SseEmitter client = clients.get(userId);
		if (client != null) {
			try {
				// userGraphId must be non-null, because calling toString on null throws outside
				// the catch.
				SseEmitter.SseEventBuilder data = SseEmitter.event()
				                                            .id(userGraphId.toString())
				                                            .data(notification, MediaType.APPLICATION_JSON);
				// If this send fails, the two-argument remove below deletes the entry only while
				// it still maps to this emitter. A newer subscription added meanwhile therefore
				// survives.
				client.send(data);
			} catch (IOException | IllegalStateException ignore) {
				// The stream is closed or has timed out or completed: that emitter is dropped.
				clients.remove(userId, client);
			}
		}
	}

}
