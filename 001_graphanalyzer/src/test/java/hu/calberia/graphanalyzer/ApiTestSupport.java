package hu.calberia.graphanalyzer;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.jayway.jsonpath.JsonPath;

import java.util.Base64;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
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
        return mockMvc.perform(post("/oauth/token")
                        .header("Authorization", "Basic " + Base64.getEncoder()
                                .encodeToString("graphanalyzer:graphanalyzer-secret".getBytes()))
                        .param("grant_type", "password")
                        .param("username", email)
                        .param("password", password))
                .andReturn().getResponse().getContentAsString();
    }

    protected String token(final String email, final String password) throws Exception {
        return JsonPath.read(tokenResponse(email, password), "$.access_token");
    }

    protected ResultActions register(final String email, final String password) throws Exception {
        return mockMvc.perform(post("/rest/user/register").contentType(MediaType.APPLICATION_JSON)
                .content("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}"));
    }

    /** Registers a new user and answers its token. */
    protected String newUser(final String email) throws Exception {
        register(email, "secret");
        return token(email, "secret");
    }

    protected ResultActions call(final MockHttpServletRequestBuilder request, final String token) throws Exception {
        return mockMvc.perform(request.header("Authorization", "Bearer " + token));
    }
}
