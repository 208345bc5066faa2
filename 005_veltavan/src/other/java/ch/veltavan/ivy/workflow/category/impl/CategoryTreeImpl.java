/*
 * Presents one node of a category tree over a flat collection of entries that all nodes share;
 * parent and child links are not stored but derived on each call by comparing raw path strings.
 * Child nodes are built on demand as new instances wrapping another entry and the same collection.
 * The static creators hand the query to CategoryTreeBuilder inside Sudo.get.
 */
package ch.veltavan.ivy.workflow.category.impl;

import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.category.Category;
import ch.veltavan.ivy.workflow.category.CategoryPath;
import ch.veltavan.ivy.workflow.category.CategoryTree;
import ch.veltavan.ivy.workflow.category.CategoryTreeBuilder;
import ch.veltavan.ivy.workflow.query.CaseQuery;
import ch.veltavan.ivy.workflow.query.TaskQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class CategoryTreeImpl implements CategoryTree
{
  private final CategoryTreeEntry entry;
  private final Collection<CategoryTreeEntry> entries;

  public static CategoryTree createFor(CaseQuery caseQuery)
  {
    return Sudo.get(() -> CategoryTreeBuilder.createFor(caseQuery));
  }
  
  public static CategoryTree createFor(TaskQuery taskQuery)
  {
    return Sudo.get(() -> CategoryTreeBuilder.createFor(taskQuery));
  }  

  CategoryTreeImpl(CategoryTreeEntry entry, Collection<CategoryTreeEntry> categoryEntries)
  {
    this.entry = entry;
    this.entries = categoryEntries;
  }

  @Override
  public CategoryPath getCategoryPath()
  {
    return entry.categoryPath;
  }

  @Override
  public String getRawPath()
  {
    return entry.categoryPath.getRawPath();
  }

  @Override
  public Category getCategory()
  {
    return entry.getCategory();
  }

  @Override
  public long count()
  {
    // The total covers every descendant, not just direct children: with entries a=2, a/b=3 and
    // a/b/c=1, node a reports 2+3+1=6.
    return entry.count + calculateSubCount();
  }

  private long calculateSubCount()
  {
    return entries.stream()
            .filter(this::isChild)
            .mapToLong(e -> e.count)
            .sum();
  }

  @Override
  public List<CategoryTree> getChildren()
  {
    // Each call scans the whole collection and builds fresh nodes; nothing is cached.
    return entries.stream()
            .filter(this::isDirectChild)
            .map(e -> new CategoryTreeImpl(e, entries))
            .collect(Collectors.toList());
  }

  @Override
  public List<CategoryTree> getAllChildren()
  {
    var allChildren = new ArrayList<CategoryTree>();
    // Depth-first: each child comes before all of its descendants, and those come before the next
    // sibling.
    addAllChildren(getChildren(), allChildren);
    return allChildren;
  }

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
    // An entry is never a child of itself.
    if (other.categoryPath.equals(entry.categoryPath))
    {
      return false;
    }

    // The prefix test below adds a trailing separator so that a does not claim ab/c; the empty
    // root path skips that test and adopts every other entry.
    var otherRawPath = other.categoryPath.getRawPath();
    var thisRawPath = entry.categoryPath.getRawPath();

    // root entry is parent for all others
    if (thisRawPath.isEmpty())
    {
      // continue
    }
    else if (!otherRawPath.startsWith(thisRawPath + "/"))
    {
      // other category not in same path
      return false;
    }

    if (!onlyDirectChildren)
    {
      return true;
    }

    // all other direct childs must contain no more path separators
    if (otherRawPath.indexOf("/", thisRawPath.length() + 1) == -1)
    {
      // A direct child has no further separator after this path and its separator, so under a, a/b
      // qualifies and a/b/c does not; under the root the search starts at index 1, which accepts x
      // and rejects x/y.
      return true;
    }
    return false;
  }
}
