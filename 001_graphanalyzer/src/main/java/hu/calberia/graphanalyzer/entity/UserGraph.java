/*
 * Persists the record of an uploaded graph file: its owning user, file name, format and upload
 * time. The constructor takes the caller's fields, and the upload date is stamped automatically
 * just before the first insert.
 */
package hu.calberia.graphanalyzer.entity;

import hu.calberia.graphanalyzer.vo.GraphUploadFormat;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;
import javax.persistence.Table;

import lombok.Getter;

@Entity
@Table(name = "UPLOADED_GRAPH")
@Getter
public class UserGraph extends BaseEntity {

    @ManyToOne(optional = false)
    @JoinColumn(name = "USER_ID")
    private User user;

    @Column(name = "FILE_NAME", nullable = false)
    private String fileName;

    @Column(name = "UPLOAD_DATE", nullable = false)
    private LocalDateTime uploadDate;

    /**
     * Stored as the enum constant's name, so renaming a GraphUploadFormat constant would stop
     * existing rows from loading.
     */
    @Column(name = "FILE_FORMAT", nullable = false)
    @Enumerated(EnumType.STRING)
    private GraphUploadFormat format;

    public UserGraph(User user, String fileName, GraphUploadFormat format) {
        this.user = user;
        this.fileName = fileName;
        this.format = format;
    }

    @PrePersist
    public void onPrePersist() {
        // Runs only before the entity is first persisted, so it takes the server's local clock and
        // later updates don't refresh it.
        this.uploadDate = LocalDateTime.now();
    }

    public UserGraph() {
    }
}
