/*
 * Contract for user accounts built on Spring Security's UserDetailsService: lookup by email, bulk
 * deletion by emails, listing, registration from a DTO, updates, password change and reset.
 */
package hu.calberia.graphanalyzer.service;

import hu.calberia.graphanalyzer.dto.UserDTO;
import hu.calberia.graphanalyzer.entity.User;

import java.util.List;
import java.util.Optional;

import org.springframework.security.core.userdetails.UserDetailsService;

public interface UserService extends UserDetailsService {

    Optional<User> findByEmail(String email);

    void deleteByEmail(List<String> emails);

    List<User> findAll();

    User register(UserDTO userDTO);

    User update(User user);

    void changePassword(String email, String oldPassword, String newPassword);

    String resetPassword(String email);

}
