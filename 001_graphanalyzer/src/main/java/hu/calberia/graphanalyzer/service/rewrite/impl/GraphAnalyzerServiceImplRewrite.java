/*
 * Runs graph analyzers on users' graphs in the background, stores the results and serves them
 * back. runAnalysisAsync registers the run with the shared holder, reads the graph file and runs
 * the analyzer. It then saves a result row, writes the results to a file named by the row id, and
 * ends the run once the transaction completes. getResults reads that file back, and getAnalyzers
 * lists the discovered analyzers.
 */
package hu.calberia.graphanalyzer.service.rewrite.impl;

import hu.calberia.graphanalyzer.dto.AnalysisResultDTO;
import hu.calberia.graphanalyzer.dto.DinaAlgorithmDTO;
import hu.calberia.graphanalyzer.entity.GraphAnalysisResult;
import hu.calberia.graphanalyzer.entity.UserGraph;
import hu.calberia.graphanalyzer.exception.GraphAnalyzerException;
import hu.calberia.graphanalyzer.repository.GraphAnalysisResultRepository;
import hu.calberia.graphanalyzer.rest.response.ResponseStatus;
import hu.calberia.graphanalyzer.service.UserGraphService;
import hu.calberia.graphanalyzer.service.rewrite.GraphAnalyzerService;
import hu.calberia.graphanalyzer.service.rewrite.RunningAnalysisProcessHolderRewrite;
import hu.calberia.graphanalyzer.service.rewrite.RunningAnalysisRewrite;
import hu.calberia.graphanalyzer.sse.rewrite.ClientNotificationRewrite;
import hu.calberia.graphanalyzer.sse.rewrite.ClientNotifierRewrite;
import hu.calberia.graphanalyzer.support.DinaSupport;
import hu.calberia.graphanalyzer.support.GraphSupport;
import hu.calberia.inf.dina.commons.analysis.GraphAnalyzer;
import hu.calberia.inf.dina.commons.exception.GraphReaderException;
import hu.calberia.inf.dina.commons.model.Graph;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Slf4j
@Service
@AllArgsConstructor
public class GraphAnalyzerServiceImplRewrite implements GraphAnalyzerService {

	private final UserGraphService userGraphService;

	private final GraphAnalysisResultRepository graphAnalysisResultRepository;

	private final RunningAnalysisProcessHolderRewrite runningAnalysisProcessHolder;

	private final GraphSupport graphSupport;

	private final ClientNotifierRewrite clientNotifier;

	/**
	 * When called through the Spring proxy, the caller returns at once; the lookups, checks and
	 * analysis run on an executor thread inside one transaction, so the user learns of failures
	 * only through notifications.
	 */
	@Async
	@Transactional
	@Override
	public void runAnalysisAsync(String algorithmId, Long userGraphId) {
		// These lookups happen before the run is registered, so an exception here sends no
		// notification and leaves no entry behind.
		UserGraph userGraph = userGraphService.getUserGraph(userGraphId);
		String userId = userGraph.getUser().getEmail();
		GraphAnalyzer graphAnalyzer = DinaSupport.getGraphAnalyzerDiscoverer().getGraphAnalyzer(algorithmId);
		// The analyzer's name becomes the algorithmType shown in notifications, while algorithmId
		// keys the result row.
		RunningAnalysisRewrite analysis = new RunningAnalysisRewrite(userId, userGraphId, algorithmId, graphAnalyzer.getName());
		// The checks and the start hold the holder's lock, so no identical request or SDK reload
		// comes in between.
		synchronized (runningAnalysisProcessHolder) {
			if (runningAnalysisProcessHolder.isProcessAlreadyRunning(analysis)) {
				log.info(analysis + " is already running, not started");
				return;
			} else if (!runningAnalysisProcessHolder.isProcessAllowedToStart()) {
				// While a reload is pending, the request is refused with a FAILED notification
				// instead of waiting, and nothing is registered.
				ClientNotificationRewrite notification = ClientNotificationRewrite.builder()
						.algorithmId(analysis.getAlgorithmId())
						.algorithmType(analysis.getAlgorithmType())
						.status(ResponseStatus.FAILED)
						.message("An SDK reload is pending, the analysis was not started")
						.build();
				clientNotifier.sendNotification(analysis.getUserId(), analysis.getUserGraphId(), notification);
				return;
			}

			// Registered while the lock is still held; from here every path has to end the
			// process, or the entry would block later identical runs and any pending reload.
			runningAnalysisProcessHolder.startProcess(analysis);
		}

		try {
			log.info("Starting process " + algorithmId + " on " + userGraphId + " UserGraph");
			// Each analyzer result is wrapped with its class's simple name as the type and its
			// get() value as the data.
			final List<AnalysisResultDTO> results =
					graphAnalyzer.analyze(createGraph(userGraph))
							.stream()
							.map(analysisResult ->
									AnalysisResultDTO.builder()
											.type(analysisResult.getClass().getSimpleName())
											.data(analysisResult.get())
											.build()
							)
							.collect(Collectors.toList());
			log.info("Process finished " + algorithmId + " on " + userGraphId + " UserGraph");

			// The row is saved first because its generated id names the result file. A re-run
			// keeps the row of the earlier run and overwrites its file.
			var graphAnalysisResult = graphAnalysisResultRepository
					.findByUserGraphIdAndAlgorithmType(userGraphId, algorithmId)
					.orElseGet(() -> graphAnalysisResultRepository.save(new GraphAnalysisResult(userGraph, algorithmId)));

			userGraphService.saveResultToFile(graphAnalysisResult.getId().toString(), results);

			// Ending waits for the transaction, so the OK notification is sent only once the row
			// is committed and the results are stored.
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
				@Override
				public void afterCompletion(int status) {
					// Any status other than committed, including unknown, ends the run as failed
					// with no message.
					if (status == STATUS_COMMITTED) runningAnalysisProcessHolder.endProcess(analysis);
					else runningAnalysisProcessHolder.endProcessWithError(analysis);
				}
			});
			log.info("Result saved " + algorithmId + " of " + userGraphId + " UserGraph");
		} catch (GraphReaderException e) {
			log.error(e.getMessage());
			log.error(ExceptionUtils.getStackTrace(e));
			runningAnalysisProcessHolder.endProcessWithError(analysis, e);
		} catch (IOException e) {
			String message = "Error during the analysis result of " + algorithmId
					+ " " + userGraphId + " UserGraph";
			log.error(message);
			log.error(ExceptionUtils.getStackTrace(e));
			runningAnalysisProcessHolder.endProcessWithError(analysis);
			throw new GraphAnalyzerException(message);
		} catch (RuntimeException e) {
			runningAnalysisProcessHolder.endProcessWithError(analysis, e);
			throw e;
		} catch (Error e) {
			// Such as a StackOverflowError of an analyzer on a deep graph.
			runningAnalysisProcessHolder.endProcessWithError(analysis);
			throw e;
		}
	}

	@Override
	public List<AnalysisResultDTO> getResults(String algorithmId, Long userGraphId) {
		// Looks up the same userGraphId and algorithmId pair that runAnalysisAsync saves under,
		// throws when there is no row, and reads the file back as a raw List.
		Optional<GraphAnalysisResult> result = graphAnalysisResultRepository.findByUserGraphIdAndAlgorithmType(userGraphId, algorithmId);
		return userGraphService.loadResultFromFile(result.orElseThrow(
				() -> new GraphAnalyzerException("Analysis result can not be found!")).getId().toString(), List.class);
	}

	@Override
	public List<DinaAlgorithmDTO> getAnalyzers() {
		// Each DTO id is the analyzer's fully qualified class name.
		List<GraphAnalyzer> graphAnalyzers = DinaSupport.getGraphAnalyzerDiscoverer().getGraphAnalyzers();
		return graphAnalyzers.stream()
				.map(graphAnalyzer -> DinaAlgorithmDTO.builder().id(graphAnalyzer.getClass().getName()).name(graphAnalyzer.getName()).description(graphAnalyzer.getDescription()).build())
				.collect(Collectors.toList());
	}

	/**
	 * Loads the stored file of the user graph and parses it in the format recorded on that graph.
	 */
	private Graph createGraph(UserGraph userGraph) throws IOException {
		File graphFile = userGraphService.getUserGraphFile(userGraph.getId());
		return graphSupport.createGraphFromFile(graphFile, userGraph.getFormat());
	}
}
