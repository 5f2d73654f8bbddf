/*
 * Spring Data repository for stored analysis results, looked up by graph id, with queries derived
 * from the method names.
 */
package hu.calberia.graphanalyzer.repository;

import hu.calberia.graphanalyzer.entity.GraphAnalysisResult;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface GraphAnalysisResultRepository extends JpaRepository<GraphAnalysisResult, Long> {

	/**
	 * The result is Optional, so at most one row is expected per graph and algorithm pair; Spring
	 * Data fails if more than one matches.
	 */
	Optional<GraphAnalysisResult> findByUserGraphIdAndAlgorithmType(Long userGraphId, String algorithmType);
	List<GraphAnalysisResult> findAllByUserGraphId(Long userGraphId);

	void deleteAllByUserGraphId(Long id);
}
