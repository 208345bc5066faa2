/*
 * Describes the trace span opened around one system task run: a fixed name, internal kind, and the
 * task id and name as attributes. On failure the executor passes a Result, which becomes an error
 * span result carrying the exception and the name of the chosen failure behaviour.
 */
package ch.veltavan.ivy.system.task.impl;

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
  public List<Attribute> attributes()
  {
    return List.of(
            Attribute.attribute("ivy.task.id", task.getId()),
            Attribute.attribute("ivy.task.name", task.getName())
    );
  }
  
  @Override
  public SpanResult result(Result result)
  {
    // The failure behaviour must be non-null here, since its name() is read.
    return SpanResult.error(result.error,
            Attribute.attribute("ivy.task.failure.behaviour", result.failureBehaviour.name())
    );
  }

  @Override
  public SpanInstance.Kind kind()
  {
    return Kind.INTERNAL;
  }
  
  /**
   * Holds the error and behaviour only for result(), which reads its private fields directly.
   */
  public static final class Result
  {
    private final Throwable error;
    private final SystemTaskFailureBehaviour failureBehaviour;

    public Result(Throwable error, SystemTaskFailureBehaviour behaviour)
    {
      this.error = error;
      this.failureBehaviour = behaviour;
    }
  }
}
