package ch.veltavan.ivy.bpm.exec.restricted.scripting;

import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInvocationException;
import ch.veltavan.ivy.scripting.execution.IvyScriptResult;

/**
 * To be used in BPM exec context to allow easy access BPM system error exception
 */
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
