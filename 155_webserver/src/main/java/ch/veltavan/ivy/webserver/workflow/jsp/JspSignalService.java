/*
 * Gives JSP pages read access to BPM signal data for the designer session of the current HTTP
 * request: fired signal events, boundary receivers of waiting tasks, signal start elements, and
 * the follow-up tasks created for a signaled waiting task. setRequest must be called first,
 * because every query method resolves the signal service anew from the request's designer session.
 * List results are copied into new ArrayLists, so callers can modify them without touching the
 * query results.
 */
package ch.veltavan.ivy.webserver.workflow.jsp;

import ch.veltavan.api.API;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.webserver.DesignerSessionUtil;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.WorkflowNavigationUtil;
import ch.veltavan.ivy.workflow.query.SignalEventQuery;
import ch.veltavan.ivy.workflow.query.StartSignalEventElementQuery;
import ch.veltavan.ivy.workflow.query.TaskBoundarySignalEventReceiverQuery;
import ch.veltavan.ivy.workflow.signal.IBpmSignalService;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;
import ch.veltavan.ivy.workflow.signal.IStartSignalEventElement;
import ch.veltavan.ivy.workflow.signal.ITaskBoundarySignalEventReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

public class JspSignalService
{
  private HttpServletRequest request;

  public void setRequest(HttpServletRequest req)
  {
    this.request = req;
  }

  private IBpmSignalService getBpmSignalService()
  {
    // Resolves the chain request, then designer session, then workflow session, then workflow
    // context signals, on every call.
    ISession ivySession = DesignerSessionUtil.getDesignerApplicationSession(request);
    IWorkflowSession wfSession = WorkflowNavigationUtil.getWorkflowSession(ivySession);
    return wfSession.getWorkflowContext().signals();
  }

  public ISignalEvent getFiredSignal(String signalEventIdParameterName)
  {
    String signalEventIdStr = request.getParameter(signalEventIdParameterName);
    
    // Checks the raw parameter before parsing; a present but non-numeric value makes
    // Long.parseLong throw NumberFormatException.
    API.checkParameterNotNull(signalEventIdStr, signalEventIdParameterName);
    long signalEventId = Long.parseLong(signalEventIdStr);
    // Looks the event up by id in the signal history and returns the first match.
    return getBpmSignalService().history().createSignalEventQuery()
            .where().signalEventId().isEqual(signalEventId)
            .executor().firstResult();
  }

  public List<ITaskBoundarySignalEventReceiver> getWaitingTasks(boolean descending)
  {
    TaskBoundarySignalEventReceiverQuery query = getBpmSignalService().receivers().createTaskBoundaryQuery();
    // Both receiver queries sort by signal code pattern in the direction the flag selects.
    var orderByPattern = query.orderBy().signalCodePattern();
    if (descending)
    {
      orderByPattern.descending();
    }
    else
    {
      orderByPattern.ascending();
    }
    return new ArrayList<>(query.executor().results());
  }
  
  public List<IStartSignalEventElement> getStarts(boolean descending)
  {
    StartSignalEventElementQuery query = getBpmSignalService().receivers().createStartSignalQuery();
    var orderByPattern = query.orderBy().signalCodePattern();
    if (descending)
    {
      orderByPattern.descending();
    }
    else
    {
      orderByPattern.ascending();
    }
    return new ArrayList<>(query.executor().results());
  }

  public List<ISignalEvent> getFiredSignals(boolean descending)
  {
    SignalEventQuery query = getBpmSignalService().history().createSignalEventQuery();
    // Unlike the receiver methods, the ascending case applies no ordering at all, so the order is
    // whatever the query executor returns.
    if (descending)
    {
      query.orderBy().signalCode().descending();
    }
    return new ArrayList<>(query.executor().results());
  }

  public List<ITask> getCreatedFollowUpTasks(ITask destroyedTask)
  {
    // Finds history entries of boundary receivers whose waiting task is the given task. Each entry
    // is then mapped to the task its signal started, so one entry yields one follow-up task.
    List<ITaskBoundarySignalEventReceiver> results = getBpmSignalService().history()
      .createTaskBoundaryQuery()
      .where().waitingTaskId().isEqual(destroyedTask.getId())
      .executor().results();
    return results.stream()
      .map(receiver -> receiver.getStartedSignaledTask().getTask())
      .collect(Collectors.toList());
  }
}
