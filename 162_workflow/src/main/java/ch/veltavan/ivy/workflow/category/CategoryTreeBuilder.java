package ch.veltavan.ivy.workflow.category;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.category.CategoryTree.CategoryTreeEntry;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.query.CaseQuery;
import ch.veltavan.ivy.workflow.query.TaskQuery;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Each builder is used once. createFor changes the passed query before running it, so the query is
 * not left as the caller built it.
 */
class CategoryTreeBuilder
{
  private static final String FIELD_NAME_CATEGORY = "Category";
  private static final String FIELD_NAME_COUNT = "Count";
  private static final String FIELD_NAME_MAX_CASE_ID = "MaxCaseId";
  private static final String FIELD_NAME_MAX_TASK_ID = "MaxTaskId";

  private final Recordset recordset;
  private final String categoryRefFieldName;
  private final Function<Long, Category> categoryProvider;

  /**
   * Category provider implementation for tasks.
   */
  private static class TaskCategoryProvider implements Function<Long, Category>
  {
    private final WorkflowManager wfManager;

    public TaskCategoryProvider(WorkflowManager wfManager)
    {
      this.wfManager = wfManager;
    }

    @Override
    public Category apply(Long taskId)
    {
      ITask task = findTask(taskId);
      if (task == null)
      {
        return null;
      }
      return task.getCategory();
    }

    private ITask findTask(Long taskId)
    {
      if (wfManager == null)
      {
        return null;
      }
      return wfManager.getTasks().find().byId(taskId);
    }
  }
  
  /**
   * Category provider implementation for cases.
   */
  private static class CaseCategoryProvider implements Function<Long, Category>
  {
    private final WorkflowManager wfManager;

    public CaseCategoryProvider(WorkflowManager wfManager)
    {
      this.wfManager = wfManager;
    }

    @Override
    public Category apply(Long caseId)
    {
      ICase caze = findCase(caseId);
      if (caze == null)
      {
        return null;
      }
      return caze.getCategory();
    }

    private ICase findCase(Long caseId)
    {
      if (wfManager == null)
      {
        return null;
      }
      return wfManager.getCases().find().byId(caseId);
    }
  }

  /**
   * Creates a new {@link CategoryTree} for the given {@link CaseQuery}.
   * Note: In society of many open cases this can take some time!
   * 
   * @param caseQuery collects {@link Recordset recordset} which contains the categories of cases
   * @return a {@link CategoryTree}
   */
  public static CategoryTree createFor(CaseQuery caseQuery)
  {
    // Results are grouped per category with its row count and highest case id, and ordered by
    // category. The field names below must match the columns this aggregation returns.
    caseQuery.aggregate().maxCaseId().countRows();
    caseQuery.groupBy().category();
    caseQuery.orderBy().category();

    // The manager may be null. The providers then find no objects, and every entry falls back to
    // the empty root category.
    var wfManager = DiCore.getGlobalInjector().getInstance(WorkflowManager.class);
    var recordset = caseQuery.executor().recordset();
    return CategoryTreeBuilder.createForCase(recordset, wfManager);
  }

  /**
   * Creates a new {@link CategoryTree} for the given {@link TaskQuery}.
   * 
   * @param taskQuery collects {@link Recordset recordset} which contains the categories of tasks
   * @return a {@link CategoryTree}
   */
  public static CategoryTree createFor(TaskQuery taskQuery)
  {
    // Same as the case variant, but the reference column is the highest task id.
    taskQuery.aggregate().maxTaskId().countRows();
    taskQuery.groupBy().category();
    taskQuery.orderBy().category();

    var wfManager = DiCore.getGlobalInjector().getInstance(WorkflowManager.class);
    var recordset = taskQuery.executor().recordset();
    return CategoryTreeBuilder.createForTask(recordset, wfManager);
  }

  /**
   * Creates a new {@link CategoryTree} for the given {@link Recordset} containing the categories and
   * case ids.
   *
   * @param recordset containing case ids and their categories
   * @return {@link CategoryTree} for the given {@link Recordset}
   */
  static CategoryTree createForCase(Recordset recordset, WorkflowManager wfManager)
  {
    return new CategoryTreeBuilder(recordset, FIELD_NAME_MAX_CASE_ID, new CaseCategoryProvider(wfManager)).create();
  }

  /**
   * Creates a new {@link CategoryTree} for the given {@link Recordset} containing the categories and
   * task ids.
   *
   * @param recordset containing task ids and their categories
   * @return {@link CategoryTree} for the given {@link Recordset}
   */
  static CategoryTree createForTask(Recordset recordset, WorkflowManager wfManager)
  {
    return new CategoryTreeBuilder(recordset, FIELD_NAME_MAX_TASK_ID, new TaskCategoryProvider(wfManager)).create();
  }

  /**
   * Insertion order matters. It decides which entry becomes the tree's top and the order in which
   * getChildren returns children.
   */
  private final Map<CategoryPath, CategoryTreeEntry> categoryEntries = new LinkedHashMap<>();

  public CategoryTreeBuilder(Recordset recordset, String categoryReferenceField,
          Function<Long, Category> categoryProvider)
  {
    this.recordset = recordset;
    this.categoryRefFieldName = categoryReferenceField;
    this.categoryProvider = categoryProvider;
  }

  private CategoryTree create()
  {
      createAllCategoryEntries();
      CategoryTreeEntry firstEntry = createFirstEntry();
      return new CategoryTree(firstEntry, categoryEntries.values());
  }

  private CategoryTreeEntry createFirstEntry()
  {
    // An empty recordset yields a tree that is just an empty root with count 0.
    if (categoryEntries.isEmpty())
    {
      return CategoryTreeEntry.EMPTY_ROOT;
    }
    // For any non-empty result this is ROOT. The first row's ancestors are inserted top-down
    // before it, and the root comes first. A row with an empty category is itself ROOT.
    return categoryEntries.values().iterator().next();
  }

  private void createAllCategoryEntries()
  {
    for (int i = 0; i < recordset.size(); i++)
    {
      CategoryTreeEntry treeEntry = createCategoryTreeEntry(recordset.getAt(i));
      // Ancestors are added before the row itself, so every entry's parent path is already present
      // when it is stored.
      addMissingParentEntries(treeEntry.categoryRefId, treeEntry.categoryPath.getParent());
      // A real row for a path replaces a filler entry added earlier for it. Because the key
      // already exists, LinkedHashMap keeps the filler's position.
      categoryEntries.put(treeEntry.categoryPath, treeEntry);
    }
  }

  private CategoryTreeEntry createCategoryTreeEntry(Record record)
  {
    return new CategoryTreeEntry(CategoryPath.of(record.getField(FIELD_NAME_CATEGORY).toString()),
            toLong(record.getField(FIELD_NAME_COUNT)),
            toLong(record.getField(categoryRefFieldName)),
            categoryProvider);
  }

  private static long toLong(Object object)
  {
    // The count and id fields must be Number instances. Any numeric type the query returns is
    // widened or narrowed to long.
    return ((Number) object).longValue();
  }

  /**
   * The recursion reaches the root first, so ancestors are inserted top-down. putIfAbsent leaves
   * real rows and earlier fillers untouched. New fillers get count 0 and borrow this row's id so a
   * Category can still be derived for them.
   */
  private void addMissingParentEntries(Long categoryRefId, CategoryPath path)
  {
    if (path == null)
    {
      return;
    }
    addMissingParentEntries(categoryRefId, path.getParent());
    categoryEntries.putIfAbsent(path,
            new CategoryTreeEntry(path, 0, categoryRefId, categoryProvider));
  }
}
