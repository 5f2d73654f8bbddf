/*
 * Exposes a GET endpoint that opens a server-sent-event stream for the caller. It registers the
 * stream with the concurrent notifier under the given client id, after checking that the id
 * matches the authenticated principal.
 */
package hu.calberia.graphanalyzer.sse;

import hu.calberia.graphanalyzer.sse.rewrite.ClientNotifierRewrite;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Controller
public class SseEmitterController {

	private static final Logger log = LoggerFactory.getLogger(SseEmitterController.class);

	private final ClientNotifierRewrite clientNotifier;

	@GetMapping(path = "/rest/subscribeForNotifications")
	public SseEmitter subscribeForNotifications(@RequestParam("clientId") String clientId) {
		log.info("New SSE subscribe " + clientId);
		// The client id is the user's email, so only the signed-in user may subscribe under it.
		if (!clientId.equals(SecurityContextHolder.getContext().getAuthentication().getPrincipal())) {
			// Access is granted only when the principal object is itself a String equal to the id.
			// Any other principal type is refused here, and no emitter is registered.
			throw new AccessDeniedException("Access is denied");
		}
		// Spring MVC keeps the returned emitter open as the response stream, and the same instance
		// stays in the notifier's map for later sends.
		return clientNotifier.addClient(clientId);
	}

	public SseEmitterController(final ClientNotifierRewrite clientNotifier) {
		this.clientNotifier = clientNotifier;
	}
}
