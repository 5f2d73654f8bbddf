/*
 * Admin-only REST endpoints that manage uploaded SDK versions: upload, list, delete, clear,
 * restore, and mark one as original. Endpoints that change which version should run pass the
 * version id to the process holder's scheduleUpdate and leave the actual switch to that holder.
 * The listing adds a synthetic packaged entry whenever no stored version is flagged as original.
 */
package hu.calberia.graphanalyzer.rest.controller;

import hu.calberia.graphanalyzer.dto.SdkVersionDTO;
import hu.calberia.graphanalyzer.entity.User;
import hu.calberia.graphanalyzer.exception.GraphAnalyzerException;
import hu.calberia.graphanalyzer.rest.response.RestResponse;
import hu.calberia.graphanalyzer.service.SDKService;
import hu.calberia.graphanalyzer.service.UserService;
import hu.calberia.graphanalyzer.service.rewrite.RunningAnalysisProcessHolderRewrite;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/rest/sdk/")
@RequiredArgsConstructor
@Slf4j
public class SDKController {

	private final SDKService sdkService;
	private final UserService userService;
	private final RunningAnalysisProcessHolderRewrite runningAnalysisProcessHolderRewrite;

	@PostMapping(value = "/upload")
	@PreAuthorize("hasAnyAuthority('ADMIN')")
	public RestResponse<Void> upload(@RequestParam("file") MultipartFile file) {
		// The new row's id is scheduled right away, so an upload also triggers scheduleUpdate, the
		// same way restoreVersion does.
		Long id = sdkService.save(file, getCurrentUser());
		runningAnalysisProcessHolderRewrite.scheduleUpdate(id);

		return new RestResponse<>();
	}

	@GetMapping(value = "/list")
	@PreAuthorize("hasAnyAuthority('ADMIN')")
	public RestResponse<SdkVersionDTO> list() {
		final List<SdkVersionDTO> dbList = sdkService.list();
		final boolean hasOriginalSet = dbList.stream().anyMatch(SdkVersionDTO::getOriginal);
		final boolean hasLoadedSet = dbList.stream().anyMatch(SdkVersionDTO::getLoaded);
		final ArrayList<SdkVersionDTO> finalList = new ArrayList<>();
		// When no stored version is original, a synthetic entry with id 0 named Packaged is put
		// first, and its last flag is true only when no stored version is loaded. For example,
		// stored versions with none original and one loaded give [Packaged with last flag false,
		// then the stored rows].
		if (!hasOriginalSet) {
			finalList.add(
					new SdkVersionDTO(0L, "Packaged", null, null, true, !hasLoadedSet)
			);
		}
		finalList.addAll(dbList);
		return new RestResponse<>(finalList);
	}

	@PostMapping(value = "/remove")
	@PreAuthorize("hasAnyAuthority('ADMIN')")
	public RestResponse<Void> deleteVersion(@RequestBody List<Long> ids) {
		sdkService.delete(ids);
		return new RestResponse<>();
	}

	@PostMapping(value = "/clear")
	@PreAuthorize("hasAnyAuthority('ADMIN')")
	public RestResponse<Void> clearVersions() {
		sdkService.clear();
		return new RestResponse<>();
	}

	@PutMapping(value = "/{id}")
	@PreAuthorize("hasAnyAuthority('ADMIN')")
	public RestResponse<Void> restoreVersion(@PathVariable("id") Long id) {
		// No lookup or check happens here; the id goes straight to scheduleUpdate.
		runningAnalysisProcessHolderRewrite.scheduleUpdate(id);
		return new RestResponse<>();
	}

	@PutMapping(value = "/{id}/original")
	@PreAuthorize("hasAnyAuthority('ADMIN')")
	public RestResponse<Void> setOriginalVersion(@PathVariable("id") Long id) {
		// An update is scheduled only when setAsOriginal reports that a reload is needed;
		// otherwise nothing is scheduled.
		final boolean shouldReload = sdkService.setAsOriginal(id);
		if (shouldReload) {
			runningAnalysisProcessHolderRewrite.scheduleUpdate(id);
		}

		return new RestResponse<>();
	}

	private User getCurrentUser() {
		// Resolves the uploader from the principal's email; an unknown user becomes a
		// GraphAnalyzerException.
		final String principal = (String) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		return userService.findByEmail(principal)
				.orElseThrow(() -> new GraphAnalyzerException("User not found!"));
	}

}
