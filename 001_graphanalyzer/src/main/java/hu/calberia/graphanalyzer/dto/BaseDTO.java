/*
 * Subclasses set the protected id, and outside code only reads it through getId.
 */
package hu.calberia.graphanalyzer.dto;

import lombok.Getter;

@Getter
public abstract class BaseDTO {

    protected Long id;
}
