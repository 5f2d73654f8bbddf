/*
 * Immutable notification payload, built with Lombok's builder, that pairs an algorithm type with a
 * response status.
 */
package hu.calberia.graphanalyzer.sse;

import hu.calberia.graphanalyzer.entity.AlgorithmType;
import hu.calberia.graphanalyzer.rest.response.ResponseStatus;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class ClientNotification {

    private AlgorithmType algorithmType;
    private ResponseStatus status;

}
