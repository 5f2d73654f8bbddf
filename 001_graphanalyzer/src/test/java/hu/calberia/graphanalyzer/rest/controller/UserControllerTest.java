/*
 * Tests the user endpoints over HTTP with the ApiTestSupport helpers, then checks the stored state
 * through the user and graph repositories and the password encoder. It covers registration and its
 * validation, token issue, the me and list views, removal, and password reset and change.
 * Responses use a wrapper with status, data (an array, even for a single user), errorCode and
 * errorMessage. Several tests check that no password field is ever serialized.
 */
package hu.calberia.graphanalyzer.rest.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import hu.calberia.graphanalyzer.ApiTestSupport;
import hu.calberia.graphanalyzer.entity.Role;
import hu.calberia.graphanalyzer.entity.User;
import hu.calberia.graphanalyzer.repository.UserGraphRepository;
import hu.calberia.graphanalyzer.repository.UserRepository;

import com.jayway.jsonpath.JsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.security.crypto.password.PasswordEncoder;

class UserControllerTest extends ApiTestSupport {

    @Autowired
    private UserRepository userRepository;

    @Autowired
    private UserGraphRepository userGraphRepository;

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Test
    void registerAnswersTheUserAndStoresAnEncodedPasswordWithTheGeneralUserRole() throws Exception {
        // A successful register answers the new user as data[0], with the GENERAL_USER role and no
        // password field.
        register("new@example.org", "secret")
                .andExpect(jsonPath("$.status").value("OK"))
                .andExpect(jsonPath("$.data[0].email").value("new@example.org"))
                .andExpect(jsonPath("$.data[0].roles[0]").value("GENERAL_USER"))
                .andExpect(jsonPath("$.data[0].password").doesNotExist());

        User user = userRepository.findByEmail("new@example.org").orElseThrow();
        // The stored value is not the plain password, yet the injected encoder matches it, so
        // registration encodes with that same encoder.
        assertThat(user.getPassword()).isNotEqualTo("secret");
        assertThat(passwordEncoder.matches("secret", user.getPassword())).isTrue();
        assertThat(user.getRoles()).extracting(Role::getRoleName).containsExactly("GENERAL_USER");
    }

    @Test
    void registerRefusesAnInvalidOrTakenEmail() throws Exception {
        // Bean validation failures answer FAILED with the validator's message and no errorCode,
        // unlike the taken e-mail below, which comes back with errorCode GRAPH_ANALYZER_EXCEPTION.
        register("not-an-email", "secret")
                .andExpect(jsonPath("$.status").value("FAILED"))
                .andExpect(jsonPath("$.errorCode").doesNotExist())
                .andExpect(jsonPath("$.errorMessage").value(containsString("email must be a well-formed email address")));
        // An empty e-mail breaks the not-blank rule, and the message says so.
        register("", "secret")
                .andExpect(jsonPath("$.status").value("FAILED"))
                .andExpect(jsonPath("$.errorMessage").value(containsString("email must not be blank")));

        register("taken@example.org", "secret").andExpect(jsonPath("$.status").value("OK"));
        register("taken@example.org", "other")
                .andExpect(jsonPath("$.status").value("FAILED"))
                .andExpect(jsonPath("$.errorCode").value("GRAPH_ANALYZER_EXCEPTION"));
    }

    @Test
    void tokenIsGivenForTheRightPasswordOnly() throws Exception {
        assertThat(token(ADMIN, ADMIN_PASSWORD)).isNotBlank();
        register("token@example.org", "secret");
        assertThat(token("token@example.org", "secret")).isNotBlank();
        // tokenResponse gives the raw token endpoint body; a wrong password yields invalid_grant
        // and no access_token.
        assertThat(tokenResponse("token@example.org", "wrong"))
                .contains("invalid_grant").doesNotContain("access_token");
    }

    @Test
    void meAnswersTheCallerWithoutItsPassword() throws Exception {
        call(get("/rest/user/me"), token(ADMIN, ADMIN_PASSWORD))
                .andExpect(jsonPath("$.data[0].email").value(ADMIN))
                .andExpect(jsonPath("$.data[0].roles[0]").value("ADMIN"))
                .andExpect(content().string(not(containsString("assword"))));
    }

    @Test
    void listIsForAdminsOnly() throws Exception {
        String user = newUser("lister@example.org");
        call(get("/rest/user/list"), token(ADMIN, ADMIN_PASSWORD))
                .andExpect(jsonPath("$.status").value("OK"))
                .andExpect(jsonPath("$.data[*].email", hasItems(ADMIN, "lister@example.org")))
                .andExpect(content().string(not(containsString("assword"))));
        // An ordinary user gets FAILED with Access is denied and no data, while a call with no
        // token at all is refused with a bare 401.
        call(get("/rest/user/list"), user)
                .andExpect(jsonPath("$.status").value("FAILED"))
                .andExpect(jsonPath("$.errorMessage").value("Access is denied"))
                .andExpect(jsonPath("$.data").doesNotExist());
        mockMvc.perform(get("/rest/user/list")).andExpect(status().isUnauthorized());
    }

    @Test
    void removeTakesTheUsersWithTheirGraphs() throws Exception {
        String user = newUser("removed@example.org");
        // Gives the user a stored graph, so the test can check that removing the user deletes the
        // graph as well.
        long graphId = uploadedId(user, "CSV", "1;2\n");

        call(post("/rest/user/remove").contentType(MediaType.APPLICATION_JSON).content("[\"removed@example.org\"]"),
                token(ADMIN, ADMIN_PASSWORD))
                .andExpect(jsonPath("$.status").value("OK"));

        assertThat(userRepository.findByEmail("removed@example.org")).isEmpty();
        assertThat(userGraphRepository.findById(graphId)).isEmpty();
        // The removed user's old token no longer gets a successful me answer.
        call(get("/rest/user/me"), user).andExpect(jsonPath("$.status").value("FAILED"));
    }

    @Test
    void removeMeTakesTheCaller() throws Exception {
        // No body is sent; the account to remove is the one the token belongs to.
        call(post("/rest/user/remove/me"), newUser("leaving@example.org"))
                .andExpect(jsonPath("$.status").value("OK"));
        assertThat(userRepository.findByEmail("leaving@example.org")).isEmpty();
    }

    @Test
    void resetPasswordAnswersTheNewPasswordThatThenSignsIn() throws Exception {
        register("forgot@example.org", "secret");
        // The e-mail goes as plain text, and the generated password comes back as data[0].
        String body = call(post("/rest/user/resetPassword").contentType(MediaType.TEXT_PLAIN)
                .content("forgot@example.org"), token(ADMIN, ADMIN_PASSWORD))
                .andReturn().getResponse().getContentAsString();
        String newPassword = JsonPath.read(body, "$.data[0]");

        assertThat(token("forgot@example.org", newPassword)).isNotBlank();
        // Once reset, the old password no longer gets a token.
        assertThat(tokenResponse("forgot@example.org", "secret")).doesNotContain("access_token");
    }

    @Test
    void changePasswordNeedsTheOldPassword() throws Exception {
        // Accounts made by newUser sign in with "secret", as the token check further down relies
        // on.
        String user = newUser("changer@example.org");
        call(post("/rest/user/changePassword").contentType(MediaType.APPLICATION_JSON)
                .content("{\"oldPassword\":\"wrong\",\"newPassword\":\"next\"}"), user)
                .andExpect(jsonPath("$.status").value("FAILED"))
                .andExpect(jsonPath("$.errorCode").value("GRAPH_ANALYZER_EXCEPTION"));
        // A refused change leaves the old password working.
        assertThat(token("changer@example.org", "secret")).isNotBlank();

        call(post("/rest/user/changePassword").contentType(MediaType.APPLICATION_JSON)
                .content("{\"oldPassword\":\"secret\",\"newPassword\":\"next\"}"), user)
                .andExpect(jsonPath("$.status").value("OK"));
        assertThat(token("changer@example.org", "next")).isNotBlank();
        assertThat(tokenResponse("changer@example.org", "secret")).doesNotContain("access_token");
    }
}
