package ch.veltavan.ivy.workflow.category;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.restricted.di.ILocalizedTextResolver;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.query.CaseQuery;
import ch.veltavan.ivy.workflow.query.TaskQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Represents the structure of all {@link Category} found on {@link ITask tasks} or {@link ICase cases} of a query
 * (see {@link TaskQuery}, {@link CaseQuery}).
 * <p>
 * The {@link CategoryTree} could be used to navigate through the whole tree of categories. To create such {@link CategoryTree}
 * use the factory method {@link #createFor(CaseQuery)} or {@link #createFor(TaskQuery)}. To create a sub {@link CategoryTree}
 * just use {@link #getChildren()}.
 *
 * Each {@link CategoryTree} does contain all the information needed to navigate as well as information about the own
 * selected categories:
 * <ul>
 * <li>the selected {@link #getCategory() category} to which the {@link CategoryTree} belongs</li>
 * <li>and the current selected {@link #count() count}</li>
 * </ul>
 *
 */
@PublicAPI
public class CategoryTree
{

  /**
   * Every subtree shares the same entries collection for the whole tree. entry is the node this
   * tree stands for.
   */
  private final Collection<CategoryTreeEntry> entries;
  private final CategoryTreeEntry entry;

  /**
   * Creates a {@link CategoryTree}.
   * <br>
   * Note: In society of many open cases this can take some time!
   *
   * @param caseQuery to return the case categories
   * @return tree of categorized cases
   */
  @PublicAPI
  public static CategoryTree createFor(CaseQuery caseQuery)
  {
    // Only building the tree runs inside Sudo.get. Categories are resolved lazily later by
    // CategoryTreeEntry.getCategory, outside it.
    return Sudo.get(() -> CategoryTreeBuilder.createFor(caseQuery));
  }

  /**
   * Creates a {@link CategoryTree}.
   * <br>
   * ATTENTION: May take long
   *
   * @param taskQuery to return the task categories
   * @return tree of categorized tasks
   */
  @PublicAPI
  public static CategoryTree createFor(TaskQuery taskQuery)
  {
    return Sudo.get(() -> CategoryTreeBuilder.createFor(taskQuery));
  }

  CategoryTree(CategoryTreeEntry entry, Collection<CategoryTreeEntry> categoryEntries)
  {
    this.entry = entry;
    this.entries = categoryEntries;
  }

  protected CategoryPath getCategoryPath()
  {
    return entry.categoryPath;
  }

  /**
   * @return gets the raw path (CategoryTree.getCategory().getCategoryPath().getRawPath())
   */
  @PublicAPI
  public String getRawPath()
  {
    return entry.categoryPath.getRawPath();
  }

  /**
   * Gets the category of this {@link CategoryTree}.
   *
   * @return category of this {@link CategoryTree}
   */
  @PublicAPI
  public Category getCategory()
  {
    return entry.getCategory();
  }

  /**
   * Sums up objects count of this selected category tree
   *
   * @return the entire count of this category tree
   */
  @PublicAPI
  public long count()
  {
    // The count is this entry's own rows plus those of all descendants at any depth. Filler
    // parents count 0. For example, with "a" 0, "a/b" 3 and "a/b/c" 2, the tree for "a" counts 5.
    return entry.count + calculateSubCount();
  }

  private long calculateSubCount()
  {
    // This scans every entry on each call, so calling count on every node of getAllChildren grows
    // quadratically with the number of categories.
    return entries.stream()
            .filter(this::isChild)
            .mapToLong(e -> e.count)
            .sum();
  }

  /**
   * Gets a list of the direct child {@link CategoryTree}s on the current level. Use {@link #getAllChildren()}
   * to get all descendants.
   *
   * @return subcategories of this category tree
   */
  @PublicAPI
  public List<CategoryTree> getChildren()
  {
    // Each call creates new subtree objects over the shared entries. Their order follows the
    // builder's insertion order.
    return entries.stream()
            .filter(this::isDirectChild)
            .map(e -> new CategoryTree(e, entries))
            .collect(Collectors.toList());
  }

  /**
   * Gets a list of all children of this {@link CategoryTree}.
   *
   * @return list of all children and children of children, ...
   */
  @PublicAPI
  public List<CategoryTree> getAllChildren()
  {
    List<CategoryTree> allChildren = new ArrayList<>();
    addAllChildren(getChildren(), allChildren);
    return allChildren;
  }

  /**
   * Recursion is depth-first, so each child is followed directly by all of its descendants.
   */
  private static void addAllChildren(List<CategoryTree> children, List<CategoryTree> allChildren)
  {
    for (CategoryTree child : children)
    {
      addChildAndAllItsChildren(child, allChildren);
    }
  }

  private static void addChildAndAllItsChildren(CategoryTree child, List<CategoryTree> allChildren)
  {
    allChildren.add(child);
    addAllChildren(child.getChildren(), allChildren);
  }

  private boolean isDirectChild(CategoryTreeEntry other)
  {
    return isChild(other, true);
  }

  private boolean isChild(CategoryTreeEntry other)
  {
    return isChild(other, false);
  }

  private boolean isChild(CategoryTreeEntry other, boolean onlyDirectChildren)
  {
    // The node itself is never its own child, not even for the root.
    if (other.categoryPath.equals(entry.categoryPath))
    {
      return false;
    }

    String otherRawPath = other.categoryPath.getRawPath();
    String thisRawPath = entry.categoryPath.getRawPath();

    // The root (empty path) has every other entry as a descendant. Otherwise the "/" suffix keeps
    // "ab" from counting as a child of "a". This check is case-sensitive, unlike getChildBelow.
    if (!thisRawPath.isEmpty() && !otherRawPath.startsWith(thisRawPath + "/"))
    {
      return false;
    }

    if (!onlyDirectChildren)
    {
      return true;
    }

    // The search starts after this path and its delimiter. An entry is direct only if no further
    // delimiter follows. For the root the search starts at index 1, so "a" is direct and "a/b" is
    // not.
    var nextDelimAfterThis = otherRawPath.indexOf("/", thisRawPath.length() + 1);
    if (nextDelimAfterThis == -1)
    {
      return true;
    }

    return false;
  }

  /**
   * There is one entry per category path: the number of objects directly in it, and the highest
   * case or task id used to look its Category up.
   */
  static class CategoryTreeEntry
  {
    private final static Category EMPTY_ROOT_CATEGORY = Category.createFor(
            CategoryPath.ROOT,
            ILocalizedTextResolver.EMPTY);

    /**
     * There is no provider here, so getCategory always returns the empty root category with a
     * resolver that finds no texts.
     */
    static final CategoryTreeEntry EMPTY_ROOT = new CategoryTreeEntry(CategoryPath.ROOT, 0, -1, null);

    final CategoryPath categoryPath;
    final long count;
    final long categoryRefId;
    final Function<Long, Category> categoryProvider;

    CategoryTreeEntry(CategoryPath categoryPath, long count, long categoryRefId,
                    Function<Long, Category> categoryProvider)
    {
      this.categoryPath = categoryPath;
      this.count = count;
      this.categoryRefId = categoryRefId;
      this.categoryProvider = categoryProvider;
    }

    private Category getCategory()
    {
      if (categoryProvider == null)
      {
        return EMPTY_ROOT_CATEGORY;
      }

      Category category = categoryProvider.apply(categoryRefId);
      if (category == null)
      {
        return EMPTY_ROOT_CATEGORY;
      }
      // The object looked up by id may sit in a descendant category, because filler parents borrow
      // a child's id. In that case a category for this entry's path is derived using the object
      // category's resolver.
      if (category.getCategoryPath().equals(categoryPath))
      {
        // is the actual category and does not need to be rebuilt for sub category
        return category;
      }
      return category.createCategoryFor(categoryPath);
    }
  }

}
