/*
 * Wraps a REST result in an envelope of a status, a data list and an error code and message.
 * Constructors build OK responses. The static failed factories build FAILED ones typed
 * RestResponse<Void>, so they carry no data. The overload chosen by the argument's static type
 * sets the error code. A GraphAnalyzerException exposes only its message, and any other Exception
 * exposes its full stack trace.
 */
package hu.calberia.graphanalyzer.rest.response;

import hu.calberia.graphanalyzer.exception.GraphAnalyzerException;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class RestResponse<T> {

  private ResponseStatus status;
  private List<T> data;
  private String errorCode;
  private String errorMessage;

  public static RestResponse<Void> failed(final GraphAnalyzerException e) {
    return failed("GRAPH_ANALYZER_EXCEPTION", e.getMessage());
  }

  public static RestResponse<Void> failed(final Exception e) {
    return failed("INTERNAL_EXCEPTION", ExceptionUtils.getStackTrace(e));
  }

  /**
   * Unlike the two-argument form, this leaves errorCode null.
   */
  public static RestResponse<Void> failed(final String errorMessage) {
    final RestResponse<Void> ret = new RestResponse<>();
    ret.setStatus(ResponseStatus.FAILED);
    ret.setErrorCode(null);
    ret.setErrorMessage(errorMessage);
    return ret;
  }

  public static RestResponse<Void> failed(final String errorCode, final String errorMessage) {
    final RestResponse<Void> ret = new RestResponse<>();
    ret.setStatus(ResponseStatus.FAILED);
    // A null code becomes "ERROR", so this form always yields a non-null code.
    ret.setErrorCode(errorCode == null ? "ERROR" : errorCode);
    ret.setErrorMessage(errorMessage);
    return ret;
  }

  public RestResponse() {
    this.status = ResponseStatus.OK;
  }

  /**
   * A null item leaves data null instead of a one-element list; otherwise it is wrapped in an
   * immutable singleton list.
   */
  public RestResponse(T data) {
    this();
    if (data == null) {
      return;
    }
    this.data = Collections.singletonList(data);
  }

  /**
   * The list is stored as given, so later changes the caller makes to it show through.
   */
  public RestResponse(List<T> data) {
    this();
    this.data = data;
  }

  public ResponseStatus getStatus() {
    return status;
  }

  public List<T> getData() {
    return data;
  }

  public String getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setStatus(final ResponseStatus status) {
    this.status = status;
  }

  public void setData(final List<T> data) {
    this.data = data;
  }

  public void setErrorCode(final String errorCode) {
    this.errorCode = errorCode;
  }

  public void setErrorMessage(final String errorMessage) {
    this.errorMessage = errorMessage;
  }
}
