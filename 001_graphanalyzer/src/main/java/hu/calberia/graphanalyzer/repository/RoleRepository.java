/*
 * Spring Data repository that finds a role by its exact name, returning empty if there is none.
 */
package hu.calberia.graphanalyzer.repository;

import hu.calberia.graphanalyzer.entity.Role;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RoleRepository extends JpaRepository<Role, Long> {
	Optional<Role> findByRoleName(String roleName);
}
