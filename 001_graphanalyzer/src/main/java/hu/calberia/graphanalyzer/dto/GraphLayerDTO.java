/*
 * Describes one numbered layer with a count and an element string for each of the IN, OUT and
 * INOUT groups; an unset group stays zero and empty rather than null.
 */
package hu.calberia.graphanalyzer.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GraphLayerDTO {

    private Integer layerID;
    private Integer sizeIN = 0;
    private Integer sizeOUT = 0;
    private Integer sizeINOUT = 0;
    private String elementsIN = "";
    private String elementsOUT = "";
    private String elementsINOUT = "";

    GraphLayerDTO(Integer layerID) {
        this.layerID = layerID;
    }
}
