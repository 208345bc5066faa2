/*
 * Describes the trace span for one system task run: named "System Task", of internal kind, and
 * tagged with the task id and name. SystemTaskJob attaches a Result only when processing failed.
 * result turns it into an error span result that also records the chosen failure behaviour by its
 * enum name.
 */
package ch.veltavan.ivy.system.task.internal;

import static ch.veltavan.ivy.trace.Attribute.attribute;

import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.trace.SpanResult;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.SystemTaskFailureBehaviour;

import java.util.List;

final class SystemTaskSpan implements SpanInstance<SystemTaskSpan.Result>
{
  private final ITask task;

  SystemTaskSpan(ITask task)
  {
    this.task = task;
  }

  @Override
  public String name()
  {
    return "System Task";
  }

  @Override
  public Kind kind()
  {
    return Kind.INTERNAL;
  }

  @Override
  public List<Attribute> attributes()
  {
    return List.of(
        attribute("ivy.task.id", this.task.getId()),
        attribute("ivy.task.name", this.task.getName()));
  }

  @Override
  public SpanResult result(Result result)
  {
    // Calls name() on the failure behaviour, so the Result must carry a behaviour object.
    return SpanResult.error(result.error,
        attribute("ivy.task.failure.behaviour", result.failureBehaviour.name()));
  }

  /**
   * Immutable pair built in SystemTaskJob's failure path. Its private fields are read only by the
   * enclosing result method.
   */
  public static final class Result
  {
    private final Throwable error;
    private final SystemTaskFailureBehaviour failureBehaviour;

    public Result(Throwable error, SystemTaskFailureBehaviour failureBehaviour)
    {
      this.error = error;
      this.failureBehaviour = failureBehaviour;
    }
  }
}
