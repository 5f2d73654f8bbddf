/*
 * Immutable notification payload, built via Lombok, carrying an algorithm id, type, status and
 * message.
 */
package hu.calberia.graphanalyzer.sse.rewrite;

import hu.calberia.graphanalyzer.rest.response.ResponseStatus;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class ClientNotificationRewrite {

	String algorithmId;
	String algorithmType;
	ResponseStatus status;
	String message;

}
