/*
 * Keeps SDK jar versions as DiNA-<id>.jar files in the configured SDK directory, each paired with
 * an SdkVersion record that carries a loaded and an original flag. At startup it reloads the
 * version flagged loaded, or the original one if none is. save writes the record before the file,
 * so the record's id names the file. reload passes the id to DinaSupport and then moves the loaded
 * flag; setAsOriginal copies a jar over DiNA.jar and then moves the original flag. delete and
 * clear skip versions flagged loaded or original.
 */
package hu.calberia.graphanalyzer.service.impl;

import hu.calberia.graphanalyzer.configuration.FileStorageProperties;
import hu.calberia.graphanalyzer.dto.SdkVersionDTO;
import hu.calberia.graphanalyzer.entity.SdkVersion;
import hu.calberia.graphanalyzer.entity.User;
import hu.calberia.graphanalyzer.exception.GraphAnalyzerException;
import hu.calberia.graphanalyzer.repository.SdkRepository;
import hu.calberia.graphanalyzer.service.SDKService;
import hu.calberia.graphanalyzer.support.DinaSupport;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.multipart.MultipartFile;

@Service
@Validated
public class SDKServiceImpl implements SDKService, InitializingBean {

  private static final Logger log = LoggerFactory.getLogger(SDKServiceImpl.class);

  private final FileStorageProperties fileStorageProperties;
  private final SdkRepository sdkRepository;

  public SDKServiceImpl(
          final FileStorageProperties fileStorageProperties,
          final SdkRepository sdkRepository) {
    this.fileStorageProperties = fileStorageProperties;
    this.sdkRepository = sdkRepository;
  }

  /**
   * Runs once after construction. The directory is created before anything is copied into it, then
   * getCurrentVersion picks what to load: 7 gives reloadSDK(7), and null gives the argument-free
   * reloadSDK().
   */
  @Override
  public void afterPropertiesSet() throws Exception {
    Files.createDirectories(fileStorageProperties.getSdkPath());
    Long versionId = getCurrentVersion();
    if (versionId != null) {
      log.info("Loading SDK version: " + versionId);
      DinaSupport.reloadSDK(versionId);
    } else {
      log.info("Loading original SDK version");
      DinaSupport.reloadSDK();
    }
  }

  /**
   * The generated id names the file, so id 12 gives DiNA-12.jar. GraphAnalyzerException is
   * unchecked, so a failed copy rolls back the transaction and the new record with it.
   */
  @Override
  @Transactional
  public Long save(final MultipartFile file, User user) {
    SdkVersion version =
        sdkRepository.save(new SdkVersion(file.getOriginalFilename(), LocalDateTime.now(), user, false, false));

    // Copy file to the target location (Replacing existing file with the same name)
    Path targetLocation = fileStorageProperties.getSdkPath().resolve("DiNA-" + version.getId() + ".jar");
    try {
      Files.copy(file.getInputStream(), targetLocation, StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
        log.error(ExceptionUtils.getStackTrace(e));
        throw new GraphAnalyzerException("Failed to save new SDK file");
    }
    return version.getId();
  }

  /**
   * The flags change in a transaction of its own, which also commits when the holder calls this
   * after an analysis' transaction has completed.
   */
  @Override
  @Transactional(propagation = Propagation.REQUIRES_NEW)
  public void reload(Long id) {
    // Id 0 selects the original SDK; a null id throws NullPointerException when the Long is
    // unboxed for this comparison.
    if (id == 0) {
        DinaSupport.reloadSDK();
    } else {
        DinaSupport.reloadSDK(id);
    }
    // This line is reached only after DinaSupport returns, so a failed reload leaves the previous
    // version flagged loaded.
    setNewLoadedVersion(id);
  }

  @Override
  public List<SdkVersionDTO> list() {
    return sdkRepository.findAll().stream().map(SdkVersionDTO::new).collect(Collectors.toList());
  }

  @Override
  public Long getCurrentVersion() {
    Optional<SdkVersion> sdkVersionOptional = sdkRepository.findSdkVersionByIsLoadedIsTrue();
    return sdkVersionOptional.map(SdkVersion::getId).orElse(null);
  }

  @Override
  public void delete(List<Long> ids) {
    // Loaded, original and unknown ids are not returned by this query, so they are skipped without
    // error.
    List<SdkVersion> versions = sdkRepository.findAllByIdInAndIsLoadedIsFalseAndIsOriginalIsFalse(ids);
    deleteVersions(versions);
  }

  @Override
  public void clear() {
    // The repository yields an Optional list of the versions that are neither original nor loaded;
    // an empty Optional deletes nothing.
    sdkRepository.findSdkVersionByIsOriginalIsFalseAndIsLoadedIsFalse().ifPresent(this::deleteVersions);
  }

  @Override
  @Transactional
  public boolean setAsOriginal(Long id) {
    // For example, id 5 copies DiNA-5.jar over DiNA.jar; a missing source file throws before any
    // flag changes.
    Path sourceLocation = fileStorageProperties.getSdkPath().resolve("DiNA-" + id + ".jar");
    Path targetLocation = fileStorageProperties.getSdkPath().resolve("DiNA.jar");
    try {
      Files.copy(sourceLocation, targetLocation, StandardCopyOption.REPLACE_EXISTING);
      setNewOriginalVersion(id);
      // Returns true only when no version is flagged loaded, which is the case where startup uses
      // the argument-free reloadSDK().
      return sdkRepository.findSdkVersionByIsLoadedIsTrue().isEmpty();
    } catch (IOException e) {
        log.error(ExceptionUtils.getStackTrace(e));
        throw new GraphAnalyzerException(e.getMessage());
    }
  }

  /**
   * Each jar is removed before its record, so a record goes only once its file has. A file that
   * can't be deleted, including a missing one, throws and leaves the later versions untouched.
   */
  protected void deleteVersions(List<SdkVersion> versions) {
      for (SdkVersion version : versions) {
        Path targetLocation = fileStorageProperties.getSdkPath().resolve("DiNA-" + version.getId() + ".jar");
        try {
          Files.delete(targetLocation);
          sdkRepository.delete(version);
        } catch (IOException e) {
          log.error(ExceptionUtils.getStackTrace(e));
          throw new GraphAnalyzerException(e.getMessage());
        }
      }
  }

  /**
   * Clears the old holder's loaded flag first, so at most one version stays flagged. For id 0 the
   * target is the version flagged original. If there is none, or for any other id, the target is
   * looked up by id, and an unknown id leaves no version flagged loaded.
   */
  @Transactional
  void setNewLoadedVersion(Long id) {
    Optional<SdkVersion> loadedSdkVersionOptional = sdkRepository.findSdkVersionByIsLoadedIsTrue();
    if (loadedSdkVersionOptional.isPresent()){
      SdkVersion loadedSdkVersion = loadedSdkVersionOptional.get();
      loadedSdkVersion.setIsLoaded(false);
      sdkRepository.save(loadedSdkVersion);
    }
    Optional<SdkVersion> sdkVersionOptional = Optional.empty();
    if (id == 0) {
        sdkVersionOptional = sdkRepository.findSdkVersionByIsOriginalIsTrue();
    }
    if (sdkVersionOptional.isEmpty()) {
        sdkVersionOptional = sdkRepository.findById(id);
    }
    if (sdkVersionOptional.isPresent()) {
      SdkVersion sdkVersion = sdkVersionOptional.get();
      sdkVersion.setIsLoaded(true);
      sdkRepository.save(sdkVersion);
    }
  }

  /**
   * Does the same swap for the original flag: the old original loses the flag first, and an
   * unknown id leaves no version flagged original.
   */
  @Transactional
  void setNewOriginalVersion(Long id) {
    Optional<SdkVersion> originalSdkVersionOptional = sdkRepository.findSdkVersionByIsOriginalIsTrue();
    if (originalSdkVersionOptional.isPresent()){
      SdkVersion originalSdkVersion = originalSdkVersionOptional.get();
      originalSdkVersion.setIsOriginal(false);
      sdkRepository.save(originalSdkVersion);
    }
    Optional<SdkVersion> sdkVersionOptional = sdkRepository.findById(id);
    if (sdkVersionOptional.isPresent()) {
      SdkVersion sdkVersion = sdkVersionOptional.get();
      sdkVersion.setIsOriginal(true);
      sdkRepository.save(sdkVersion);
    }
  }

}
