/*
 * Client-side wrapper around one persisted workflow event record, created only through the factory
 * provider so that each instance is bound to a WorkflowManager and a persistence handle. Getters
 * read WorkflowEventData, and the related case, task and user are looked up through the manager
 * under Sudo.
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

@SuppressWarnings("serial")
public class WorkflowEvent extends PersistentClientObject<WorkflowEventData> implements IWorkflowEvent
{
  private final WorkflowManager manager;

  public static IPersistentClientObjectProvider<WorkflowEventData, WorkflowEvent> factory(WorkflowManager workflowManager)
  {
    // Query executors use this provider to turn each persistence handle into an event;
    // WorkflowContext passes it to WorkflowEventQueryExecutor.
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
    // The persistence key is cast to Long and unboxed.
    return (Long)super.getKey();
  }

  @Override
  public List<String> getAdditionalInfo()
  {
    int lastIndexWithAValue;

    // Holds the five slots in order. Trailing nulls are cut, inner nulls stay: ("a", null, "c",
    // null, null) gives index 2 and returns ["a", null, "c"].
    ArrayList<String> additionalInfos = new ArrayList<>(5);

    WorkflowEventData data = getData();
    additionalInfos.add(data.getAdditionalInfo1());
    additionalInfos.add(data.getAdditionalInfo2());
    additionalInfos.add(data.getAdditionalInfo3());
    additionalInfos.add(data.getAdditionalInfo4());
    additionalInfos.add(data.getAdditionalInfo5());

    lastIndexWithAValue = getLastIndexWithAValue(additionalInfos);

    // subList returns a view backed by the local list. When every slot is null, the result is an
    // empty list.
    return additionalInfos.subList(0, lastIndexWithAValue + 1);
  }

  private int getLastIndexWithAValue(List<String> list)
  {
    // Starting at -1 means an all-null list yields no elements.
    int lastValueIndex = -1;
    // Scans the whole list rather than stopping early, so the last non-null slot wins.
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
    // Looks up the case by the data's case id under Sudo, so reading it does not depend on the
    // caller's case permissions.
    return Sudo.get(()-> manager.findCase(getData().getCaseId()));
  }

  @Override
  public long getCaseId()
  {
    // Taken from the record's parent key and cast to a primitive long.
    return (long)getData().getParentKey();
  }

  @Override
  public CaseState getCaseState()
  {
    return getData().getCaseState();
  }

  @Override
  public WorkflowEventKind getEventKind()
  {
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
    return Sudo.get(()-> {
      // An event without a task id returns null without any lookup.
      Long taskId = getData().getTaskId();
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
    // The member found for the user id is cast to IUser.
    return Sudo.get(() -> (IUser)manager.getSecurityManager().securityMembers().findById(getData().getUserId()));
  }

  @Override
  public String getUserName()
  {
    return Sudo.get(() -> 
    {
      Optional<IInternalSecurityMember> securityMember = manager.getSecurityManager().securityMembers().findInternalById(getData().getUserId());
      // An unknown user id gives a null name instead of an exception.
      return securityMember.map(IInternalSecurityMember::getName).orElse(null);
    });
  }

  @Override
  public boolean isTaskEvent()
  {
    // A non-null task id is the only thing that marks an event as a task event.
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
