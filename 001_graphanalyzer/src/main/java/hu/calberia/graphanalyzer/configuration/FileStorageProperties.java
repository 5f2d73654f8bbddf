/*
 * Holds three directory settings bound from configuration keys under the file prefix. The setters
 * receive the raw strings, and each getter turns its string into an absolute, normalized path on
 * every call.
 */
package hu.calberia.graphanalyzer.configuration;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "file")
public class FileStorageProperties {

    private String uploadDir;

    private String analysisResult;

    private String sdkPath;

    public Path getUploadPath() {
        // A relative setting such as ./uploads is resolved against the process's working directory
        // at call time, and a null setting makes Paths.get throw.
        return Paths.get(uploadDir).toAbsolutePath().normalize();
    }

    public Path getAnalysisResultPath() {
        return Paths.get(analysisResult).toAbsolutePath().normalize();
    }

    public Path getSdkPath() {
        return Paths.get(sdkPath).toAbsolutePath().normalize();
    }

    public void setUploadDir(final String uploadDir) {
        this.uploadDir = uploadDir;
    }

    public void setAnalysisResult(final String analysisResult) {
        this.analysisResult = analysisResult;
    }

    public void setSdkPath(final String sdkPath) {
        this.sdkPath = sdkPath;
    }
}
