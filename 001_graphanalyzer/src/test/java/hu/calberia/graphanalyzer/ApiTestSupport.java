/*
 * Base for end-to-end API tests. It signs users in through the OAuth token endpoint and sends
 * every protected request with the resulting bearer token. The helpers build on each other:
 * newUser registers an account and fetches a token, uploadedId uploads a graph and reads back its
 * id, and runAndWait starts an analysis and polls its result list until the result is done.
 */
package hu.calberia.graphanalyzer;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.jayway.jsonpath.JsonPath;

import java.util.Base64;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The whole application over MockMvc: real security filters, services, database and the SDK jar.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class ApiTestSupport {

    protected static final String ADMIN = "admin@graphanalyzer.local";
    protected static final String ADMIN_PASSWORD = "admin";

    @Autowired
    protected MockMvc mockMvc;

    /** The body of POST /oauth/token for the password grant. */
    protected String tokenResponse(final String email, final String password) throws Exception {
        // Sends the OAuth client's id and secret as HTTP Basic and the user's credentials as form
        // parameters of the password grant. The raw body is returned whether or not the grant
        // succeeds.
        return mockMvc.perform(post("/oauth/token")
                        .header("Authorization", "Basic " + Base64.getEncoder()
                                .encodeToString("graphanalyzer:graphanalyzer-secret".getBytes()))
                        .param("grant_type", "password")
                        .param("username", email)
                        .param("password", password))
                .andReturn().getResponse().getContentAsString();
    }

    protected String token(final String email, final String password) throws Exception {
        // Fails with a JsonPath error when the reply has no access_token, e.g. after a wrong
        // password.
        return JsonPath.read(tokenResponse(email, password), "$.access_token");
    }

    protected ResultActions register(final String email, final String password) throws Exception {
        // The JSON is built by concatenation, so the email and password must hold no quotes or
        // backslashes.
        return mockMvc.perform(post("/rest/user/register").contentType(MediaType.APPLICATION_JSON)
                .content("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}"));
    }

    /** Registers a new user and answers its token. */
    protected String newUser(final String email) throws Exception {
        // The registration reply is not checked; instead, the token request fails if the account
        // cannot sign in with this password.
        register(email, "secret");
        return token(email, "secret");
    }

    /** Uploads a graph file in the given format and answers the reply. */
    protected ResultActions upload(final String token, final String format, final String content) throws Exception {
        // The part is named file, and its file name is graph. followed by the lowercased format,
        // e.g. graph.csv for CSV.
        return call(multipart("/rest/graph/upload/" + format)
                .file(new MockMultipartFile("file", "graph." + format.toLowerCase(), "text/plain", content.getBytes())), token);
    }

    /** Uploads a graph and answers its id. */
    protected long uploadedId(final String token, final String format, final String content) throws Exception {
        // JsonPath yields an Integer or a Long depending on the number's size, so the value goes
        // through Number.
        return ((Number) JsonPath.read(upload(token, format, content).andReturn().getResponse().getContentAsString(),
                "$.data[0].id")).longValue();
    }

    /** Runs an analysis and waits until its result is listed as DONE. */
    protected void runAndWait(final String token, final String algorithmId, final long graphId) throws Exception {
        call(get("/rest/algorithm/run").param("algorithmId", algorithmId).param("id", String.valueOf(graphId)), token);
        // Polls at most 100 times, 100 ms apart, for about ten seconds in all. On a timeout it
        // returns without failing, which leaves the caller's later checks to fail.
        String done = "$.data[?(@.algorithmType == '" + algorithmId + "' && @.status == 'DONE')]";
        for (int i = 0; i < 100 && ((List<?>) JsonPath.read(call(get("/rest/algorithm/listResults")
                .param("userGraphId", String.valueOf(graphId)), token)
                .andReturn().getResponse().getContentAsString(), done)).isEmpty(); i++) {
            Thread.sleep(100);
        }
    }

    protected ResultActions call(final MockHttpServletRequestBuilder request, final String token) throws Exception {
        // Every authenticated helper call passes through here to get the bearer token.
        return mockMvc.perform(request.header("Authorization", "Bearer " + token));
    }
}
