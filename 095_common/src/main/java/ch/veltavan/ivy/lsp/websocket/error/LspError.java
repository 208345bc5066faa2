package ch.veltavan.ivy.lsp.websocket.error;

import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode;

/**
 * Turns failures of a request into the error reply the client receives.
 */
public final class LspError {

  private LspError() {}

  /**
   * A response error exception is kept; any other exception becomes an internal error with the
   * exception's message and, as data, its class name.
   */
  public static ResponseErrorException toLspResponseErrorException(Exception ex) {
    if (ex instanceof ResponseErrorException responseError) {
      return responseError;
    }
    var message = ex.getMessage() == null ? ex.getClass().getName() : ex.getMessage();
    var exception = new ResponseErrorException(new ResponseError(ResponseErrorCode.InternalError, message, ex.getClass().getName()));
    exception.initCause(ex);
    return exception;
  }
}
