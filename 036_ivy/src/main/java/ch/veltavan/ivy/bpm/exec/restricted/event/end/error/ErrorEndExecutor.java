/*
 * Raises a BpmError when an error end event executes. It evaluates the error object script against
 * the incoming data, combines the result with the configured error code into one BpmError, and
 * runs the handler script with that error bound to the variable error. It then throws the error.
 * One injected script executor serves each of the two scripts.
 */
package ch.veltavan.ivy.bpm.exec.restricted.event.end.error;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEndEventExecutor;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.bpm.error.BpmPublicErrorBuilder;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import com.google.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class ErrorEndExecutor implements IEndEventExecutor<ErrorEndConfig> {

  @Inject
  BpmIvyScriptExecutor errorObjectExecutor;
  @Inject
  BpmIvyScriptExecutor handlerScriptExecutor;
    
  @Override
  public void execute(ErrorEndConfig config, Object in, IEndEventContext context) {
    final BpmError bpmError = createFinalBpmError(config, in);
    throw bpmError;
  }

  /**
   * Public, so the error can be built without being thrown; the handler script still runs before
   * the error is returned.
   */
  public BpmError createFinalBpmError(ErrorEndConfig config, Object in) {
    BpmError errorCauseObject = evaluateErrorCauseObject(in, config.errorObjectExpr());
    BpmError bpmError = createBpmError(config, errorCauseObject);
    runHandlerScript(config, in, bpmError);
    return bpmError;
  }

  private BpmError evaluateErrorCauseObject(Object in, IvyScriptCode errorObjectExpr) {
    return errorObjectExecutor
            .forScript(errorObjectExpr)
            .withValueForInVariable(in).execute().getResultAs(BpmError.class);
  }

  /**
   * When both are present, the error code defines the error and the evaluated object becomes its
   * cause. With only the object, the error is created from it, and with neither, an
   * IllegalStateException is thrown.
   */
  private static BpmError createBpmError(ErrorEndConfig config, BpmError errorCauseObject) {
    BpmPublicErrorBuilder builder = null;
    var errorCode = config.errorCode().getRawCode();
    if (StringUtils.isNotBlank(errorCode)) {
      builder = BpmError.create(errorCode);
    }
    if (errorCauseObject != null) {
      if (builder == null) {
        builder = BpmError.create(errorCauseObject);
      } else {
        builder = builder.withCause(errorCauseObject);
      }
    }

    if (builder == null) {
      throw new IllegalStateException("Either error code or error cause must be available");
    }
    return builder.build();
  }

  /**
   * The handler sees the same in object as the cause script, plus the finished error.
   */
  private void runHandlerScript(ErrorEndConfig config, Object in, BpmError bpmError) {
    handlerScriptExecutor
            .forScript(config.handlerScriptCode())
            .withValueForInVariable(in)
            .withValueForVariable(bpmError, "error")
            .execute();
  }

}
