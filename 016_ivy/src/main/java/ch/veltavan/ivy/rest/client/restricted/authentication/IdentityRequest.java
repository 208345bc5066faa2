/*
 * Records one pending legacy OAuth2 redirect: the process model version, task and process element
 * current when add runs, together with the instant of creation. Entries live in the session's
 * IdentityRequestRegistry. When the callback arrives, removeLatest or removeForTask takes them
 * back out, and getRequestPath rebuilds the resume link. isGarbage lets the registry drop stale
 * entries.
 */
package ch.veltavan.ivy.rest.client.restricted.authentication;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.rest.client.internal.oauth2.RedirectToIdentityProvider;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.util.date.Now;

import java.time.Duration;
import java.time.Instant;

@Deprecated(since = "10.0.3", forRemoval = true)
public final class IdentityRequest
{
  /**
   * An entry expires this long after creation.
   */
  private static final Duration TIMEOUT = Duration.ofMinutes(10);
  private final Instant created = Now.asInstant();
  private final ITask task;
  private final IProcessModelVersion pmv;
  private final IProcessElement processElement;
  
  private IdentityRequest(IProcessModelVersion pmv, IProcessElement processElement, ITask task)
  {
    this.pmv = pmv;
    this.processElement = processElement;
    this.task = task;
  }
  
  public static void add(IProcessElement processElement)
  {
    IProcessModelVersion pmv = IProcessModelVersion.current();
    ITask task = ITask.current();
    var idRequest = new IdentityRequest(pmv, processElement, task);
    IdentityRequestRegistry.current().add(idRequest);
  }
  
  public static IdentityRequest removeLatest()
  {
    return IdentityRequestRegistry.current().removeLatest();
  }
  
  public static IdentityRequest removeForTask(long taskId)
  {
    return IdentityRequestRegistry.current().removeForTask(taskId);
  }
  
  public IProcessModelVersion getProcessModelVersion()
  {
    return pmv;
  }
  
  /**
   * Computed on each call from the stored element, by the same rule the state payload uses.
   */
  public String getRequestPath()
  {
    return RedirectToIdentityProvider.createResumePath(processElement);
  }

  public ITask getTask()
  {
    return task;
  }

  /**
   * True once the entry is past its timeout or its task has left the working states.
   */
  boolean isGarbage()
  {
    if (hasTimeouted() || nonWorkingTaskState())
    {
      return true;
    }
    return false;
  }
  
  private boolean hasTimeouted()
  {
    // For example, an entry created at 12:00 counts as expired only strictly after 12:10.
    Instant timeout = created.plus(TIMEOUT);
    return timeout.isBefore(Instant.now());
  }

  private boolean nonWorkingTaskState()
  {
    return !TaskState.WORKING_STATES.contains(task.getState());
  }
}
