/*
 * Unchecked exception carrying only a message; RestExceptionHandler turns it into a failed
 * response.
 */
package hu.calberia.graphanalyzer.exception;

public class GraphAnalyzerException extends RuntimeException {

	private static final long serialVersionUID = -7178890100158451831L;

	public GraphAnalyzerException(String message) {
		super(message);
	}

}
