/*
 * Contract for filling a caller-supplied Graph from an InputStream or a File; readers fill the
 * given graph in place rather than returning one.
 */
package hu.calberia.inf.dina.commons.reader

import hu.calberia.inf.dina.commons.exception.GraphReaderException
import hu.calberia.inf.dina.commons.model.Graph
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.InvocationTargetException

interface GraphReader {
    @Throws(GraphReaderException::class)
    fun readGraphFromInputStream(inputStream: InputStream, graph: Graph)

    @Throws(
        GraphReaderException::class,
        IOException::class,
        IllegalAccessException::class,
        InvocationTargetException::class
    )
    fun readGraphFromFile(file: File, graph: Graph)
}
