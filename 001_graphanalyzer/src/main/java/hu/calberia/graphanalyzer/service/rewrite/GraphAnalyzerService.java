/*
 * Declares the operations for starting a graph analysis in the background, reading back its stored
 * results and listing the available analyzers.
 */
package hu.calberia.graphanalyzer.service.rewrite;

import hu.calberia.graphanalyzer.dto.AnalysisResultDTO;
import hu.calberia.graphanalyzer.dto.DinaAlgorithmDTO;

import java.util.List;

public interface GraphAnalyzerService {

	void runAnalysisAsync(String algorithmId, Long userGraphId);

	List<AnalysisResultDTO> getResults(String algorithmId, Long userGraphId);

    List<DinaAlgorithmDTO> getAnalyzers();

}
