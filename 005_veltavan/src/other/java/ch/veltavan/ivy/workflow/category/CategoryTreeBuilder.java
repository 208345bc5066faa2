package ch.veltavan.ivy.workflow.category;

import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.category.impl.CategoryTreeBuilderImpl;
import ch.veltavan.ivy.workflow.query.CaseQuery;
import ch.veltavan.ivy.workflow.query.TaskQuery;

public interface CategoryTreeBuilder
{

  /**
   * Create the category tree based on the groups and orders on the {@link CaseQuery}.
   *
   * @param caseQuery the query as a base
   * @return the newly created category tree
   */
  static CategoryTree createFor(CaseQuery caseQuery)
  {
    // Changes the caller's query so that it returns one row per category, with its row count and
    // highest case id, which the tree builder reads. Ordering by category fixes the order in which
    // tree entries are inserted.
    caseQuery.aggregate().maxCaseId().countRows();
    caseQuery.groupBy().category();
    caseQuery.orderBy().category();
    Recordset caseRecordset = caseQuery.executor().recordset();
    return createForCase(caseRecordset, IWorkflowManager.instance());
  }

  /**
   * Create the category tree based on the groups and orders on the {@link TaskQuery}.
   *
   * @param taskQuery the query as a base
   * @return the newly created category tree
   */
  static CategoryTree createFor(TaskQuery taskQuery)
  {
    // As for cases, with the highest task id as the reference used to look up a category.
    taskQuery.aggregate().maxTaskId().countRows();
    taskQuery.groupBy().category();
    taskQuery.orderBy().category();
    Recordset taskRecordset = taskQuery.executor().recordset();
    return createForTask(taskRecordset, IWorkflowManager.instance());
  }

  /** builds a tree structure from a sorted request recordset */
  static CategoryTree createForCase(Recordset recordset, IWorkflowManager wfManager)
  {
    return CategoryTreeBuilderImpl.createForCase(recordset, wfManager);
  }

  static CategoryTree createForTask(Recordset recordset, IWorkflowManager wfManager)
  {
    return CategoryTreeBuilderImpl.createForTask(recordset, wfManager);
  }
}
