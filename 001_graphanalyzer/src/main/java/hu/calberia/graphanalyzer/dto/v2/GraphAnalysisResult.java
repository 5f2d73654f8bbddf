/*
 * Read-only summary of one analysis run, built with the builder: its id, algorithm and status.
 */
package hu.calberia.graphanalyzer.dto.v2;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class GraphAnalysisResult {

    private Long id;
    private String algorithmType;
    private String status;
}
