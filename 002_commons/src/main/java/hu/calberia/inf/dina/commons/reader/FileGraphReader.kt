/*
 * Opens the file as a stream and hands it to the subclass's stream reader, so subclasses only
 * parse streams; use closes the stream even when parsing throws.
 */
package hu.calberia.inf.dina.commons.reader

import hu.calberia.inf.dina.commons.model.Graph
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.reflect.InvocationTargetException

abstract class FileGraphReader : GraphReader {

    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class)
    override fun readGraphFromFile(file: File, graph : Graph) {
        FileInputStream(file).use { stream ->
            readGraphFromInputStream(stream, graph)
        }
    }

}
