/*
 * Routes a BpmError from a call to the error return input on top of the token's call stack,
 * storing the error on the token first.
 */
package ch.veltavan.ivy.bpm.engine.restricted.error;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionResult;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.error.BpmError;

public class CallExceptionHandler {

  private final ProcessToken processToken;

  public CallExceptionHandler(ProcessToken processToken) {
    this.processToken = processToken;
  }

  public ExecutionResult handleException(BpmError error) {
    processToken.setError(error);
    ProcessElementInput errorInput = processToken.getCallStack().peekErrorReturnInput();
    return ExecutionResult.proceedAtInput(errorInput, processToken);
  }

}
