/*
 * Serves a packaged standalone archive as a zip download named DiNA.zip.
 */
package hu.calberia.graphanalyzer.rest.controller;

import hu.calberia.graphanalyzer.service.DownloadService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

@RestController
@RequestMapping("/rest/download/")
@RequiredArgsConstructor
@Slf4j
public class DownloadController {

	private final DownloadService downloadService;

	@GetMapping(value = "/standalone", produces = "application/zip")
	public ResponseEntity<StreamingResponseBody> downloadZip() {
		final HttpHeaders headers = new HttpHeaders();
		headers.setContentType(new MediaType("application", "zip"));
		// The attachment disposition makes browsers save the body as a file instead of displaying
		// it.
		headers.setContentDisposition(ContentDisposition.attachment().filename("DiNA.zip").build());

		// The body is a StreamingResponseBody, so Spring MVC writes the archive to the response
		// output after this method has returned.
		return ResponseEntity.ok().headers(headers)
				.body(downloadService.getStandaloneZip());
	}

}
