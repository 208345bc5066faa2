/*
 * Builds a category tree from a recordset whose rows carry a category path, a row count and a
 * representative case or task id, as produced by the grouped queries in CategoryTreeBuilder. Each
 * row becomes an entry keyed by path, and every ancestor path missing from the rows first gets a
 * zero-count entry, so the map holds a complete chain down from ROOT. The first entry and all
 * entries then go to CategoryTreeImpl, while categories are only resolved later through a case or
 * task lookup.
 */
package ch.veltavan.ivy.workflow.category.impl;

import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.category.Category;
import ch.veltavan.ivy.workflow.category.CategoryPath;
import ch.veltavan.ivy.workflow.category.CategoryTree;
import ch.veltavan.ivy.workflow.category.CategoryTreeBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.LongFunction;

public class CategoryTreeBuilderImpl implements CategoryTreeBuilder
{
  private static final String FIELD_NAME_CATEGORY = "Category";
  private static final String FIELD_NAME_COUNT = "Count";
  private static final String FIELD_NAME_MAX_CASE_ID = "MaxCaseId";
  private static final String FIELD_NAME_MAX_TASK_ID = "MaxTaskId";

  /**
   * Maps a task id to that task's category; no workflow manager or no task found gives null.
   */
  private static class TaskCategoryProvider implements LongFunction<Category>
  {
    private final IWorkflowManager wfManager;

    public TaskCategoryProvider(IWorkflowManager wfManager)
    {
      this.wfManager = wfManager;
    }

    @Override
    public Category apply(long taskId)
    {
      var task = findTask(taskId);
      if (task == null)
      {
        return null;
      }
      return task.getCategory();
    }

    private ITask findTask(long taskId)
    {
      if (wfManager == null)
      {
        return null;
      }
      return wfManager.findTask(taskId);
    }
  }

  /**
   * Same as the task provider, but looks up cases.
   */
  private static class CaseCategoryProvider implements LongFunction<Category>
  {
    private final IWorkflowManager wfManager;

    public CaseCategoryProvider(IWorkflowManager wfManager)
    {
      this.wfManager = wfManager;
    }

    @Override
    public Category apply(long caseId)
    {
      var theCase = findCase(caseId);
      if (theCase == null)
      {
        return null;
      }
      return theCase.getCategory();
    }

    private ICase findCase(long caseId)
    {
      if (wfManager == null)
      {
        return null;
      }
      return wfManager.findCase(caseId);
    }
  }

  private final Recordset recordset;

  private final String categoryRefFieldName;

  private final LongFunction<Category> categoryProvider;

  /**
   * Insertion order matters: ancestors are put before their children, and put on an existing key
   * keeps that key's first position.
   */
  private final Map<CategoryPath, CategoryTreeEntry> categoryEntries = new LinkedHashMap<>();

  public static CategoryTree createForCase(Recordset recordset, IWorkflowManager wfManager)
  {
    return new CategoryTreeBuilderImpl(recordset, FIELD_NAME_MAX_CASE_ID, new CaseCategoryProvider(wfManager)).create();
  }

  public static CategoryTree createForTask(Recordset recordset, IWorkflowManager wfManager)
  {
    return new CategoryTreeBuilderImpl(recordset, FIELD_NAME_MAX_TASK_ID, new TaskCategoryProvider(wfManager)).create();
  }

  public CategoryTreeBuilderImpl(Recordset recordset, String categoryReferenceField, LongFunction<Category> categoryProvider)
  {
    this.recordset = recordset;
    this.categoryRefFieldName = categoryReferenceField;
    this.categoryProvider = categoryProvider;
  }

  private CategoryTree create()
  {
    createAllCategoryEntries();
    CategoryTreeEntry firstEntry = createFirstEntry();
    return new CategoryTreeImpl(firstEntry, categoryEntries.values());
  }

  private CategoryTreeEntry createFirstEntry()
  {
    // Otherwise the first entry is the ROOT entry, because the first row inserts ROOT either
    // directly or as its outermost missing parent.
    if (categoryEntries.isEmpty())
    {
      return CategoryTreeEntry.EMPTY_ROOT;
    }

    return categoryEntries.values().iterator().next();
  }

  private void createAllCategoryEntries()
  {
    for (int i = 0; i < recordset.size(); ++i)
    {
      var treeEntry = createCategoryTreeEntry(recordset.getAt(i));
      // Parents go in before the row's own entry; a row whose path was already added as a
      // zero-count parent replaces that placeholder.
      addMissingParentEntries(treeEntry.categoryRefId, treeEntry.categoryPath.getParent());
      categoryEntries.put(treeEntry.categoryPath, treeEntry);
    }
  }

  private CategoryTreeEntry createCategoryTreeEntry(ch.veltavan.ivy.scripting.objects.Record rec)
  {
    return new CategoryTreeEntry(
            CategoryPath.of(rec.getField(FIELD_NAME_CATEGORY).toString()),
            toLong(rec.getField(FIELD_NAME_COUNT)),
            toLong(rec.getField(categoryRefFieldName)),
            categoryProvider);
  }

  private static long toLong(Object object)
  {
    // A null field fails with NullPointerException and a non-numeric one with ClassCastException.
    return ((Number) object).longValue();
  }

  private void addMissingParentEntries(Long categoryRefId, CategoryPath path)
  {
    if (path == null)
    {
      return;
    }
    // Recursing before putIfAbsent adds ancestors top-down: for "a/b/c" the order is ROOT, "a",
    // "a/b", each reusing the child row's reference id.
    addMissingParentEntries(categoryRefId, path.getParent());
    categoryEntries.putIfAbsent(path, new CategoryTreeEntry(path, 0, categoryRefId, categoryProvider));
  }
}
