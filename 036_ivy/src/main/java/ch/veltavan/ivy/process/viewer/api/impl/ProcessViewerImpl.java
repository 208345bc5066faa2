/*
 * Builds a process-viewer URL and decides whether the current user may view the process. The
 * startable constructor seeds the highlights with the start element. The case and task
 * constructors leave them empty, so url() fills them on first use through
 * collectHightlightElements, which subclasses override. The overrides feed task elements and their
 * call stacks through addTaskCallstack. Each id is stored together with its parent ids, and url()
 * passes every collected id to the URL builder as a highlight.
 */
package ch.veltavan.ivy.process.viewer.api.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.internal.callstack.acl.ReturnAddressPathParser;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.process.viewer.api.ProcessViewer;
import ch.veltavan.ivy.process.viewer.api.ProcessViewerUrlBuilder;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.IProcessData;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.ITaskElement;
import ch.veltavan.ivy.workflow.ITaskSwitchEvent;
import ch.veltavan.ivy.workflow.start.IProcessWebStartable;
import ch.veltavan.ivy.workflow.task.TaskBusinessState;
import ch.veltavan.log.Logger;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class ProcessViewerImpl implements ProcessViewer
{
  private static final Logger LOGGER = Logger.getPackageLogger(ProcessViewerImpl.class);
  private final IProcessModelVersion pmv;
  /**
   * LinkedHashSet keeps the order in which ids were added and drops repeats, so an element reached
   * through several tasks is highlighted only once.
   */
  private final Set<PID> highlights = new LinkedHashSet<>();
  private final String processGuid;

  public ProcessViewerImpl(IProcessWebStartable startable)
  {
    this.pmv = startable.pmv();
    var elementId = startable.pid();
    this.highlights.add(elementId);
    this.processGuid = elementId.getProcessGuid();
  }

  ProcessViewerImpl(ITask task)
  {
    // A task viewer uses the process model version and process guid of the task's case.
    this(task.getCase());
  }

  ProcessViewerImpl(ICase caze)
  {
    this.pmv = toPmv(caze);
    this.processGuid = toProcessGuid(caze);
  }

  void addStartTaskCallstack(ITask task)
  {
    // Any failure is logged and swallowed, so one unreadable task does not stop the highlights of
    // the other tasks.
    try
    {
      addTaskCallstack(task.getStart().getTaskElement(), task.getInternalStartProcessData());
    }
    catch (Exception ex)
    {
      LOGGER.error("Cannot read start process elements of task '" + task.getId() + "'", ex);
    }
  }

  void addEndTaskCallstack(ITask task)
  {
    try
    {
      // Only DONE tasks have their end element and process data read; other tasks add nothing.
      if (task.getBusinessState() == TaskBusinessState.DONE)
      {
        addTaskCallstack(task.getEnd().getTaskElement(), task.getInternalProcessData());
      }
    }
    catch (Exception ex)
    {
      LOGGER.error("Cannot read end process elements of task '" + task.getId() + "'", ex);
    }
  }

  boolean isProcessEnd(ITask task)
  {
    // Returns true only when an end switch event exists and it started no tasks; a missing event
    // yields false.
    return Optional.ofNullable(task.getEndSwitchEvent())
            .map(ITaskSwitchEvent::getStartedTasks)
            .map(List::isEmpty)
            .orElse(false);
  }

  private void addTaskCallstack(ITaskElement taskElement, IProcessData processData)
  {
    var elementId = PID.of(taskElement.getProcessElementId());
    addWithEmbeddeds(elementId);

    var callStack = processData.getCallStack();
    if (callStack == null)
    {
      return;
    }
    var returnAddresses = callStack.getReturnAddressPath();
    if (returnAddresses == null)
    {
      return;
    }
    // Each return address names the calling element in a calling process, so the whole chain of
    // callers is highlighted, not just the task element.
    for (var returnAddress : returnAddresses)
    {
      var parser = new ReturnAddressPathParser();
      parser.parse(returnAddress);
      var callerId = parser.getCallerId();
      addWithEmbeddeds(callerId);
    }
  }

  /**
   * Adds the pid, then recurses on getParent() until reaching a pid whose countFieldIds is 1 or
   * less, so the elements enclosing an embedded element are highlighted too.
   */
  private void addWithEmbeddeds(PID pid)
  {
    highlights.add(pid);
    if (pid.countFieldIds() <= 1)
    {
      return;
    }
    addWithEmbeddeds(pid.getParent());
  }

  private static String toProcessGuid(ICase caze)
  {
    return caze.getProcessStart().pid().getProcessGuid();
  }

  private static IProcessModelVersion toPmv(ICase caze)
  {
    return caze.getProcessModelVersion();
  }

  @Override
  public ProcessViewerUrlBuilder url()
  {
    var urlBuilder = new ProcessViewerUrlBuilderImpl(this.pmv, this.processGuid);
    // Collection runs only while the set is empty, so a startable viewer never collects. A viewer
    // whose collection added ids does not collect again on later url() calls.
    if (highlights.isEmpty())
    {
      collectHightlightElements();
    }
    this.highlights.forEach(highlight -> urlBuilder.highlight(highlight.getRawPid()));
    return urlBuilder;
  }

  void collectHightlightElements()
  {
  }

  @Override
  public boolean isViewAllowed()
  {
    var session = ISession.current();
    // With no session, or when the session user is unknown, viewing is denied without looking up
    // the process.
    if (session == null || session.isSessionUserUnknown())
    {
      return false;
    }
    try
    {
      var process = IProjectProcessManager.of(this.pmv.project()).findProcess(this.processGuid, false);
      if (process == null)
      {
        return false;
      }
      return process.getModel().getPermissions().isViewAllowed();
    }
    catch (Exception ex)
    {
      return false;
    }
  }
}
