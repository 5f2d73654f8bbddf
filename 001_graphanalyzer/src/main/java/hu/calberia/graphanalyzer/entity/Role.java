/*
 * JPA entity for the ROLES table; each role has a unique, non-null name that serves as an
 * authority.
 */
package hu.calberia.graphanalyzer.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;

@Entity
@Table(name = "ROLES")
@Getter
public class Role extends BaseEntity {

    @Column(name = "ROLE_NAME", nullable = false, unique = true)
    private String roleName;
}
