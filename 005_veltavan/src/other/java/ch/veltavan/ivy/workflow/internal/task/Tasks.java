/*
 * Lists a case's tasks: its own, its own active ones, and for business cases also those of its sub
 * cases. Each public method opens the case's transaction and delegates to the overload that takes
 * it. Own tasks come from the persistent task query once the case is stored, otherwise from its
 * transient first task alone.
 */
package ch.veltavan.ivy.workflow.internal.task;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.caze.CaseKind;
import ch.veltavan.ivy.workflow.internal.query.filter.TaskFilterFactory;
import ch.veltavan.ivy.workflow.task.ITasks;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class Tasks implements ITasks
{
  private final Case caze;

  public Tasks(Case caze)
  {
    this.caze = caze;
  }

  @Override
  public List<ITask> all()
  {
    return caze.tx().executeAndGet(this::all);
  }
  
  private List<ITask> all(IPersistentTransaction tx)
  {
    // A business case lists its own tasks first, then those of every sub case; e.g. 2 own tasks
    // and sub cases holding 1 and 3 give 6 tasks in that order. Each sub case is read through its
    // own tasks().all(), which opens that sub case's transaction.
    if (caze.getKind() == CaseKind.BUSINESS)
    {
      var ownTasks = own(tx);
      List<ITask> subCasesTasks =
              caze.subCases().getAll()
              .stream()
              .flatMap(subCase -> subCase.tasks().all().stream())
              .collect(Collectors.toList());
      // own can return an immutable List.of, so its tasks are copied into a new list before sub
      // case tasks are appended.
      ArrayList<ITask> tasks = new ArrayList<>(ownTasks);
      tasks.addAll(subCasesTasks);
      return tasks;
    }
    else
    {
      return own(tx);
    }
  }

  @Override
  public List<ITask> allActive()
  {
    return caze.tx().executeAndGet(this::allActive);
  }
  
  private List<ITask> allActive(IPersistentTransaction tx)
  {
    // Only active sub cases are visited, and from each only its active tasks are taken.
    if (caze.getKind() == CaseKind.BUSINESS)
    {
      var ownTasks = ownActive(tx);
      List<ITask> subCasesTasks =
              caze.subCases().getActive()
              .stream()
              .flatMap(subCase -> subCase.tasks().allActive().stream())
              .collect(Collectors.toList());
      ArrayList<ITask> tasks = new ArrayList<>(ownTasks);
      tasks.addAll(subCasesTasks);
      return tasks;
    }
    else
    {
      return ownActive(tx);
    }
  }

  @Override
  public List<ITask> own()
  {
    return caze.tx().executeAndGet(this::own);
  }
  
  public List<ITask> own(IPersistentTransaction tx)
  {
    if (caze.isPersistent(tx))
    {
      return caze.getPersistentClientTasks().find().all();
    }
    else
    {
      // A case not yet stored can only have its transient first task, so the result holds zero or
      // one task.
      var transientTask = caze.getTransientFirstTaskOfCase();
      if (transientTask == null)
      {
        return List.of();
      }
      return List.of(transientTask);
    }
  }

  @Override
  public List<ITask> ownActive()
  {
    return caze.tx().executeAndGet(this::ownActive);
  }
  
  public List<ITask> ownActive(IPersistentTransaction tx)
  {
    if (caze.isPersistent(tx))
    {
      // A stored case's active tasks are those whose state is not in TaskState.END_STATES, queried
      // within the given transaction.
      return caze.getPersistentClientTasks().find(tx)
              .withQuery(PersistentQuery.newBuilder()
                      .not(TaskFilterFactory.stateFilter(TaskState.END_STATES)).toQuery())
              .recacheResultObjects()
              .execute()
              .getResultList();
    }
    else
    {
      var transientTask = caze.getTransientFirstTaskOfCase();
      // A transient task counts only when it is active in the given transaction.
      if (transientTask == null || !transientTask.isActive(tx))
      {
        return List.of();
      }
      else
      {
        return List.of(transientTask);
      }
    }
  }
  
}
