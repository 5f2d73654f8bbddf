/*
 * Tracks analyses in progress and holds back an SDK reload until none is running. Callers check
 * isProcessAlreadyRunning and isProcessAllowedToStart, then call startProcess, and finish with
 * endProcess or endProcessWithError. Each end sends the user a status notification, removes the
 * entry and retries the pending reload. The running list and the pending reload id are the shared
 * state, and this object's monitor guards the reload checks.
 */
package hu.calberia.graphanalyzer.service.rewrite;

import hu.calberia.graphanalyzer.rest.response.ResponseStatus;
import hu.calberia.graphanalyzer.service.SDKService;
import hu.calberia.graphanalyzer.sse.rewrite.ClientNotificationRewrite;
import hu.calberia.graphanalyzer.sse.rewrite.ClientNotifierRewrite;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class RunningAnalysisProcessHolderRewrite {

    private final SDKService sdkService;
    private final ClientNotifierRewrite clientNotifier;

    /**
     * A copy-on-write list, so contains and the stream in getRunningProcessesOfUserGraph can read
     * while other threads add or remove entries; callers keep duplicates out by checking
     * isProcessAlreadyRunning first.
     */
    private final List<RunningAnalysisRewrite> runningProcesses = new CopyOnWriteArrayList<>();
    /**
     * Id of the reload that is waiting for the running list to empty; while it is non-null, no new
     * run may start.
     */
    private Long idForScheduledUpdate = null;

    /**
     * Runs the reload at once if nothing is running; otherwise a later end performs it, and a
     * second call before then replaces the earlier id.
     */
    public synchronized void scheduleUpdate(Long id) {
        idForScheduledUpdate = id;
        checkForUpdate();
    }

    /**
     * Matches by equality over all four fields, so the same user, graph, algorithm id and type
     * count as one run.
     */
    public boolean isProcessAlreadyRunning(RunningAnalysisRewrite runningAnalysis) {
        return runningProcesses.contains(runningAnalysis);
    }

    public synchronized boolean isProcessAllowedToStart() {
        return idForScheduledUpdate == null;
    }

    public void startProcess(RunningAnalysisRewrite analysis) {
        runningProcesses.add(analysis);
        log.info("Process added to running processes " + analysis);
    }

    /**
     * The notification is sent before the entry is removed, so the run still counts as running
     * while the user is told.
     */
    public void endProcess(RunningAnalysisRewrite analysis) {
        ClientNotificationRewrite notification = ClientNotificationRewrite.builder()
                .algorithmId(analysis.getAlgorithmId())
                .algorithmType(analysis.getAlgorithmType())
                .status(ResponseStatus.OK)
                .build();
        clientNotifier.sendNotification(analysis.getUserId(), analysis.getUserGraphId(), notification);
        runningProcesses.remove(analysis);
        log.info("Process removed from running processes" + analysis);
        checkForUpdate();
    }

    /**
     * The two-argument overload already checks for a pending reload; this overload leaves the
     * notification message null.
     */
    public void endProcessWithError(RunningAnalysisRewrite analysis) {
        endProcessWithError(analysis, null);
        checkForUpdate();
    }

    public void endProcessWithError(RunningAnalysisRewrite analysis, Exception ex) {
        String errorMessage = ex == null ? null : ex.getMessage();

        ClientNotificationRewrite notification = ClientNotificationRewrite.builder()
                .algorithmId(analysis.getAlgorithmId())
                .algorithmType(analysis.getAlgorithmType())
                .status(ResponseStatus.FAILED)
                .message(errorMessage)
                .build();
        clientNotifier.sendNotification(analysis.getUserId(), analysis.getUserGraphId(), notification);
        runningProcesses.remove(analysis);
        log.info("Process finished with error and from running processes" + analysis);
        checkForUpdate();
    }

    /**
     * Returns a new list, which is empty when no run matches the graph.
     */
    public List<RunningAnalysisRewrite> getRunningProcessesOfUserGraph(Long userGraphId) {
        return runningProcesses.stream().filter(process -> process.getUserGraphId().equals(userGraphId))
                .collect(Collectors.toList());
    }


    // Performs a scheduled SDK reload once no analysis is running
    private synchronized void checkForUpdate() {
        if (idForScheduledUpdate != null && runningProcesses.size() == 0) {
            try {
                sdkService.reload(idForScheduledUpdate);
            } finally {
                // Cleared even if reload throws, so a failed reload does not refuse new analyses
                // for good.
                idForScheduledUpdate = null;
            }
        }
    }

}
