/*
 * Walks an execution model while reporting progress on an Eclipse SubMonitor: one unit per process
 * and, within each process, one unit per element. The subclass hook work runs for each plain and
 * embedded element visited. On entry to a process or element, the monitor field is switched to a
 * child monitor. It is switched back to the parent in a finally block, so any visits made by the
 * super visitor report into the child of the level being visited. Subclasses supply the task name
 * used in sub-task labels and the per-element action.
 */
package ch.veltavan.ivy.bpm.engine.internal.lifecycle;

import ch.veltavan.ivy.bpm.engine.internal.model.EmbeddedProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.ExecutionModel;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.visitor.AbstractExecutionModelVisitor;

import org.eclipse.core.runtime.SubMonitor;

abstract class ExecutionModelTraverserWithProgress extends AbstractExecutionModelVisitor
{
  private final String taskName;
  /**
   * Not final because it always points at the monitor of the level currently being visited and is
   * reset to the parent on the way back out.
   */
  private SubMonitor monitor;

  ExecutionModelTraverserWithProgress(String taskName, SubMonitor monitor)
  {
    this.taskName = taskName;
    this.monitor = monitor;
  }

  public abstract void work(ProcessElement element);

  @Override
  public void visitExecutionModel(ExecutionModel executionModel)
  {
    monitor.setWorkRemaining(executionModel.getProcesses().size());
    try
    {
      super.visitExecutionModel(executionModel);
    }
    finally
    {
      monitor.done();
    }
  }

  @Override
  public void visitProcess(ch.veltavan.ivy.bpm.engine.internal.model.Process process)
  {
    SubMonitor parent = monitor;
    SubMonitor processMonitor = monitor.newChild(1);
    try
    {
      monitor = processMonitor;
      monitor.setWorkRemaining(process.getProcessElements().size());
      super.visitProcess(process);
    }
    finally
    {
      processMonitor.done();
      monitor = parent;
    }
  }

  @Override
  public void visitEmbeddedProcessElement(EmbeddedProcessElement element)
  {
    SubMonitor parent = monitor;
    SubMonitor elementMonitor = monitor.newChild(1);
    try
    {
      monitor = elementMonitor;
      // Two units are set: one is consumed by work, and the other is left for the super call,
      // which runs while this child is the current monitor.
      monitor.setWorkRemaining(2);
      monitor.subTask(getProcessElementSubTask(element));
      work(element);
      monitor.worked(1);
      super.visitEmbeddedProcessElement(element);
    }
    finally
    {
      elementMonitor.done();
      monitor = parent;
    }
  }

  @Override
  public void visitProcessElement(ProcessElement element)
  {
    SubMonitor parent = monitor;
    SubMonitor elementMonitor = monitor.newChild(1);
    try
    {
      monitor = elementMonitor;
      monitor.setWorkRemaining(1);
      monitor.subTask(getProcessElementSubTask(element));
      work(element);
      monitor.worked(1);
      super.visitProcessElement(element);
    }
    finally
    {
      elementMonitor.done();
      monitor = parent;
    }
  }

  private String getProcessElementSubTask(ProcessElement element)
  {
    return taskName + " " + element.format().path().nameOrId();
  }

}
