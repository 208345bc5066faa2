/*
 * Collects process elements to highlight in a process viewer, builds the viewer URL from them, and
 * checks whether the current session may view the process. A viewer made from a web startable
 * highlights its start element. One made from a task or case only takes the project and process
 * guid from the case, and package callers add elements through addStartTaskCallstack and
 * addEndTaskCallstack. Each added element brings along its parent ids and the callers found in the
 * process data's call stack. url() hands every collected id to ProcessViewerUrlBuilderImpl.
 */
package ch.veltavan.ivy.process.viewer.api.impl;

import ch.veltavan.ivy.application.project.Project;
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
  private final Project project;
  /**
   * Insertion order is kept and duplicates are dropped, so a parent shared by several elements is
   * highlighted once.
   */
  private final Set<PID> highlights = new LinkedHashSet<>();
  private final String processGuid;

  public ProcessViewerImpl(IProcessWebStartable startable)
  {
    this.project = startable.project();
    var elementId = startable.pid();
    highlights.add(elementId);
    processGuid = elementId.getProcessGuid();
  }

  ProcessViewerImpl(ITask task)
  {
    // Starts with no highlights; callers fill them afterwards.
    this(task.getCase());
  }

  ProcessViewerImpl(ICase caze)
  {
    this.project = toProject(caze);
    this.processGuid = toProcessGuid(caze);
  }

  void addStartTaskCallstack(ITask task)
  {
    try
    {
      addTaskCallstack(task.getStart().getTaskElement(), task.getInternalStartProcessData());
    }
    catch (Exception ex)
    {
      // Failures are logged and not rethrown, so url() still works with whatever was collected.
      LOGGER.error("Cannot read start process elements of task '"+task.getId()+"'", ex);
    }
  }

  void addEndTaskCallstack(ITask task)
  {
    try
    {
      // Only tasks in the DONE state have an end element read; for any other state nothing is
      // added.
      if (task.getBusinessState() == TaskBusinessState.DONE)
      {
        addTaskCallstack(task.getEnd().getTaskElement(), task.getInternalProcessData());
      }
    }
    catch (Exception ex)
    {
      LOGGER.error("Cannot read end process elements of task '"+task.getId()+"'", ex);
    }
  }

  boolean isProcessEnd(ITask task)
  {
    // True only if the task has an end switch event that started no tasks; with no end switch
    // event the result is false.
    return Optional.ofNullable(task.getEndSwitchEvent())
        .map(ITaskSwitchEvent::getStartedTasks)
        .map(List::isEmpty)
        .orElse(false);
  }

  /**
   * Adds the task element and then the caller of each return address. A missing call stack or
   * return address path stops after the element itself.
   */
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

    for (var returnAddress : returnAddresses)
    {
      var parser = new ReturnAddressPathParser();
      parser.parse(returnAddress);

      var callerId = parser.getCallerId();
      addWithEmbeddeds(callerId);
    }
  }

  private void addWithEmbeddeds(PID pid)
  {
    highlights.add(pid);
    // For example, a PID with three field ids adds itself, then its parent with two field ids,
    // then the one with a single field id, and stops there.
    while (pid.countFieldIds() > 1)
    {
      pid = pid.getParent();
      highlights.add(pid);
    }
  }

  private static String toProcessGuid(ICase caze)
  {
    return caze.getProcessStart()
        .pid()
        .getProcessGuid();
  }

  private static Project toProject(ICase caze)
  {
    return caze.getProcessModelVersion().project();
  }

  @Override
  public ProcessViewerUrlBuilder url()
  {
    var urlBuilder = new ProcessViewerUrlBuilderImpl(project, processGuid);

    // collectHightlightElements has an empty body in this class, so only a subclass can supply
    // elements here.
    if (highlights.isEmpty())
    {
      collectHightlightElements();
    }

    // Each id goes through highlight(), which appends to the same query parameter.
    highlights.forEach(highlight -> urlBuilder.highlight(highlight.getRawPid()));
    return urlBuilder;
  }

  void collectHightlightElements()
  {}

  @Override
  public boolean isViewAllowed()
  {
    var session = ISession.current();
    // A missing session or unknown user gets no view right, before any process lookup is made.
    if (session == null || session.isSessionUserUnknown())
    {
      return false;
    }
    try
    {
      var process = IProjectProcessManager.of(project.model())
        .findProcess(processGuid);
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
