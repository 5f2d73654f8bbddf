/*
 * Exposes REST endpoints to list analysis algorithms, start an analysis on a graph, and read its
 * stored or running results. Every endpoint that takes a graph id first passes it to
 * checkGraphOfCurrentUser, which compares the graph owner's email with the authenticated
 * principal. Stored results come from the result repository and running ones from the process
 * holder, so one listing merges both sources.
 */
package hu.calberia.graphanalyzer.rest.controller;

import hu.calberia.graphanalyzer.dto.AnalysisResultDTO;
import hu.calberia.graphanalyzer.dto.DinaAlgorithmDTO;
import hu.calberia.graphanalyzer.dto.v2.GraphAnalysisResult;
import hu.calberia.graphanalyzer.exception.GraphAnalyzerException;
import hu.calberia.graphanalyzer.repository.GraphAnalysisResultRepository;
import hu.calberia.graphanalyzer.rest.response.RestResponse;
import hu.calberia.graphanalyzer.service.UserGraphService;
import hu.calberia.graphanalyzer.service.rewrite.GraphAnalyzerService;
import hu.calberia.graphanalyzer.service.rewrite.RunningAnalysisProcessHolderRewrite;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/rest/algorithm")
@RequiredArgsConstructor
@Slf4j
public class AlgorithmController {

	private final GraphAnalyzerService graphAnalyzerService;
	private final GraphAnalysisResultRepository graphAnalysisResultRepository;
	private final RunningAnalysisProcessHolderRewrite runningAnalysisProcessHolderRewrite;
	private final UserGraphService userGraphService;

	@GetMapping(value = "/list")
	@PreAuthorize("hasAnyAuthority('ADMIN', 'GENERAL_USER')")
	public RestResponse<DinaAlgorithmDTO> list () {
		// The algorithm list is not tied to any graph, so this endpoint does no ownership check.
		return new RestResponse<>(graphAnalyzerService.getAnalyzers());
	}

	@GetMapping(value = "/listResults")
	@PreAuthorize("hasAnyAuthority('ADMIN', 'GENERAL_USER')")
	public RestResponse<GraphAnalysisResult> listResults (@RequestParam Long userGraphId) {
		checkGraphOfCurrentUser(userGraphId);
		final List<GraphAnalysisResult> results = graphAnalysisResultRepository.findAllByUserGraphId(userGraphId).stream()
				.map(graphAnalysisResult -> GraphAnalysisResult.builder()
						.id(graphAnalysisResult.getId())
						.algorithmType(graphAnalysisResult.getAlgorithmType())
						.status("DONE")
						.build()
				).collect(Collectors.toList());

		// A running analysis has no stored row yet, so its id is null and its type is the running
		// process's algorithm id.
		final List<GraphAnalysisResult> inProgress = runningAnalysisProcessHolderRewrite.getRunningProcessesOfUserGraph(userGraphId).stream()
				.map(runningAnalysis -> GraphAnalysisResult.builder()
						.id(null)
						.algorithmType(runningAnalysis.getAlgorithmId())
						.status("IN_PROGRESS")
						.build()
				).collect(Collectors.toList());

		// Running entries go after the stored ones: one finished and one running algorithm give
		// [DONE with id 5, IN_PROGRESS with id null].
		results.addAll(inProgress);

		return new RestResponse<>(results);
	}

	@GetMapping(value = "/run")
	@PreAuthorize("hasAnyAuthority('ADMIN', 'GENERAL_USER')")
	public RestResponse<Void> run(@RequestParam String algorithmId, @RequestParam Long id) {
		checkGraphOfCurrentUser(id);
		graphAnalyzerService.runAnalysisAsync(algorithmId, id);

		return new RestResponse<>();
	}

	@GetMapping(value = "/getResults")
	@PreAuthorize("hasAnyAuthority('ADMIN', 'GENERAL_USER')")
	public RestResponse<AnalysisResultDTO> getResults(@RequestParam Long userGraphId, @RequestParam String algorithmId) {
		checkGraphOfCurrentUser(userGraphId);
		return new RestResponse<>(graphAnalyzerService.getResults(algorithmId, userGraphId));
	}

	// Another user's graph is answered as not found.
	private void checkGraphOfCurrentUser(final Long userGraphId) {
		// The principal is the caller's email string, the value that must match the graph owner's
		// email.
		final String principal = (String) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		if (!userGraphService.getUserGraph(userGraphId).getUser().getEmail().equals(principal)) {
			throw new GraphAnalyzerException("Graph of user can not be found!");
		}
	}
}
