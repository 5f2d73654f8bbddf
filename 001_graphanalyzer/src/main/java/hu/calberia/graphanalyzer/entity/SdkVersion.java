/*
 * Persists a named SDK in the SDK table, together with its uploader, its creation time and two
 * flags. Every column is non-null, and the JPA provider uses the no-argument constructor when it
 * loads rows.
 */
package hu.calberia.graphanalyzer.entity;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Entity
@Table(name = "SDK")
public class SdkVersion extends BaseEntity {

    @Column(name = "NAME", nullable = false)
    private String name;

    @Column(name = "CREATED_AT", nullable = false)
    private LocalDateTime createdAt;

    @ManyToOne(optional = false)
    @JoinColumn(name = "UPLOADER_ID")
    private User uploader;

    /**
     * Boxed Booleans can hold null, but these columns reject it, so both flags need a value before
     * the entity is saved.
     */
    @Column(name = "ORIGINAL", nullable = false)
    private Boolean isOriginal;

    @Column(name = "LOADED", nullable = false)
    private Boolean isLoaded;

    /**
     * Leaves createdAt unset, so the caller must set it through its setter before persisting; the
     * column is non-null and nothing here fills it.
     */
    public SdkVersion(String name, User uploader, Boolean isOriginal, Boolean isLoaded) {
        this.name = name;
        this.uploader = uploader;
        this.isOriginal = isOriginal;
        this.isLoaded = isLoaded;
    }

    public SdkVersion(final String name, final LocalDateTime createdAt, final User uploader, final Boolean isOriginal, final Boolean isLoaded) {
        this.name = name;
        this.createdAt = createdAt;
        this.uploader = uploader;
        this.isOriginal = isOriginal;
        this.isLoaded = isLoaded;
    }

    public SdkVersion() {
    }
}
