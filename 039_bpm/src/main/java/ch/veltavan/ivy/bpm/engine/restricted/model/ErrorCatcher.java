/*
 * Pairs an error code pattern with the process element that catches it, and chooses from a
 * collection of such pairs the element that should handle a given BpmError.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model;

import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.connector.ProcessElementInput;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.process.model.value.ErrorCode;

import java.util.Collection;

public class ErrorCatcher {
  
  private final ErrorCode errorCode;
  private final IProcessElement catcher;
  
  /**
   * Keeps the first catcher whose code matches the error and that ranks better than the best so
   * far. Ties keep the earlier one, because matchesBetterThan returns false when all criteria are
   * equal. Returns the winner's default error input, or null when nothing matches or the
   * collection is empty.
   */
  public static ProcessElementInput findCatcher(Collection<ErrorCatcher> catchers, BpmError error) {
    ErrorCodeMatcher bestMatch = null;
    IProcessElement bestMatchElement = null;
    for (ErrorCatcher errorCatcher : catchers) {
      ErrorCode errorCode = errorCatcher.getErrorCode();
      ErrorCodeMatcher matchCandidate = new ErrorCodeMatcher(errorCode, error);
      if (matchCandidate.catchesException() && matchCandidate.matchesBetterThan(bestMatch)) {
        bestMatch = matchCandidate;
        bestMatchElement = errorCatcher.getCatcher();
      }
    }
    if (bestMatchElement != null) {
      // The cast requires each catcher to be the internal ProcessElement implementation.
      return ((ProcessElement)bestMatchElement).getErrorInputs().getDefault();
    }
    return null;
  }
  
  public ErrorCatcher(ErrorCode errorCode, IProcessElement catcher) {
    this.errorCode = errorCode;
    this.catcher = catcher;
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }

  public IProcessElement getCatcher() {
    return catcher;
  }
  
  @Override
  public String toString() {
    return errorCode.getRawCode() + ": " +  catcher.format().optionalNameAndId();
  }

}
