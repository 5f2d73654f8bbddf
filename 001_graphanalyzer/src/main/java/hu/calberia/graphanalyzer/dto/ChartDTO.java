/*
 * Accumulates chart points as parallel lists of integer x values and double y values; each index
 * forms one point only if callers add values in pairs.
 */
package hu.calberia.graphanalyzer.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class ChartDTO {

    private List<Integer> xAxis = new ArrayList<>();
    private List<Double> yAxis = new ArrayList<>();

    void addXAxisValue(Integer value) {
        xAxis.add(value);
    }

    void addYAxisValue(Double value) {
        yAxis.add(value);
    }
}
