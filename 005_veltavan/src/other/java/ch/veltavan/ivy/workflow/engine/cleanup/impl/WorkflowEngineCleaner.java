/*
 * Registers engine cleanup under the id and name "workflow" and delegates each clean call to the
 * current workflow context.
 */
package ch.veltavan.ivy.workflow.engine.cleanup.impl;

import ch.veltavan.ivy.engine.cleanup.EngineCleaner;
import ch.veltavan.ivy.workflow.IWorkflowContext;

public class WorkflowEngineCleaner implements EngineCleaner {

  @Override
  public String id() {
    return "workflow";
  }

  @Override
  public String name() {
    return "workflow";
  }

  @Override
  public void clean() {
    IWorkflowContext.current().cleanup();
  }

}
