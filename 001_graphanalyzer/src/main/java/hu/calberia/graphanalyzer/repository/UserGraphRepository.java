/*
 * Spring Data repository for uploaded graphs, listing them by owning user or by a set of ids.
 */
package hu.calberia.graphanalyzer.repository;

import hu.calberia.graphanalyzer.entity.User;
import hu.calberia.graphanalyzer.entity.UserGraph;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UserGraphRepository extends JpaRepository<UserGraph, Long> {
	List<UserGraph> findAllByUser(User user);
	List<UserGraph> findAllByIdIn(Collection<Long> ids);
}
