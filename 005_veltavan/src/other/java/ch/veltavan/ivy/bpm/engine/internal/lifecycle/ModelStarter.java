/*
 * Starts the lifecycle-aware process elements of one execution model: start runs the whole visitor
 * walk inside the given execution context, and work calls start on each element that implements
 * ILifecycleSupport. A failure is passed to the problem reporter instead of being thrown, so the
 * walk goes on to the remaining elements.
 */
package ch.veltavan.ivy.bpm.engine.internal.lifecycle;

import ch.veltavan.ivy.bpm.engine.internal.model.ExecutionModel;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.problem.ProblemReporter;
import ch.veltavan.ivy.bpm.engine.restricted.lifecycle.ILifecycleSupport;
import ch.veltavan.util.context.AbstractExecutionContext;

public class ModelStarter extends ExecutionModelTraverserWithProgress
{
  private final ExecutionModel executionModel;
  private final AbstractExecutionContext executionContext;
  private final ProblemReporter problemReporter;

  public ModelStarter(ExecutionModel executionModel, AbstractExecutionContext executionContext,
          ProblemReporter problemReporter)
  {
    this.executionModel = executionModel;
    this.executionContext = executionContext;
    this.problemReporter = problemReporter;
  }

  public void start() throws Exception
  {
    // Running the traversal through executeInContext makes whatever context the given execution
    // context pushes active while every element starts.
    executionContext.executeInContext(() -> executionModel.acceptVisitor(this));
  }

  @Override
  public void work(ProcessElement processElement)
  {
    if (processElement instanceof ILifecycleSupport)
    {
      try
      {
        ((ILifecycleSupport) processElement).start();
      }
      catch (Throwable cause)
      {
        // Throwable is caught, so even an Error from one element is only reported and the
        // remaining elements still start.
        problemReporter.reportProblem(processElement, "Error while starting process element", cause);
      }
    }
  }
}
