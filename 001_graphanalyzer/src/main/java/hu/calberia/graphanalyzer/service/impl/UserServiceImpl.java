/*
 * Manages accounts for the rest of the application and feeds sign-in: loadUserByUsername turns a
 * stored User into the UserDetails that SecurityConfig's authentication manager checks. Passwords
 * reach the repository only as PasswordEncoder hashes, whether at registration, on a change or on
 * a reset. changePassword and resetPassword load the user by email and store the new hash through
 * update. Both fail with GraphAnalyzerException when the email is unknown.
 */
package hu.calberia.graphanalyzer.service.impl;

import hu.calberia.graphanalyzer.dto.UserDTO;
import hu.calberia.graphanalyzer.entity.Role;
import hu.calberia.graphanalyzer.entity.User;
import hu.calberia.graphanalyzer.exception.GraphAnalyzerException;
import hu.calberia.graphanalyzer.repository.RoleRepository;
import hu.calberia.graphanalyzer.repository.UserRepository;
import hu.calberia.graphanalyzer.service.UserGraphService;
import hu.calberia.graphanalyzer.service.UserService;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * Users sign in with their email; their role names are their authorities.
 */
@Service
public class UserServiceImpl implements UserService {

  /**
   * Name of the role that every newly registered user receives; it must already exist in ROLES.
   */
  private static final String GENERAL_USER = "GENERAL_USER";

  private final UserRepository userRepository;
  private final RoleRepository roleRepository;
  private final UserGraphService userGraphService;
  private final PasswordEncoder passwordEncoder;

  public UserServiceImpl(
          final UserRepository userRepository,
          final RoleRepository roleRepository,
          final UserGraphService userGraphService,
          final PasswordEncoder passwordEncoder) {
    this.userRepository = userRepository;
    this.roleRepository = roleRepository;
    this.userGraphService = userGraphService;
    this.passwordEncoder = passwordEncoder;
  }

  @Override
  public UserDetails loadUserByUsername(final String email) {
    // An unknown email throws UsernameNotFoundException, which Spring Security reports as a failed
    // sign-in. The stored hash is handed over for the provider to compare.
    final User user = findByEmail(email).orElseThrow(() -> new UsernameNotFoundException(email));
    return new org.springframework.security.core.userdetails.User(user.getEmail(), user.getPassword(),
        user.getRoles().stream().map(role -> new SimpleGrantedAuthority(role.getRoleName()))
            .collect(Collectors.toList()));
  }

  @Override
  public Optional<User> findByEmail(final String email) {
    return userRepository.findByEmail(email);
  }

  @Override
  public void deleteByEmail(final List<String> emails) {
    // The user's graphs go first, since their rows reference the user.
    for (User user : userRepository.findAllByEmailIn(emails).orElse(List.of())) {
      // Emails without an account are skipped, and an empty repository result makes the loop run
      // zero times.
      userGraphService.deleteAll(user);
      userRepository.delete(user);
    }
  }

  @Override
  public List<User> findAll() {
    return userRepository.findAll();
  }

  @Override
  public User register(final UserDTO userDTO) {
    // A taken email fails before any role lookup or hashing happens.
    if (findByEmail(userDTO.getEmail()).isPresent()) {
      throw new GraphAnalyzerException("Email is already registered!");
    }
    // A missing GENERAL_USER role makes registration fail, and nothing has been saved at that
    // point.
    final Role role = roleRepository.findByRoleName(GENERAL_USER)
        .orElseThrow(() -> new GraphAnalyzerException("Role not found!"));
    final User user = new User();
    user.setEmail(userDTO.getEmail());
    user.setPassword(passwordEncoder.encode(userDTO.getPassword()));
    // Set.of makes the new user's role set immutable, holding exactly this one role.
    user.setRoles(Set.of(role));
    return userRepository.save(user);
  }

  @Override
  public User update(final User user) {
    return userRepository.save(user);
  }

  @Override
  public void changePassword(final String email, final String oldPassword, final String newPassword) {
    final User user = findByEmail(email).orElseThrow(() -> new GraphAnalyzerException("User not found!"));
    // matches hashes the given old password and compares it with the stored hash; on a mismatch
    // nothing changes.
    if (!passwordEncoder.matches(oldPassword, user.getPassword())) {
      throw new GraphAnalyzerException("Old password does not match!");
    }
    user.setPassword(passwordEncoder.encode(newPassword));
    update(user);
  }

  @Override
  public String resetPassword(final String email) {
    final User user = findByEmail(email).orElseThrow(() -> new GraphAnalyzerException("User not found!"));
    // A UUID string has the form 8-4-4-4-12 hex digits, so the first 12 characters are 8 digits, a
    // hyphen and 3 digits, e.g. 1b4e28ba-2fa1. The plain value is returned once, and only its hash
    // is kept.
    final String newPassword = UUID.randomUUID().toString().substring(0, 12);
    user.setPassword(passwordEncoder.encode(newPassword));
    update(user);
    return newPassword;
  }
}
