/*
 * Boots the Spring application. It binds the file-storage settings class to configuration and
 * enables asynchronous execution, so methods marked as async run off the caller's thread.
 */
package hu.calberia.graphanalyzer;

import hu.calberia.graphanalyzer.configuration.FileStorageProperties;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.scheduling.annotation.EnableAsync;

@SpringBootApplication
@EnableConfigurationProperties({ FileStorageProperties.class })
@EnableAsync
public class GraphAnalyzerApplication {

    public static void main(final String[] args) {
        SpringApplication.run(GraphAnalyzerApplication.class, args);
    }
}
