package ch.veltavan.ivy.workflow.category;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.workflow.category.impl.CategoryTreeImpl;
import ch.veltavan.ivy.workflow.query.CaseQuery;
import ch.veltavan.ivy.workflow.query.TaskQuery;

import java.util.List;

/**
 * Represents a tree of entries based on their categories.
 * <p>
 * To build the category tree <ul>
 * <li>Create a {@link CaseQuery} via {@link #createFor(CaseQuery)}</li> <li>Create a {@link TaskQuery} via
 * {@link #createFor(TaskQuery)}</li>
 * </ul>
 *
 */
@PublicAPI
public interface CategoryTree
{

  /**
   * References the category tree for a {@link CaseQuery}.
   *
   * @return The category tree for the case query. Do not modify this object: changes are not persistent to Axon.ivy.
   */
  @PublicAPI
  static CategoryTree createFor(CaseQuery caseQuery)
  {
    // The query is handed on as given. CategoryTreeBuilder.createFor, by contrast, adds
    // aggregates, grouping and ordering to the query object it receives, so a reused query keeps
    // those additions.
    return CategoryTreeImpl.createFor(caseQuery);
  }

  /**
   * References the category tree for a {@link TaskQuery}.
   *
   * @return The category tree for the task query. Do not modify this object: changes are not persistent to Axon.ivy.
   */
  @PublicAPI
  static CategoryTree createFor(TaskQuery taskQuery)
  {
    // Same delegation as for case queries.
    return CategoryTreeImpl.createFor(taskQuery);
  }

  /**
   * The category tree entry path from the root category tree entry to this entry.
   * A root tree entry has an empty path.
   *
   * @return path to this tree entry
   */
  CategoryPath getCategoryPath();

  /**
   * The raw category path from the root category to this tree entry separated by "/".
   * A root tree entry has an empty path.
   *
   * @return path to this tree entry
   */
  @PublicAPI
  String getRawPath();

  /**
   * The category of this category tree entry.
   *
   * @return entity of this tree entry
   */
  @PublicAPI
  Category getCategory();

  /**
   * The total number of leaf entries in the entire subtree.
   * For a branch this sums up all numbers of all leaves.
   *
   * @return number of entries with this category
   */
  @PublicAPI
  long count();

  /**
   * A list with all children (branches and leaves).
   *
   * @return children tree entries
   */
  @PublicAPI
  List<CategoryTree> getChildren();

  /**
   * A list with all children (branches and leaves) and sub branches as flat list.
   *
   * @return children tree entries
   */
  @PublicAPI
  List<CategoryTree> getAllChildren();
}
