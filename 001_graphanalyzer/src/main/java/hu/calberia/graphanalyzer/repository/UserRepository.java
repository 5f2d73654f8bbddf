/*
 * Spring Data repository for users, looked up by email one at a time or as a batch.
 */
package hu.calberia.graphanalyzer.repository;

import hu.calberia.graphanalyzer.entity.User;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UserRepository extends JpaRepository<User, Long> {
	Optional<User> findByEmail(String email);
	Optional<List<User>> findAllByEmailIn(List<String> email);
}
