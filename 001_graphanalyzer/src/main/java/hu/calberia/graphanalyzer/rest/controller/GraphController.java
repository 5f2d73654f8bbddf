/*
 * REST endpoints for the caller's uploaded graphs: upload in a chosen format, list, remove
 * selected graphs and remove all of them. Every operation resolves the current user from the
 * authenticated principal's email through getCurrentUser and passes that user to the service call,
 * so listing and removal are scoped to the caller.
 */
package hu.calberia.graphanalyzer.rest.controller;

import hu.calberia.graphanalyzer.dto.UserGraphDTO;
import hu.calberia.graphanalyzer.entity.User;
import hu.calberia.graphanalyzer.exception.GraphAnalyzerException;
import hu.calberia.graphanalyzer.rest.response.RestResponse;
import hu.calberia.graphanalyzer.service.UserGraphService;
import hu.calberia.graphanalyzer.service.UserService;
import hu.calberia.graphanalyzer.support.GraphSupport;
import hu.calberia.graphanalyzer.vo.GraphUploadFormat;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/rest/graph")
@RequiredArgsConstructor
@Slf4j
public class GraphController {

	private final UserService userService;
	private final UserGraphService userGraphService;
	private final GraphSupport graphSupport;

	@PostMapping(value = "/upload/{format}")
	@PreAuthorize("hasAnyAuthority('ADMIN', 'GENERAL_USER')")
	public RestResponse<UserGraphDTO> upload (@RequestParam("file") MultipartFile file,
											  @PathVariable("format") GraphUploadFormat format ) throws IOException {
		// The parsed graph is not kept; save stores the original multipart file together with its
		// format.
		RestResponse<UserGraphDTO> response = new RestResponse<>();
		// parse the upload first so an unreadable graph is rejected before saving
		graphSupport.createGraphFromMultipartFile(file, format);
		final UserGraphDTO userGraphDTO = userGraphService.save(file, getCurrentUser(), format);
		// The saved graph is returned as a one-element list in the response data.
		response.setData(Collections.singletonList(userGraphDTO));
		return response;
	}

	@GetMapping(value = "/listUploaded")
	@PreAuthorize("hasAnyAuthority('ADMIN', 'GENERAL_USER')")
	public RestResponse<UserGraphDTO> listUploadedGraphs() {
		final List<UserGraphDTO> graphs = userGraphService.findAllByUser(getCurrentUser());
		return new RestResponse<>(graphs);
	}

	/**
	 * Example: for ids [3, 7, 9] where the caller owns graphs 3 and 9, delete receives [3, 9]; id
	 * 7 is skipped without error, and a list of only foreign ids passes an empty list.
	 */
	@PostMapping(value = "/remove")
	@PreAuthorize("hasAnyAuthority('ADMIN', 'GENERAL_USER')")
	public RestResponse<Void> remove(@RequestBody List<Long> ids) {
		// Only the caller's own graphs among the ids are removed.
		userGraphService.delete(userGraphService.findAllByUser(getCurrentUser()).stream()
				.map(UserGraphDTO::getId).filter(ids::contains).collect(Collectors.toList()));
		return new RestResponse<>();
	}

	@PostMapping(value = "/removeAll")
	@PreAuthorize("hasAnyAuthority('ADMIN', 'GENERAL_USER')")
	public RestResponse<Void> remove() {
		// Removing every graph of the caller is left to the service, keyed by the user entity.
		userGraphService.deleteAll(getCurrentUser());
		return new RestResponse<>();
	}


	private User getCurrentUser() {
		// The principal is the caller's email; a missing user becomes a GraphAnalyzerException,
		// which RestExceptionHandler returns as a failed response.
		final String principal = (String) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		return userService.findByEmail(principal)
				.orElseThrow(() -> new GraphAnalyzerException("User not found!"));
	}
}
