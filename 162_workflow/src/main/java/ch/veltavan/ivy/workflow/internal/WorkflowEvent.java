/*
 * Exposes one stored workflow event record as a read-only IWorkflowEvent, reading every value from
 * the WorkflowEventData held by the persistent client object. Instances come only from factory,
 * which binds the WorkflowManager later used to resolve the event's case, task and user by id.
 * Those lookups run inside Sudo.get, while plain values such as kind, timestamp and states are
 * returned straight from the data.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.restricted.IInternalSecurityMember;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.IWorkflowEvent;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.data.WorkflowEventData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

public class WorkflowEvent extends PersistentClientObject<WorkflowEventData> implements IWorkflowEvent
{
  private final WorkflowManager manager;

  public static IPersistentClientObjectProvider<WorkflowEventData, WorkflowEvent> factory(WorkflowManager workflowManager)
  {
    return handle -> new WorkflowEvent(workflowManager, handle);
  }

  private WorkflowEvent(WorkflowManager workflowManager, IPersistentObjectHandle<WorkflowEventData> handle)
  {
    super(workflowManager.getPersistencyService(), WorkflowEventData.class, handle);
    this.manager = workflowManager;
  }

  @Override
  public long getId()
  {
    // The key is cast to Long and unboxed, so it must be set before this is called.
    return (Long)getKey();
  }

  @Override
  public List<String> getAdditionalInfo()
  {
    // Copies the five fixed info slots in order, then trims trailing nulls only: [a, null, c,
    // null, null] gives last index 2 and subList(0, 3) = [a, null, c], while five null slots give
    // -1 and an empty list. The result is a view over this fresh list.
    ArrayList<String> additionalInfos = new ArrayList<>(5);
    WorkflowEventData data = getData();
    additionalInfos.add(data.getAdditionalInfo1());
    additionalInfos.add(data.getAdditionalInfo2());
    additionalInfos.add(data.getAdditionalInfo3());
    additionalInfos.add(data.getAdditionalInfo4());
    additionalInfos.add(data.getAdditionalInfo5());

    int lastIndexWithAValue = getLastIndexWithAValue(additionalInfos);
    return additionalInfos.subList(0, lastIndexWithAValue + 1);
  }

  /**
   * Index of the last non-null entry, or -1 when there is none.
   */
  private int getLastIndexWithAValue(List<String> list)
  {
    int lastValueIndex = -1;

    // Scans the whole list rather than stopping at the first null, so an interior null does not
    // cut the result short.
    for (int i = 0; i < list.size(); i++)
    {
      if (list.get(i) != null)
      {
        lastValueIndex = i;
      }
    }

    return lastValueIndex;
  }

  @Override
  public Case getCase()
  {
    return Sudo.get(() -> manager.findCase(getData().getCaseId()));
  }

  @Override
  public long getCaseId()
  {
    return (Long)getData().getParentKey();
  }

  @Override
  public CaseState getCaseState()
  {
    return getData().getCaseState();
  }

  @Override
  public WorkflowEventKind getEventKind()
  {
    // The kind is stored as a constant name; valueOf throws IllegalArgumentException when the
    // stored name matches no constant.
    return WorkflowEventKind.valueOf(getData().getEventKind());
  }

  @Override
  public Date getEventTimestamp()
  {
    return getData().getEventTimestamp();
  }

  @Override
  public Task getTask()
  {
    return Sudo.get(() ->
    {
      Long taskId = getData().getTaskId();
      // Events without a task id yield null without any lookup.
      if (taskId != null)
      {
        return manager.findTask(taskId);
      }
      return null;
    });
  }

  @Override
  public Long getTaskId()
  {
    return getData().getTaskId();
  }

  @Override
  public TaskState getTaskState()
  {
    return getData().getTaskState();
  }

  @Override
  public IUser getUser()
  {
    // The cast assumes the user id resolves to an IUser; getUserName below does no cast and
    // returns null when no member is found.
    return Sudo.get(() -> (IUser)manager.getSecurityManager()
        .securityMembers().findById(getData().getUserId()));
  }

  @Override
  public String getUserName()
  {
    return Sudo.get(() ->
    {
      Optional<IInternalSecurityMember> securityMember = manager.getSecurityManager()
          .securityMembers().findInternalById(getData().getUserId());
      return securityMember.map(IInternalSecurityMember::getName).orElse(null);
    });
  }

  @Override
  public boolean isTaskEvent()
  {
    // The task id alone decides this, the same value getTask and getTaskId read.
    if (getData().getTaskId() != null)
    {
      return true;
    }
    return false;
  }

  public long getSecuritySystemId()
  {
    return getData().getSecuritySystemId();
  }
}
