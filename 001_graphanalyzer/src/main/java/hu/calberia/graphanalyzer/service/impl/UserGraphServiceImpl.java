/*
 * Stores each uploaded graph as <id>.bin in the upload directory, tied to a UserGraph record whose
 * generated id names the file. Analysis results are stored as Gson JSON in <name>.bin files in the
 * analysis result directory. save and getUserGraphFile share the naming rule, and deleteGraphs
 * relies on getUserGraphFile to find each graph's file. Deleting a graph removes, in order, its
 * GraphAnalysisResult files and records, then its own file, then its record. afterPropertiesSet
 * creates both directories at startup, before any read or write.
 */
package hu.calberia.graphanalyzer.service.impl;

import com.google.gson.Gson;

import hu.calberia.graphanalyzer.configuration.FileStorageProperties;
import hu.calberia.graphanalyzer.dto.UserGraphDTO;
import hu.calberia.graphanalyzer.entity.GraphAnalysisResult;
import hu.calberia.graphanalyzer.entity.User;
import hu.calberia.graphanalyzer.entity.UserGraph;
import hu.calberia.graphanalyzer.exception.GraphAnalyzerException;
import hu.calberia.graphanalyzer.repository.GraphAnalysisResultRepository;
import hu.calberia.graphanalyzer.repository.UserGraphRepository;
import hu.calberia.graphanalyzer.service.UserGraphService;
import hu.calberia.graphanalyzer.vo.GraphUploadFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.multipart.MultipartFile;

@Service
@Validated
public class UserGraphServiceImpl implements UserGraphService, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(UserGraphServiceImpl.class);

    private final UserGraphRepository userGraphRepository;
    private final GraphAnalysisResultRepository graphAnalysisResultRepository;
    private final FileStorageProperties fileStorageProperties;

    public UserGraphServiceImpl(final UserGraphRepository userGraphRepository,
                                final GraphAnalysisResultRepository graphAnalysisResultRepository,
                                final FileStorageProperties fileStorageProperties) {
        this.userGraphRepository = userGraphRepository;
        this.graphAnalysisResultRepository = graphAnalysisResultRepository;
        this.fileStorageProperties = fileStorageProperties;
    }

    @Override
    public void afterPropertiesSet() throws IOException {
        Files.createDirectories(fileStorageProperties.getUploadPath());
        Files.createDirectories(fileStorageProperties.getAnalysisResultPath());
    }

    @Override
    public UserGraphDTO save(final MultipartFile file, User user, final GraphUploadFormat format) {

        // Saving first yields the id that names the file: record 42 is stored as 42.bin, and an
        // existing file of that name is overwritten.
        UserGraph userGraph = userGraphRepository.save(new UserGraph(
                user,
                file.getOriginalFilename(),
                format));

        // Copy file to the target location (Replacing existing file with the same name)
        Path targetLocation = fileStorageProperties.getUploadPath().resolve(userGraph.getId() + ".bin");
        try {
            Files.copy(file.getInputStream(), targetLocation, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log.error(ExceptionUtils.getStackTrace(e));
            // The IOException is logged with its stack trace and rethrown as the unchecked
            // GraphAnalyzerException, which carries only its message.
            throw new GraphAnalyzerException(e.getMessage());
        }

        return new UserGraphDTO(userGraph);
    }

    /**
     * deleteGraphs relies on the FileNotFoundException here to tell a graph with no stored file
     * from one whose file must be removed.
     */
    @Override
    public File getUserGraphFile(final Long id) throws FileNotFoundException {
        Path path = fileStorageProperties.getUploadPath().resolve(id + ".bin");
        final File file = new File(path.toUri());
        if (!file.exists()) {
            throw new FileNotFoundException("Graph file not exists!");
        }
        return file;
    }

    @Override
    public UserGraph getUserGraph(Long id) {
        // An unknown id throws GraphAnalyzerException instead of returning null.
        return userGraphRepository.findById(id).orElseThrow(
                () -> new GraphAnalyzerException("Graph of user can not be found!")
        );
    }

    @Override
    public List<UserGraphDTO> findAllByUser(final User user) {
        return userGraphRepository.findAllByUser(user).stream()
                .map(UserGraphDTO::new)
                .collect(Collectors.toList());
    }

    @Override
    public void delete(List<Long> ids) {
        // Ids with no matching record are not returned, so they are ignored.
        List<UserGraph> graphs = userGraphRepository.findAllByIdIn(ids);
        deleteGraphs(graphs);
    }

    @Override
    public void deleteAll(final User user) {
        List<UserGraph> graphs = userGraphRepository.findAllByUser(user);
        deleteGraphs(graphs);
    }

    @Override
    public void saveResultToFile(final @NotNull String fileName, final @NotNull Object result) throws IOException {
        Path path = fileStorageProperties.getAnalysisResultPath().resolve(fileName + ".bin");
        File resultFile = new File(path.toUri());
        String json = new Gson().toJson(result);
        try(FileOutputStream fileOutputStream = new FileOutputStream(resultFile)) {
            // getBytes uses the platform default charset, which matches the default-charset
            // InputStreamReader that loadResultFromFile reads with.
            fileOutputStream.write(json.getBytes());
            fileOutputStream.flush();
        } catch(IOException e){
            log.error(ExceptionUtils.getStackTrace(e));
            // The exception is logged, then rethrown unchanged, so the caller sees the original
            // IOException.
            throw e;
        }
    }

    /**
     * A missing or unreadable file becomes a GraphAnalyzerException; otherwise Gson parses the
     * text into the requested type.
     */
    @Override
    public <T> T loadResultFromFile(final String fileName, final Class<T> type) {
        final String json;
        try {
            Path result = fileStorageProperties.getAnalysisResultPath().resolve(fileName + ".bin");
            File analysisResult = new File(result.toUri());
            // The stream is closed on an error too.
            try (InputStream inputStream = new FileInputStream(analysisResult)) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                StringBuilder stringBuilder = new StringBuilder();

                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                // readLine drops line terminators, so lines are joined without them. Gson's
                // default toJson output has no line breaks, so a file written by saveResultToFile
                // reads back unchanged.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                json = stringBuilder.toString();
            }
        } catch (IOException e) {
            log.error(ExceptionUtils.getStackTrace(e));
            throw new GraphAnalyzerException("Error during reading analysis result from file");
        }

        return new Gson().fromJson(json, type);
    }

    /**
     * For each graph it deletes the result files and records first, then the graph file, then the
     * graph record. Each file is removed before its record. A file that can't be deleted throws
     * GraphAnalyzerException, which stops the loop with that record and all later graphs still
     * present.
     */
    protected void deleteGraphs(List<UserGraph> graphs) {
        for (UserGraph graph : graphs) {
            List<GraphAnalysisResult> analysisResults =
                    graphAnalysisResultRepository.findAllByUserGraphId(graph.getId());

            for (GraphAnalysisResult result : analysisResults) {
                Path analysisResultPath = fileStorageProperties.getAnalysisResultPath().resolve(result.getId() + ".bin");
                File analysisResult = new File(analysisResultPath.toUri());
                // A result record without a file is still deleted; only a file that exists and
                // fails to delete stops the loop.
                if (analysisResult.exists()) {
                    boolean isDeleted = analysisResult.delete();
                    if (!isDeleted) {
                        throw new GraphAnalyzerException("Graph result file can not be deleted!");
                    }
                }
                graphAnalysisResultRepository.delete(result);
            }

            File file;
            try {
                file = getUserGraphFile(graph.getId());
            } catch (FileNotFoundException e) {
                // No stored file for this graph, only the record has to go
                userGraphRepository.delete(graph);
                continue;
            }
            // File.delete reports failure by returning false rather than throwing, so the result
            // is checked explicitly.
            boolean deleted = file.delete();
            if (!deleted) {
                throw new GraphAnalyzerException("Graph file can not be deleted!");
            }
            userGraphRepository.delete(graph);
        }

    }

}
