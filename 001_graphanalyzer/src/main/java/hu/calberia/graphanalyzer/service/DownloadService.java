/*
 * Contract for producing a standalone zip as a body streamed straight into the HTTP response.
 */
package hu.calberia.graphanalyzer.service;

import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

public interface DownloadService {
    StreamingResponseBody getStandaloneZip();
}
