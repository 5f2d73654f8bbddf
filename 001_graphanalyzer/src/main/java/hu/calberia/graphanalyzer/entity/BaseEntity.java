/*
 * Shared JPA superclass that gives each entity a database-generated identity id, which stays null
 * until the entity is first saved.
 */
package hu.calberia.graphanalyzer.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import lombok.Getter;

@MappedSuperclass
@Getter
public abstract class BaseEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
}
