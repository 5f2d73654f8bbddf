package hu.calberia.graphanalyzer.service.rewrite;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import hu.calberia.graphanalyzer.service.SDKService;
import hu.calberia.graphanalyzer.sse.rewrite.ClientNotifierRewrite;

import org.junit.jupiter.api.Test;

class RunningAnalysisProcessHolderRewriteTest {

    private final SDKService sdkService = mock(SDKService.class);
    private final RunningAnalysisProcessHolderRewrite holder =
            new RunningAnalysisProcessHolderRewrite(sdkService, mock(ClientNotifierRewrite.class));

    private final RunningAnalysisRewrite first = new RunningAnalysisRewrite("a@example.org", 1L, "Tarjan", "TARJAN");
    private final RunningAnalysisRewrite second = new RunningAnalysisRewrite("b@example.org", 2L, "Tarjan", "TARJAN");

    @Test
    void theSameAnalysisCountsAsAlreadyRunningUntilItEnds() {
        holder.startProcess(first);

        assertThat(holder.isProcessAlreadyRunning(new RunningAnalysisRewrite("a@example.org", 1L, "Tarjan", "TARJAN"))).isTrue();
        assertThat(holder.isProcessAlreadyRunning(second)).isFalse();
        holder.endProcessWithError(first, new IllegalStateException("broken"));
        assertThat(holder.isProcessAlreadyRunning(first)).isFalse();
    }

    @Test
    void aScheduledReloadWaitsForTheLastRunningAnalysisAndBlocksNewOnes() {
        holder.startProcess(first);
        holder.startProcess(second);
        holder.scheduleUpdate(7L);

        assertThat(holder.isProcessAllowedToStart()).isFalse();
        holder.endProcess(first);
        verify(sdkService, never()).reload(anyLong());
        assertThat(holder.isProcessAllowedToStart()).isFalse();

        holder.endProcess(second);
        verify(sdkService).reload(7L);
        assertThat(holder.isProcessAllowedToStart()).isTrue();
    }

    @Test
    void aReloadRunsAtOnceWhenNothingRuns() {
        holder.scheduleUpdate(0L);

        verify(sdkService).reload(eq(0L));
        assertThat(holder.isProcessAllowedToStart()).isTrue();
    }
}
