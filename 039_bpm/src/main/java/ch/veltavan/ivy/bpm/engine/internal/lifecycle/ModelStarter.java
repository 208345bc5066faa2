/*
 * Starts the process elements of an execution model that implement ILifecycleSupport by running
 * the progress-reporting traversal with this object as visitor. The traversal runs inside the
 * given execution context, and failures are handed to the problem reporter.
 */
package ch.veltavan.ivy.bpm.engine.internal.lifecycle;

import ch.veltavan.ivy.bpm.engine.internal.model.ExecutionModel;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.problem.ProblemReporter;
import ch.veltavan.ivy.bpm.engine.restricted.lifecycle.ILifecycleSupport;
import ch.veltavan.util.context.AbstractExecutionContext;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ModelStarter extends ExecutionModelTraverserWithProgress
{
  private final ExecutionModel executionModel;
  private final AbstractExecutionContext executionContext;
  private final ProblemReporter problemReporter;

  public ModelStarter(ExecutionModel executionModel, AbstractExecutionContext executionContext,
          ProblemReporter problemReporter)
  {
    // Progress goes to a NullProgressMonitor, so work units and sub-task labels are tracked but
    // shown nowhere.
    super("Start process element", SubMonitor.convert(new NullProgressMonitor()));
    this.executionModel = executionModel;
    this.executionContext = executionContext;
    this.problemReporter = problemReporter;
  }

  public void start() throws Exception
  {
    // The whole traversal runs inside one executeInContext call, so every element is started with
    // the same context in place.
    executionContext.executeInContext(() -> executionModel.acceptVisitor(this));
  }

  @Override
  public void work(ProcessElement element)
  {
    if (element instanceof ILifecycleSupport)
    {
      // Catching Throwable turns errors as well as exceptions from one element into a problem
      // report, so the walk goes on with the next element.
      try
      {
        ((ILifecycleSupport) element).start();
      }
      catch (Throwable cause)
      {
        problemReporter.reportProblem(element, "Error while starting process element", cause);
      }
    }
  }

}
