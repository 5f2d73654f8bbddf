/*
 * Carries a user's email, password and role names between JSON and the services. Validation
 * rejects a blank or malformed email and a blank password, but roles are not validated.
 */
package hu.calberia.graphanalyzer.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.validation.constraints.Email;
import javax.validation.constraints.NotBlank;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserDTO {

    @NotBlank
    @Email
    private String email;

    /**
     * Read from requests only, never written into a reply.
     */
    @NotBlank
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private String password;

    private List<String> roles;
}
