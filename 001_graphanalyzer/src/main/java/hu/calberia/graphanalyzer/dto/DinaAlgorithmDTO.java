/*
 * Read-only view of one analysis algorithm, built with the builder, for replies.
 */
package hu.calberia.graphanalyzer.dto;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class DinaAlgorithmDTO {

    private String id;
    private String name;
    private String description;
}
