/*
 * REST endpoints for user accounts: admin listing, removal and password reset, registration
 * without a method-level authority check, and self-service deletion, password change and profile
 * lookup. The self-service endpoints take the email from the authenticated principal rather than
 * from the request, so there a caller acts only on their own account.
 */
package hu.calberia.graphanalyzer.rest.controller;

import hu.calberia.graphanalyzer.dto.ChangePasswordDTO;
import hu.calberia.graphanalyzer.dto.UserDTO;
import hu.calberia.graphanalyzer.exception.GraphAnalyzerException;
import hu.calberia.graphanalyzer.mapper.UserMapper;
import hu.calberia.graphanalyzer.rest.response.RestResponse;
import hu.calberia.graphanalyzer.service.UserService;

import java.util.List;

import javax.validation.Valid;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/rest/user")
public class UserController {

    private final UserService userService;

    public UserController(UserService userService) {
        this.userService = userService;
    }

    @GetMapping(value = "/list")
    @PreAuthorize("hasAuthority('ADMIN')")
    public RestResponse<UserDTO> list() {
        return new RestResponse<>(UserMapper.toDTO(userService.findAll()));
    }

    @PostMapping(value = "/register")
    public RestResponse<UserDTO> register (@Valid @RequestBody UserDTO userDTO) {
        return new RestResponse<>(UserMapper.toDTO(userService.register(userDTO)));
    }

    @PostMapping(value = "/remove")
    @PreAuthorize("hasAuthority('ADMIN')")
    public RestResponse<Void> delete (@RequestBody List<String> emails) {
        userService.deleteByEmail(emails);
        return new RestResponse<>();
    }

    @PostMapping(value = "/remove/me")
    @PreAuthorize("hasAnyAuthority('ADMIN', 'GENERAL_USER')")
    public RestResponse<Void> deleteSelf () {
        final String email = (String) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        // The caller's own email is wrapped in a one-element list so the batch deleteByEmail can
        // be reused.
        userService.deleteByEmail(List.of(email));
        return new RestResponse<>();
    }

    @PostMapping(value = "/resetPassword")
    @PreAuthorize("hasAnyAuthority('ADMIN')")
    public RestResponse<String> resetPassword (@RequestBody String email) {
        String newPassword = userService.resetPassword(email);

        return new RestResponse<>(newPassword);
    }

    @PostMapping(value = "/changePassword")
    @PreAuthorize("hasAnyAuthority('ADMIN', 'GENERAL_USER')")
    public RestResponse<Void> changePassword (@RequestBody ChangePasswordDTO changePasswordDTO) {
        final String email = (String) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        // The email comes from the principal, so the DTO supplies only the old and new passwords.
        userService.changePassword(email, changePasswordDTO.getOldPassword(), changePasswordDTO.getNewPassword());
        return new RestResponse<>();
    }

    @GetMapping(value = "/me")
    @PreAuthorize("hasAnyAuthority('ADMIN', 'GENERAL_USER')")
    public RestResponse<UserDTO> me() {
        // Looks up the caller by the principal's email; a missing user gives a failed response
        // through GraphAnalyzerException.
        final String principal = (String) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        return new RestResponse<>(UserMapper.toDTO(userService.findByEmail(principal)
                .orElseThrow(() -> new GraphAnalyzerException("User not found!"))));
    }
}
