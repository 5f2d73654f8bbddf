/*
 * Unit tests of the analysis process holder built directly on mocked SDKService and
 * ClientNotifierRewrite, with no Spring context. They check three things: a running analysis is
 * recognised by value, a scheduled SDK reload waits for every running analysis and blocks new
 * starts until it runs, and GraphAnalyzerServiceImplRewrite ends a throwing analysis as failed,
 * removes it and notifies the graph's owner.
 */
package hu.calberia.graphanalyzer.service.rewrite;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import hu.calberia.graphanalyzer.entity.User;
import hu.calberia.graphanalyzer.entity.UserGraph;
import hu.calberia.graphanalyzer.repository.GraphAnalysisResultRepository;
import hu.calberia.graphanalyzer.rest.response.ResponseStatus;
import hu.calberia.graphanalyzer.service.SDKService;
import hu.calberia.graphanalyzer.service.UserGraphService;
import hu.calberia.graphanalyzer.service.rewrite.impl.GraphAnalyzerServiceImplRewrite;
import hu.calberia.graphanalyzer.support.GraphSupport;
import hu.calberia.graphanalyzer.vo.GraphUploadFormat;
import hu.calberia.graphanalyzer.sse.rewrite.ClientNotifierRewrite;

import org.junit.jupiter.api.Test;

class RunningAnalysisProcessHolderRewriteTest {

    private final SDKService sdkService = mock(SDKService.class);
    private final ClientNotifierRewrite notifier = mock(ClientNotifierRewrite.class);
    private final RunningAnalysisProcessHolderRewrite holder = new RunningAnalysisProcessHolderRewrite(sdkService, notifier);

    /**
     * The two analyses differ only in their e-mail and graph id.
     */
    private final RunningAnalysisRewrite first = new RunningAnalysisRewrite("a@example.org", 1L, "Tarjan", "TARJAN");
    private final RunningAnalysisRewrite second = new RunningAnalysisRewrite("b@example.org", 2L, "Tarjan", "TARJAN");

    @Test
    void theSameAnalysisCountsAsAlreadyRunningUntilItEnds() {
        holder.startProcess(first);

        // A separate object with equal fields counts as already running, so the holder compares
        // analyses by value.
        assertThat(holder.isProcessAlreadyRunning(new RunningAnalysisRewrite("a@example.org", 1L, "Tarjan", "TARJAN"))).isTrue();
        assertThat(holder.isProcessAlreadyRunning(second)).isFalse();
        // Ending with an error removes the analysis just as a normal end does.
        holder.endProcessWithError(first, new IllegalStateException("broken"));
        assertThat(holder.isProcessAlreadyRunning(first)).isFalse();
    }

    @Test
    void aScheduledReloadWaitsForTheLastRunningAnalysisAndBlocksNewOnes() {
        holder.startProcess(first);
        holder.startProcess(second);
        // With two analyses running, the reload of version 7 is only recorded, and new starts are
        // refused from this point.
        holder.scheduleUpdate(7L);

        assertThat(holder.isProcessAllowedToStart()).isFalse();
        holder.endProcess(first);
        // The first end is not enough, because the reload waits for the last running analysis.
        verify(sdkService, never()).reload(anyLong());
        assertThat(holder.isProcessAllowedToStart()).isFalse();

        holder.endProcess(second);
        // The last end runs the stored reload with id 7 and allows starts again.
        verify(sdkService).reload(7L);
        assertThat(holder.isProcessAllowedToStart()).isTrue();
    }

    @Test
    void aReloadRunsAtOnceWhenNothingRuns() {
        // With nothing running, the reload happens inside scheduleUpdate and starts stay allowed.
        holder.scheduleUpdate(0L);

        verify(sdkService).reload(eq(0L));
        assertThat(holder.isProcessAllowedToStart()).isTrue();
    }

    @Test
    void anAnalysisThatThrowsEndsAsFailed() throws Exception {
        User user = new User();
        user.setEmail("a@example.org");
        UserGraphService graphs = mock(UserGraphService.class);
        when(graphs.getUserGraph(1L)).thenReturn(new UserGraph(user, "graph.csv", GraphUploadFormat.CSV));
        // The graph lookup works but reading its file throws, so the failure happens while the
        // analysis is running.
        when(graphs.getUserGraphFile(any())).thenThrow(new IllegalStateException("gone"));
        GraphAnalyzerServiceImplRewrite service = new GraphAnalyzerServiceImplRewrite(graphs,
                mock(GraphAnalysisResultRepository.class), holder, mock(GraphSupport.class), notifier);

        // Called directly, the method lets the failure reach the caller with its message kept.
        assertThatThrownBy(() -> service.runAnalysisAsync("hu.calberia.inf.dina.TarjanAnalyzer", 1L))
                .hasMessage("gone");
        // The failed run is no longer listed for graph 1, and its owner gets a notification with
        // status FAILED.
        assertThat(holder.getRunningProcessesOfUserGraph(1L)).isEmpty();
        verify(notifier).sendNotification(eq("a@example.org"), eq(1L), argThat(n -> n.getStatus() == ResponseStatus.FAILED));
    }
}
