/*
 * Ends a process path with an error. The configured error-object script is evaluated with the
 * incoming data, and its result is combined with the configured error code into a BpmError. The
 * handler script then runs with the incoming data and with that error bound as "error", and
 * execute throws the finished error. Each script uses its own injected executor. Because
 * createFinalBpmError is public, the error can be built and the handler run without throwing.
 */
package ch.veltavan.ivy.bpm.exec.restricted.event.end.error;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IEndEventExecutor;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.bpm.error.BpmPublicErrorBuilder;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

import com.google.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class ErrorEndExecutor implements IEndEventExecutor<ErrorEndConfig>
{
  @Inject
  BpmIvyScriptExecutor errorObjectExecutor;
  @Inject
  BpmIvyScriptExecutor handlerScriptExecutor;

  @Override
  public void execute(ErrorEndConfig config, Object in, IEndEventContext context)
  {
    // Never returns normally; the handler script has already run by the time the error is thrown.
    throw createFinalBpmError(config, in);
  }

  public BpmError createFinalBpmError(ErrorEndConfig config, Object in)
  {
    BpmError errorCauseObject = evaluateErrorCauseObject(in, config.errorObjectExpr());
    BpmError bpmError = createBpmError(config, errorCauseObject);
    runHandlerScript(config, in, bpmError);
    return bpmError;
  }

  private BpmError evaluateErrorCauseObject(Object in, IvyScriptCode errorObjectExpr)
  {
    return errorObjectExecutor.forScript(errorObjectExpr)
            .withValueForInVariable(in)
            .execute()
            .getResultAs(BpmError.class);
  }

  private static BpmError createBpmError(ErrorEndConfig config, BpmError errorCauseObject)
  {
    BpmPublicErrorBuilder builder = null;
    String errorCode = config.errorCode().getRawCode();
    // A blank code counts as absent. When a code is present, the evaluated object becomes its
    // cause; when it is absent, the object itself is the base of the new error.
    if (StringUtils.isNotBlank(errorCode))
    {
      builder = BpmError.create(errorCode);
    }
    if (errorCauseObject != null)
    {
      if (builder == null)
      {
        builder = BpmError.create(errorCauseObject);
      }
      else
      {
        builder = builder.withCause(errorCauseObject);
      }
    }
    
    if (builder == null)
    {
      throw new IllegalStateException("Either error code or error cause must be available");
    }
    return builder.build();
  }

  private void runHandlerScript(ErrorEndConfig config, Object in, BpmError bpmError)
  {
    handlerScriptExecutor.forScript(config.handlerScriptCode())
            .withValueForInVariable(in)
            .withValueForVariable(bpmError, "error")
            .execute();
  }

}
