/*
 * Stand-in for the analysis SDK's GML reader; the real SDK jar is outside code.
 */
package hu.calberia.inf.dina;

import hu.calberia.inf.dina.commons.exception.GraphReaderException;
import hu.calberia.inf.dina.commons.model.Graph;
import hu.calberia.inf.dina.commons.model.Vertex;
import hu.calberia.inf.dina.commons.reader.FileGraphReader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the node [ id N ... ] and edge [ source A target B ... ] blocks of a GML graph [ ... ];
 * other keys are skipped.
 */
public class GMLGraphReader extends FileGraphReader {

    private static final Pattern TOKEN = Pattern.compile("\"[^\"]*\"|\\[|]|[^\\s\\[\\]]+");

    @Override
    public void readGraphFromInputStream(final InputStream inputStream, final Graph graph) throws GraphReaderException {
        String text;
        try {
            text = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new GraphReaderException(e.getMessage());
        }
        List<String> tokens = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(text);
        while (matcher.find()) {
            tokens.add(matcher.group());
        }
        Iterator<String> iterator = tokens.iterator();
        List<Entry<String, Object>> document = parseList(iterator, false);
        List<Entry<String, Object>> graphBlock = block(document, "graph");
        if (graphBlock == null) {
            throw new GraphReaderException("GML file has no graph [ ... ] block");
        }
        for (Entry<String, Object> entry : graphBlock) {
            if (entry.getKey().equals("node")) {
                int id = intValue(entry, "id");
                graph.getGraph().computeIfAbsent(id, Vertex::new);
            } else if (entry.getKey().equals("edge")) {
                VertexPairGraphReader.addEdge(graph, intValue(entry, "source"), intValue(entry, "target"));
            }
        }
    }

    // Reads key value pairs up to the closing bracket of the list (or the end of the file at top level)
    private static List<Entry<String, Object>> parseList(final Iterator<String> tokens, final boolean nested)
            throws GraphReaderException {
        List<Entry<String, Object>> entries = new ArrayList<>();
        while (tokens.hasNext()) {
            String key = tokens.next();
            if (key.equals("]")) {
                if (!nested) {
                    throw new GraphReaderException("GML file has an unmatched ]");
                }
                return entries;
            }
            if (!tokens.hasNext()) {
                throw new GraphReaderException("GML key " + key + " has no value");
            }
            String value = tokens.next();
            if (value.equals("[")) {
                entries.add(new SimpleEntry<>(key, parseList(tokens, true)));
            } else if (value.equals("]")) {
                throw new GraphReaderException("GML key " + key + " has no value");
            } else {
                entries.add(new SimpleEntry<>(key, value));
            }
        }
        if (nested) {
            throw new GraphReaderException("GML file has an unclosed [");
        }
        return entries;
    }

    @SuppressWarnings("unchecked")
    private static List<Entry<String, Object>> block(final List<Entry<String, Object>> entries, final String key) {
        return entries.stream()
                .filter(entry -> entry.getKey().equals(key) && entry.getValue() instanceof List)
                .map(entry -> (List<Entry<String, Object>>) entry.getValue())
                .findFirst()
                .orElse(null);
    }

    private static int intValue(final Entry<String, Object> entry, final String key) throws GraphReaderException {
        if (!(entry.getValue() instanceof List)) {
            throw new GraphReaderException("GML " + entry.getKey() + " is not a [ ... ] block");
        }
        @SuppressWarnings("unchecked")
        List<Entry<String, Object>> entries = (List<Entry<String, Object>>) entry.getValue();
        for (Entry<String, Object> field : entries) {
            if (field.getKey().equals(key)) {
                try {
                    return Integer.parseInt(String.valueOf(field.getValue()));
                } catch (NumberFormatException e) {
                    throw new GraphReaderException("GML " + entry.getKey() + " has a " + key + " that is not an integer");
                }
            }
        }
        throw new GraphReaderException("GML " + entry.getKey() + " has no " + key);
    }
}
