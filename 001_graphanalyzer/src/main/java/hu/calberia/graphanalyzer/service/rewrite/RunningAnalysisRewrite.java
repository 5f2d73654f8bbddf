/*
 * Immutable key of one running analysis, with equality over all four fields.
 */
package hu.calberia.graphanalyzer.service.rewrite;

import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
public class RunningAnalysisRewrite {

    String userId;
    Long userGraphId;
    String algorithmId;
    String algorithmType;

}
