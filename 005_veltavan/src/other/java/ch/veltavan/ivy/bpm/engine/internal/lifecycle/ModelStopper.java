/*
 * Stops the lifecycle-aware process elements of one execution model, mirroring the starter: stop
 * runs the visitor walk inside the given execution context, and work calls stop on each
 * ILifecycleSupport element. Failures go to the problem reporter rather than being rethrown, so
 * one element that fails does not keep the rest from stopping.
 */
package ch.veltavan.ivy.bpm.engine.internal.lifecycle;

import ch.veltavan.ivy.bpm.engine.internal.model.ExecutionModel;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.problem.ProblemReporter;
import ch.veltavan.ivy.bpm.engine.restricted.lifecycle.ILifecycleSupport;
import ch.veltavan.util.context.AbstractExecutionContext;

public class ModelStopper extends ExecutionModelTraverserWithProgress
{
  private final ExecutionModel executionModel;
  private final AbstractExecutionContext executionContext;
  private final ProblemReporter problemReporter;

  public ModelStopper(ExecutionModel executionModel, AbstractExecutionContext executionContext,
          ProblemReporter problemReporter)
  {
    this.executionModel = executionModel;
    this.executionContext = executionContext;
    this.problemReporter = problemReporter;
  }

  public void stop() throws Exception
  {
    // The traversal runs inside executeInContext, so elements stop under the same pushed context
    // they can need while starting.
    executionContext.executeInContext(() -> executionModel.acceptVisitor(this));
  }

  @Override
  public void work(ProcessElement processElement)
  {
    if (processElement instanceof ILifecycleSupport)
    {
      try
      {
        ((ILifecycleSupport) processElement).stop();
      }
      catch (Throwable cause)
      {
        // Any Throwable, Errors included, is reported with the element, and the walk moves on to
        // the next element.
        problemReporter.reportProblem(processElement, "Error while stopping process element", cause);
      }
    }
  }

}
