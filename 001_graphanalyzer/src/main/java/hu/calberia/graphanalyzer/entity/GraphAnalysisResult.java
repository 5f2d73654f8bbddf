/*
 * Links an uploaded graph to an algorithm name. The unique constraint allows one row per graph and
 * algorithm pair, so the database rejects a second insert for the same pair.
 */
package hu.calberia.graphanalyzer.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Table(name = "GRAPH_ANALYSIS_RESULT",
        uniqueConstraints = @UniqueConstraint(columnNames = {"USER_GRAPH_ID", "ALGORITHM_TYPE"}))
@ToString
@Getter
@NoArgsConstructor
public class GraphAnalysisResult extends BaseEntity {

    @ManyToOne(optional = false)
    @JoinColumn(name = "USER_GRAPH_ID")
    private UserGraph userGraph;

    @Column(name = "ALGORITHM_TYPE", nullable = false)
    private String algorithmType;

    public GraphAnalysisResult(final UserGraph userGraph, final String algorithmType) {
        this.userGraph = userGraph;
        this.algorithmType = algorithmType;
    }
}
