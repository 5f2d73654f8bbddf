/*
 * Spring Data queries over SDK versions, selecting rows by their loaded and original flags.
 */
package hu.calberia.graphanalyzer.repository;

import hu.calberia.graphanalyzer.entity.SdkVersion;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.springframework.data.jpa.repository.JpaRepository;

public interface SdkRepository extends JpaRepository<SdkVersion, Long> {
	/**
	 * Of the given ids, returns only the rows that are neither loaded nor original.
	 */
	List<SdkVersion> findAllByIdInAndIsLoadedIsFalseAndIsOriginalIsFalse(@NotNull Collection<Long> ids);

	Optional<SdkVersion> findSdkVersionByIsLoadedIsTrue();

	Optional<SdkVersion> findSdkVersionByIsOriginalIsTrue();

	Optional<List<SdkVersion>> findSdkVersionByIsOriginalIsFalseAndIsLoadedIsFalse();
}
