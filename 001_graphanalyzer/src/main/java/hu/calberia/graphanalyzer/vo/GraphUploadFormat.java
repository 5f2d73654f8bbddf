package hu.calberia.graphanalyzer.vo;

/**
 * GML is read with the SDK's GMLGraphReader, every other format with its VertexPairGraphReader.
 */
public enum GraphUploadFormat {
    CSV,
    GML
}
