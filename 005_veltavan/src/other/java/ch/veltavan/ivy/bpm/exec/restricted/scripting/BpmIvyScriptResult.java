/*
 * Adapts a base script result so that invocation exceptions raised from it surface as engine
 * system errors, with the original exception kept as cause.
 */
package ch.veltavan.ivy.bpm.exec.restricted.scripting;

import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInvocationException;
import ch.veltavan.ivy.scripting.execution.IvyScriptResult;

public class BpmIvyScriptResult extends IvyScriptResult {

  public BpmIvyScriptResult(IvyScriptResult result) {
    super(result);
  }

  @Override
  protected RuntimeException runtimeException(IvyScriptInvocationException ex) {
    return BpmSystemErrorBuilder.create()
            .withCause(ex)
            .build();
  }

}
