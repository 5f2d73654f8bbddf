/*
 * Carries one analysis result as a type label plus an arbitrary payload; outside this package it
 * is built through the builder, because the constructor is package-private.
 */
package hu.calberia.graphanalyzer.dto;

import javax.validation.constraints.NotBlank;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Getter
@Setter
public class AnalysisResultDTO {

    @NotBlank
    private String type;

    @NotBlank
    private Object data;
}
