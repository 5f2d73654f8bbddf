/*
 * Builds the standalone download as a streamed zip. getStandaloneZip only returns a callback, and
 * the jar under the SDK path is read and compressed when Spring writes the response body. So a
 * missing jar shows up as an I/O error during that write, not when the method is called.
 */
package hu.calberia.graphanalyzer.service.impl;

import hu.calberia.graphanalyzer.configuration.FileStorageProperties;
import hu.calberia.graphanalyzer.service.DownloadService;

import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.springframework.stereotype.Service;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

/**
 * The standalone download is a zip holding the original SDK jar, DiNA.jar.
 */
@Service
public class DownloadServiceImpl implements DownloadService {

    private final FileStorageProperties fileStorageProperties;

    public DownloadServiceImpl(final FileStorageProperties fileStorageProperties) {
        this.fileStorageProperties = fileStorageProperties;
    }

    @Override
    public StreamingResponseBody getStandaloneZip() {
        return outputStream -> {
            // Closing the zip writes its central directory and also closes the response stream.
            try (ZipOutputStream zip = new ZipOutputStream(outputStream)) {
                zip.putNextEntry(new ZipEntry("DiNA.jar"));
                Files.copy(fileStorageProperties.getSdkPath().resolve("DiNA.jar"), zip);
                zip.closeEntry();
            }
        };
    }
}
