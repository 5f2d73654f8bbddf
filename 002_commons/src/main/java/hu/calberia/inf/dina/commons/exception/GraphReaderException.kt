/*
 * Defines an IOException subtype that carries only an optional message.
 */
package hu.calberia.inf.dina.commons.exception

import java.io.IOException

class GraphReaderException(message: String?) : IOException(message)
