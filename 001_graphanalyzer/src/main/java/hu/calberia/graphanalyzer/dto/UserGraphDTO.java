/*
 * Copies an uploaded graph's id, file name and upload date into a read-only view; the inherited id
 * field is assigned directly.
 */
package hu.calberia.graphanalyzer.dto;

import hu.calberia.graphanalyzer.entity.UserGraph;

import java.time.LocalDateTime;

import lombok.Getter;

@Getter
public class UserGraphDTO extends BaseDTO {

    private String fileName;
    private LocalDateTime uploadDate;

    public UserGraphDTO(UserGraph graph) {
        this.id = graph.getId();
        this.fileName = graph.getFileName();
        this.uploadDate = graph.getUploadDate();
    }
}
