/*
 * JPA entity for an account: a unique email, a password hash and a set of roles joined through the
 * USER_ROLE table.
 */
package hu.calberia.graphanalyzer.entity;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * USER is a reserved word in SQL, so the table is USERS.
 */
@Entity
@Table(name = "USERS")
@Getter
@Setter
public class User extends BaseEntity {

    @Column(name = "EMAIL", nullable = false, unique = true)
    private String email;

    /**
     * BCrypt hash, never the plain password.
     */
    @Column(name = "PASSWORD", nullable = false)
    private String password;

    /**
     * Roles are fetched eagerly, so a user loaded for sign-in already holds its authorities
     * without an open session.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "USER_ROLE",
            joinColumns = @JoinColumn(name = "USER_ID"),
            inverseJoinColumns = @JoinColumn(name = "ROLE_ID"))
    private Set<Role> roles = new HashSet<>();
}
