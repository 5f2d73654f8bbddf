/*
 * Exercises the algorithm endpoints end to end against the SDK's two analyzers. It lists them,
 * runs them on an uploaded graph, follows progress over the server-sent event stream and reads the
 * stored results. Runs are asynchronous, so tests subscribe to notifications before starting a run
 * and then wait with awaitEvents or inspect the result list. The running-analysis holder and the
 * client notifier are driven directly to set up an analysis that is still in progress and a stream
 * that has already ended.
 */
package hu.calberia.graphanalyzer.rest.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatCode;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import hu.calberia.graphanalyzer.ApiTestSupport;
import hu.calberia.graphanalyzer.configuration.FileStorageProperties;
import hu.calberia.graphanalyzer.service.rewrite.RunningAnalysisProcessHolderRewrite;
import hu.calberia.graphanalyzer.service.rewrite.RunningAnalysisRewrite;
import hu.calberia.graphanalyzer.sse.rewrite.ClientNotificationRewrite;
import hu.calberia.graphanalyzer.sse.rewrite.ClientNotifierRewrite;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.MvcResult;

class AlgorithmControllerTest extends ApiTestSupport {

    /**
     * Analyzer ids are the analyzers' class names, as GraphAnalyzerSupport assigns them.
     */
    private static final String STATISTICS = "hu.calberia.inf.dina.SimpleStatisticsAnalyzer";
    private static final String TARJAN = GraphControllerTest.TARJAN;
    /** Five vertices, five edges; 1 -> 2 -> 3 -> 1 is a cycle. */
    private static final String CYCLE = "1;2\n2;3\n3;1\n3;4\n4;5\n";

    @Autowired
    private FileStorageProperties fileStorageProperties;

    @Autowired
    private RunningAnalysisProcessHolderRewrite runningAnalysisProcessHolder;

    @Autowired
    private ClientNotifierRewrite clientNotifier;

    @Test
    void listGivesTheAnalyzersOfTheLoadedSdk() throws Exception {
        // The list is expected to hold exactly the two analyzers of the loaded SDK, together with
        // their display names.
        call(get("/rest/algorithm/list"), newUser("algorithms@example.org"))
                .andExpect(jsonPath("$.data[*].id", containsInAnyOrder(STATISTICS, TARJAN)))
                .andExpect(jsonPath("$.data[*].name", containsInAnyOrder("SIMPLE_STATISTICS", "TARJAN")))
                .andExpect(jsonPath("$.data[0].description").isNotEmpty());
    }

    @Test
    void runNotifiesTheSubscriberAndStoresResultsComputedFromTheGraph() throws Exception {
        String user = newUser("analyst@example.org");
        long graph = uploadedId(user, "CSV", CYCLE);
        // The stream is opened before the runs so that their notifications can be captured.
        MvcResult events = subscribe("analyst@example.org", user);

        call(get("/rest/algorithm/run").param("algorithmId", TARJAN).param("id", String.valueOf(graph)), user)
                .andExpect(jsonPath("$.status").value("OK"));
        call(get("/rest/algorithm/run").param("algorithmId", STATISTICS).param("id", String.valueOf(graph)), user);
        // Waits for two data events, one per run; both must carry the graph id, and none may
        // report FAILED.
        String stream = awaitEvents(events, 2);
        assertThat(stream).contains("id:" + graph, "\"algorithmId\":\"" + TARJAN + "\"", "\"algorithmType\":\"TARJAN\"",
                "\"algorithmType\":\"SIMPLE_STATISTICS\"").doesNotContain("FAILED");

        call(get("/rest/algorithm/listResults").param("userGraphId", String.valueOf(graph)), user)
                .andExpect(jsonPath("$.data[*].algorithmType", containsInAnyOrder(TARJAN, STATISTICS)))
                .andExpect(jsonPath("$.data[*].status", containsInAnyOrder("DONE", "DONE")));
        // CYCLE has vertices 1 to 5 and five lines, so both statistics are 5. Its strong
        // components are {1,2,3}, {4} and {5}, which together with the header give the four TARJAN
        // rows checked below.
        call(get("/rest/algorithm/getResults").param("userGraphId", String.valueOf(graph)).param("algorithmId", STATISTICS), user)
                .andExpect(jsonPath("$.data[0].type").value("MapResult"))
                .andExpect(jsonPath("$.data[0].data.vertices").value("5"))
                .andExpect(jsonPath("$.data[0].data.edges").value("5"))
                .andExpect(jsonPath("$.data[1].type").value("LineChartResult"));
        // rows after the header are [component index, size]: the cycle is one component of three
        call(get("/rest/algorithm/getResults").param("userGraphId", String.valueOf(graph)).param("algorithmId", TARJAN), user)
                .andExpect(jsonPath("$.data[0].type").value("TableResult"))
                .andExpect(jsonPath("$.data[0].data.length()").value(4))
                .andExpect(jsonPath("$.data[0].data[*][1]", hasItem("3")))
                .andExpect(jsonPath("$.data[1].type").value("FileResult"));

        // a re-run replaces the earlier result
        call(get("/rest/algorithm/run").param("algorithmId", TARJAN).param("id", String.valueOf(graph)), user);
        // After three events, splitting on the OK status gives four pieces, which means all three
        // runs reported OK.
        assertThat(awaitEvents(events, 3).split("\"status\":\"OK\"")).hasSize(4);
        call(get("/rest/algorithm/getResults").param("userGraphId", String.valueOf(graph)).param("algorithmId", TARJAN), user)
                .andExpect(jsonPath("$.data[0].type").value("TableResult"));
    }

    @Test
    void listResultsShowsARunningAnalysisAsInProgressAndAPendingReloadRefusesNewOnes() throws Exception {
        String user = newUser("waiting@example.org");
        long graph = uploadedId(user, "CSV", CYCLE);
        // Built directly, this analysis is never executed; it only occupies the holder so that
        // listResults reports it.
        RunningAnalysisRewrite running = new RunningAnalysisRewrite("waiting@example.org", graph, TARJAN, "TARJAN");
        runningAnalysisProcessHolder.startProcess(running);
        try {
            call(get("/rest/algorithm/listResults").param("userGraphId", String.valueOf(graph)), user)
                    .andExpect(jsonPath("$.data[0].algorithmType").value(TARJAN))
                    .andExpect(jsonPath("$.data[0].status").value("IN_PROGRESS"));
            MvcResult events = subscribe("waiting@example.org", user);
            // With an update scheduled, the next run is expected to be refused and notified as
            // FAILED.
            runningAnalysisProcessHolder.scheduleUpdate(0L);
            call(get("/rest/algorithm/run").param("algorithmId", STATISTICS).param("id", String.valueOf(graph)), user);
            assertThat(awaitEvents(events, 1)).contains("\"status\":\"FAILED\"");
        } finally {
            // Releasing it in finally keeps the fake analysis from staying in the shared holder
            // after a failure.
            runningAnalysisProcessHolder.endProcess(running);
        }
    }

    @Test
    void aGraphThatCanNotBeReadIsNotifiedAsFailed() throws Exception {
        String user = newUser("broken@example.org");
        long graph = uploadedId(user, "CSV", CYCLE);
        Files.writeString(fileStorageProperties.getUploadPath().resolve(graph + ".bin"), "no edges here\n");
        MvcResult events = subscribe("broken@example.org", user);

        call(get("/rest/algorithm/run").param("algorithmId", TARJAN).param("id", String.valueOf(graph)), user);

        assertThat(awaitEvents(events, 1)).contains("\"status\":\"FAILED\"", "Line 1");
        // A failed run stores no result, so the listing is empty and fetching results is refused
        // with GRAPH_ANALYZER_EXCEPTION.
        call(get("/rest/algorithm/listResults").param("userGraphId", String.valueOf(graph)), user)
                .andExpect(jsonPath("$.data.length()").value(0));
        call(get("/rest/algorithm/getResults").param("userGraphId", String.valueOf(graph)).param("algorithmId", TARJAN), user)
                .andExpect(jsonPath("$.errorCode").value("GRAPH_ANALYZER_EXCEPTION"));
    }

    @Test
    void anotherUsersGraphAndNotificationsAreRefused() throws Exception {
        long graph = uploadedId(newUser("keeper@example.org"), "CSV", CYCLE);
        String intruder = newUser("intruder@example.org");

        // Both the graph's results and the owner's notification stream are refused to another
        // user, and that subscription never starts async processing.
        call(get("/rest/algorithm/listResults").param("userGraphId", String.valueOf(graph)), intruder)
                .andExpect(jsonPath("$.status").value("FAILED"));
        call(get("/rest/subscribeForNotifications").param("clientId", "keeper@example.org"), intruder)
                .andExpect(request().asyncNotStarted());
    }

    @Test
    void aNotificationToAnEndedStreamIsDropped() {
        // Completing the stream first and then sending to it checks that the notifier swallows the
        // failure rather than raising it.
        clientNotifier.addClient("ended@example.org").complete();
        assertThatCode(() -> clientNotifier.sendNotification("ended@example.org", 1L,
                ClientNotificationRewrite.builder().build())).doesNotThrowAnyException();
    }

    private MvcResult subscribe(final String clientId, final String token) throws Exception {
        // Fails the test unless the request switched to asynchronous processing, as an open event
        // stream does.
        return call(get("/rest/subscribeForNotifications").param("clientId", clientId), token)
                .andExpect(request().asyncStarted()).andReturn();
    }

    private String awaitEvents(final MvcResult events, final int count) throws Exception {
        String stream = "";
        // split with limit -1 keeps trailing empty pieces, so the length minus one counts the
        // data: markers. The loop runs until at least count events have arrived or 100 polls of
        // 100 ms have passed; e.g. count 2 stops at three pieces.
        for (int i = 0; i < 100 && stream.split("data:", -1).length <= count; i++) {
            Thread.sleep(100);
            stream = events.getResponse().getContentAsString();
        }
        // Returns whatever arrived even on a timeout, so the caller's assertions report the
        // shortfall.
        return stream;
    }
}
