/*
 * Flat reply view of an SDK version. The entity constructor copies the version's fields and
 * replaces the uploader with its email, so a null uploader throws NullPointerException.
 */
package hu.calberia.graphanalyzer.dto;

import hu.calberia.graphanalyzer.entity.SdkVersion;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class SdkVersionDTO {

    private Long id;
    private String name;
    private LocalDateTime createdAt;
    private String uploader;
    private Boolean original;
    private Boolean loaded;

    public SdkVersionDTO(final SdkVersion version) {
        this(version.getId(), version.getName(), version.getCreatedAt(), version.getUploader().getEmail(),
                version.getIsOriginal(), version.getIsLoaded());
    }
}
