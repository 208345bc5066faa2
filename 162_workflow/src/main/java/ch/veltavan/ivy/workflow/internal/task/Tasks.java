/*
 * Lists the tasks of one case, either all of them or only the active ones, and either the case's
 * own tasks or those of its sub-cases too. Each public no-argument method runs its work through
 * caze.tx().executeAndGet and passes the transaction to an overload of the same name. For a
 * business case, the own tasks come first, followed by the tasks of each sub-case, gathered
 * recursively through subCase.tasks(). A persistent case reads its stored client tasks. A case not
 * yet persisted has at most its transient first task.
 */
package ch.veltavan.ivy.workflow.internal.task;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.Task;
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
    // Only business cases include sub-case tasks; any other kind returns just its own list.
    if (caze.getKind() == CaseKind.BUSINESS)
    {
      List<ITask> ownTasks = own(tx);
      // Each sub-case contributes through its own Tasks, so a business sub-case also pulls in its
      // own sub-cases.
      List<ITask> subCasesTasks = caze.subCases().getAll().stream()
              .flatMap(subCase -> subCase.tasks().all().stream())
              .collect(Collectors.toList());
      // A fresh ArrayList is needed because the own list may be immutable, such as the List.of
      // results below.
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
    if (caze.getKind() == CaseKind.BUSINESS)
    {
      List<ITask> ownTasks = ownActive(tx);
      // Only active sub-cases are visited, and from each only its active tasks are taken.
      List<ITask> subCasesTasks = caze.subCases().getActive().stream()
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
    // The query is used only once the case is persistent in this transaction; before that, no
    // stored tasks can be found.
    if (caze.isPersistent(tx))
    {
      return caze.getPersistentClientTasks().find().all();
    }
    else
    {
      Task transientTask = caze.getTransientFirstTaskOfCase();
      if (transientTask == null)
      {
        // A transient case without a first task yields an empty immutable list, never null.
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
      // Keeps every stored task whose state is not in TaskState.END_STATES, and asks the query to
      // recache the objects it returns.
      return caze.getPersistentClientTasks().find(tx)
              .withQuery(PersistentQuery.newBuilder()
                      .not(TaskFilterFactory.stateFilter(TaskState.END_STATES))
                      .toQuery())
              .recacheResultObjects()
              .execute()
              .getResultList();
    }

    Task transientTask = caze.getTransientFirstTaskOfCase();

    // The transient first task counts as active only when isActive holds for it in this
    // transaction.
    if (transientTask != null && transientTask.isActive(tx))
    {
      return List.of(transientTask);
    }
    return List.of();
  }
}
