/*
 * Checks graph upload, listing and removal through the API. An upload must parse in its format
 * before it is kept, and each stored upload becomes a file named after its id. Removing a graph
 * also removes its analysis results and their files. Listing and removal reach only the caller's
 * own graphs.
 */
package hu.calberia.graphanalyzer.rest.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.notNullValue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import hu.calberia.graphanalyzer.ApiTestSupport;
import hu.calberia.graphanalyzer.configuration.FileStorageProperties;
import hu.calberia.graphanalyzer.repository.GraphAnalysisResultRepository;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

class GraphControllerTest extends ApiTestSupport {

    /**
     * Class name of the SDK's Tarjan analyzer, also used by AlgorithmControllerTest.
     */
    static final String TARJAN = "hu.calberia.inf.dina.TarjanAnalyzer";

    @Autowired
    private FileStorageProperties fileStorageProperties;

    @Autowired
    private GraphAnalysisResultRepository graphAnalysisResultRepository;

    @Test
    void uploadStoresAReadableGraphOnly() throws Exception {
        String user = newUser("uploader@example.org");
        // Semicolon-separated pairs form a valid CSV graph, and the reply echoes the multipart
        // file name.
        upload(user, "CSV", "1;2\n2;1\n")
                .andExpect(jsonPath("$.status").value("OK"))
                .andExpect(jsonPath("$.data[0].id").value(notNullValue()))
                .andExpect(jsonPath("$.data[0].fileName").value("graph.csv"))
                .andExpect(jsonPath("$.data[0].uploadDate").value(notNullValue()));
        long gml = uploadedId(user, "GML", "graph [ node [ id 1 ] node [ id 2 ] edge [ source 1 target 2 ] ]");
        // A stored upload lives in the upload directory as <id>.bin.
        assertThat(fileStorageProperties.getUploadPath().resolve(gml + ".bin")).exists();

        // A bad second line rejects the whole file, and the error message names the line.
        upload(user, "CSV", "1;2\nnot a pair\n")
                .andExpect(jsonPath("$.status").value("FAILED"))
                .andExpect(jsonPath("$.errorCode").value("INTERNAL_EXCEPTION"))
                .andExpect(jsonPath("$.errorMessage").value(containsString("Line 2")));
        // A GML text with an unclosed bracket is rejected as well.
        upload(user, "GML", "graph [ node [ id 1 ]")
                .andExpect(jsonPath("$.status").value("FAILED"));
        // Of the four uploads, only the two that parsed are listed.
        call(get("/rest/graph/listUploaded"), user).andExpect(jsonPath("$.data.length()").value(2));
    }

    @Test
    void listUploadedAndRemoveReachTheCallersGraphsOnly() throws Exception {
        String owner = newUser("owner@example.org");
        // These uploads show that spaces and commas are also accepted as pair separators.
        long id = uploadedId(owner, "CSV", "1 2\n");
        String other = newUser("other@example.org");
        uploadedId(other, "CSV", "3,4\n");
        // The other user's remove request names the owner's graph, yet the listing below must
        // still show it.
        call(post("/rest/graph/remove").contentType(MediaType.APPLICATION_JSON).content("[" + id + "]"), other);

        call(get("/rest/graph/listUploaded"), owner)
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].id").value(id));
    }

    @Test
    void removeTakesTheGraphsWithTheirFilesAndResults() throws Exception {
        String user = newUser("remover@example.org");
        long removed = uploadedId(user, "CSV", "1;2\n2;1\n");
        long kept = uploadedId(user, "CSV", "1;2\n");
        // A finished TARJAN run gives the graph a stored result and a result file, both to be
        // removed along with it.
        runAndWait(user, TARJAN, removed);
        // Result files are named after the result id, just as uploads are named after the graph
        // id.
        long resultId = graphAnalysisResultRepository.findAllByUserGraphId(removed).get(0).getId();
        assertThat(fileStorageProperties.getAnalysisResultPath().resolve(resultId + ".bin")).exists();

        call(post("/rest/graph/remove").contentType(MediaType.APPLICATION_JSON).content("[" + removed + "]"), user)
                .andExpect(jsonPath("$.status").value("OK"));

        call(get("/rest/graph/listUploaded"), user)
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].id").value(kept));
        // The graph's file, its result rows and the result file must all be gone, while the kept
        // graph stays.
        assertThat(fileStorageProperties.getUploadPath().resolve(removed + ".bin")).doesNotExist();
        assertThat(graphAnalysisResultRepository.findAllByUserGraphId(removed)).isEmpty();
        assertThat(fileStorageProperties.getAnalysisResultPath().resolve(resultId + ".bin")).doesNotExist();
    }

    @Test
    void removeAllTakesEveryGraphOfTheCaller() throws Exception {
        String user = newUser("clearer@example.org");
        uploadedId(user, "CSV", "1;2\n");
        uploadedId(user, "CSV", "2;3\n");

        // removeAll needs no ids, and afterwards the caller lists no graphs.
        call(post("/rest/graph/removeAll"), user).andExpect(jsonPath("$.status").value("OK"));
        call(get("/rest/graph/listUploaded"), user).andExpect(jsonPath("$.data.length()").value(0));
    }
}
