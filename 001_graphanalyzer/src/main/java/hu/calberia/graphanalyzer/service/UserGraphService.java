/*
 * Contract for a user's uploaded graphs. It covers storing an upload with its format, looking up
 * the record or its stored file, and listing and deleting by id or by user. It also writes and
 * reads analysis result objects under a file name.
 */
package hu.calberia.graphanalyzer.service;

import hu.calberia.graphanalyzer.dto.UserGraphDTO;
import hu.calberia.graphanalyzer.entity.User;
import hu.calberia.graphanalyzer.entity.UserGraph;
import hu.calberia.graphanalyzer.vo.GraphUploadFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.validation.constraints.NotNull;

import org.springframework.web.multipart.MultipartFile;

public interface UserGraphService {

    UserGraphDTO save(MultipartFile file, User user, GraphUploadFormat format);

    void delete(List<Long> id);

    void deleteAll(User user);

    File getUserGraphFile(Long id) throws FileNotFoundException;

    UserGraph getUserGraph(Long id);

    List<UserGraphDTO> findAllByUser(User user);

    /**
     * Objects written here are read back by loadResultFromFile under the same file name; the
     * implementation stores them as Gson JSON.
     */
    void saveResultToFile(@NotNull String fileName, @NotNull Object result) throws IOException;

    <T> T loadResultFromFile(String fileName, Class<T> type);
}
