/*
 * Contract for managing uploaded SDK jar versions: storing, listing, reloading and deleting them,
 * and tracking which one is loaded and which is the original.
 */
package hu.calberia.graphanalyzer.service;

import hu.calberia.graphanalyzer.dto.SdkVersionDTO;
import hu.calberia.graphanalyzer.entity.User;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface SDKService {

    Long save(MultipartFile file, User user);

    void reload(Long id);

    List<SdkVersionDTO> list();

    Long getCurrentVersion();

    void delete(List<Long> ids);

    void clear();

    boolean setAsOriginal(Long id);

}
