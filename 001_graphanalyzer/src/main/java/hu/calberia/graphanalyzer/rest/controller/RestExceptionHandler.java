/*
 * Turns exceptions thrown by the controllers into RestResponse bodies with a failed status. Every
 * handler sends HTTP 200, so clients must read the status in the body rather than the HTTP code.
 */
package hu.calberia.graphanalyzer.rest.controller;

import hu.calberia.graphanalyzer.exception.GraphAnalyzerException;
import hu.calberia.graphanalyzer.rest.response.ResponseStatus;
import hu.calberia.graphanalyzer.rest.response.RestResponse;

import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class RestExceptionHandler {

    private static final Logger logger = Logger.getLogger(RestExceptionHandler.class.getSimpleName());

    @ExceptionHandler(value = { MethodArgumentNotValidException.class })
    protected ResponseEntity<RestResponse> handleMethodArgumentNotValid (MethodArgumentNotValidException ex) {
        // Each field error becomes "field message", and the errors are joined with ", ": errors on
        // email and password give "email must not be null, password must not be null".
        String errors = ex.getBindingResult()
                .getFieldErrors()
                .stream()
                .map(e -> String.join(" ", e.getField(), e.getDefaultMessage()))
                .collect(Collectors.joining(", "));
        RestResponse<Void> ret = new RestResponse<>();
        ret.setStatus(ResponseStatus.FAILED);
        ret.setErrorMessage(errors);
        return new ResponseEntity<>(ret, HttpStatus.OK);
    }

    @ExceptionHandler(value = { GraphAnalyzerException.class })
    protected ResponseEntity<RestResponse> handleGraphAnalyzerException (GraphAnalyzerException e) {
        logger.severe(ExceptionUtils.getStackTrace(e));
        return ResponseEntity.ok(RestResponse.failed(e));
    }

    /**
     * Spring picks the handler whose exception type is closest in the hierarchy, so this catch-all
     * receives only exceptions that the other three handlers do not match.
     */
    @ExceptionHandler(value = { Exception.class })
    protected ResponseEntity<RestResponse> handleException (Exception e) {
        logger.severe(ExceptionUtils.getStackTrace(e));
        return ResponseEntity.ok(RestResponse.failed(e));
    }

    @ExceptionHandler(value = { AccessDeniedException.class })
    protected ResponseEntity<RestResponse> handleAccessDeniedException (Exception e) {
        return ResponseEntity.ok(RestResponse.failed(e.getMessage()));
    }

}
