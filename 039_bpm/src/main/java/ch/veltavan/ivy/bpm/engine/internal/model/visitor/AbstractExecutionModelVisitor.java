/*
 * Default depth-first walk of the execution model. Each top-level process is handed its
 * acceptVisitor with this visitor, and then each element of a process. Embedded elements also lead
 * into the process they contain. Subclasses override single visit methods and keep the walk going
 * by leaving the others as they are or by calling super.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.visitor;

import ch.veltavan.ivy.bpm.engine.internal.model.EmbeddedProcess;
import ch.veltavan.ivy.bpm.engine.internal.model.EmbeddedProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.ExecutionModel;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.TopLevelProcess;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.ITopLevelProcess;

public class AbstractExecutionModelVisitor implements IExecutionModelVisitor
{
  @Override
  public void visitExecutionModel(ExecutionModel executionModel)
  {
    // The cast assumes that every process returned by the model is a TopLevelProcess; any other
    // implementation fails with a ClassCastException.
    for (ITopLevelProcess process : executionModel.getProcesses())
    {
      ((TopLevelProcess)process).acceptVisitor(this);
    }
  }

  @Override
  public void visitProcess(ch.veltavan.ivy.bpm.engine.internal.model.Process process)
  {
    for(IProcessElement processElement : process.getProcessElements())
    {
      ((ProcessElement)processElement).acceptVisitor(this);
    }
  }

  /**
   * Plain elements are leaves, so the walk stops here.
   */
  @Override
  public void visitProcessElement(ProcessElement processElement)
  {
  }

  @Override
  public void visitEmbeddedProcessElement(EmbeddedProcessElement processElement)
  {
    EmbeddedProcess embeddedProcess = processElement.getEmbeddedProcess();
    embeddedProcess.acceptVisitor(this);
  }

}
