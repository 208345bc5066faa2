/*
 * Builds the search-result tree under a fixed root and batches change notifications for listeners.
 * Callers get or create parent chains through createProjectParents or createNamespaceParents; both
 * go through addChildIfMissing, which records each newly added node. Callers mark nodes through
 * applyHighlighting. Both steps only collect nodes. fireCollectedEvents then sends childAdded for
 * each collected node and highlighted for each collected highlighted node, and empties both lists
 * so the next batch starts fresh. A new node below a node already collected is not collected
 * itself, so only the top of each new branch is reported. clear empties the tree and notifies
 * listeners immediately rather than in a batch.
 */
package ch.veltavan.ivy.designer.search.ui.shared;

import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.search.restricted.ISearchableField;
import ch.veltavan.ivy.search.restricted.SearchMatch;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.graphics.Image;

public class SearchResultModel
{
  /**
   * The root wraps the string "Root" and is never included in getTopMatchingNodePath.
   */
  private final SearchResultItem root = new SearchResultItem("Root");
  private final List<SearchResultModelListener> listeners = new ArrayList<>();
  private final List<SearchResultItem> addedNodes = new ArrayList<>();
  private final List<SearchResultItem> highlightedNodes = new ArrayList<>();
  /**
   * These counters count every added and highlighted node, including those not collected for
   * notification.
   */
  int addedNodesCount = 0;
  int highlightedNodesCount = 0;

  public SearchResultItem getRoot()
  {
    return root;
  }

  public final SearchResultItem createProjectParents(IProject project, String pathOrNamespace, Image directoryImage)
  {
    return createProjectParents(ProjectMapper.from(project), pathOrNamespace, directoryImage);
  }

  public final SearchResultItem createProjectParents(Project project, String pathOrNamespace, Image directoryImage)
  {
    SearchResultItem parentItem = getRoot();
    parentItem = addChildIfMissing(parentItem, new ProjectSearchItem(project));
    // Dots become slashes and the path is split into one node per segment. For example,
    // "com.acme/util" gives com, acme and util below the project node. StringUtils.split drops
    // empty segments, so "a//b" yields only a and b.
    String path = Strings.CS.replace(pathOrNamespace, ".", "/");
    for (String directory : StringUtils.split(path, "/"))
    {
      parentItem = addChildIfMissing(parentItem, new SimpleSearchResultItem(directory, directoryImage));
    }
    return parentItem;
  }

  public final SearchResultItem createNamespaceParents(String pathOrNamespace, Image namespaceImage)
  {
    SearchResultItem parentItem = getRoot();
    // Unlike createProjectParents, the namespace becomes a single node: slashes become dots, so
    // "a/b" gives one node "a.b".
    String namespace = Strings.CS.replace(pathOrNamespace, "/", ".");
    // An empty namespace adds nothing and returns the root itself as the parent.
    if (!namespace.isEmpty())
    {
      parentItem = addChildIfMissing(parentItem, new SimpleSearchResultItem(namespace, namespaceImage));
    }
    return parentItem;
  }

  @SuppressWarnings("unchecked")
  public <T extends SearchResultItem> T addChildIfMissing(SearchResultItem parent, T child)
  {
    // Set.add returns false when a data-equal child already exists. In that case the new child is
    // discarded and the existing node, with its subtree, is looked up and returned instead.
    if (parent.getChildren().add(child))
    {
      child.parent = parent;
      childAdded(child);
      return child;
    }

    for (SearchResultItem item : parent.getChildren())
    {
      if (item.getData().equals(child.getData()))
      {
        return (T) item;
      }
    }
    // Reached only if the set reports an equal child but no child's data equals the new one, which
    // means equals and hashCode disagree.
    throw new IllegalStateException("seems like hash code or equals is not corretly implemented.");
  }

  void childAdded(SearchResultItem child)
  {
    ++addedNodesCount;
    // Example: a new project P with a new directory d below it. P is collected; when d is added
    // its ancestor P is already collected, so d is skipped and listeners get only P.
    if (isChildNodeOfAddedNode(child))
    {
      return;
    }
    addedNodes.add(child);
  }

  private boolean isChildNodeOfAddedNode(SearchResultItem node)
  {
    SearchResultItem parent = node.getParent();
    while (parent != null)
    {
      if (isSameAsAddedNode(parent))
      {
        return true;
      }
      parent = parent.getParent();
    }
    return false;
  }

  private boolean isSameAsAddedNode(SearchResultItem node)
  {
    for (SearchResultItem addedNode : addedNodes)
    {
      // Identity comparison, not equals, so only the very node instances that were collected
      // match.
      if (addedNode == node)
      {
        return true;
      }
    }
    return false;
  }

  public void addListener(SearchResultModelListener listener)
  {
    listeners.add(listener);
  }

  public void removeListener(SearchResultModelListener listener)
  {
    listeners.remove(listener);
  }

  public boolean applyHighlighting(SearchResultItem highlightCandidate, SearchMatch<? extends ISearchableField , ?> match)
  {
    boolean isHighlighted = highlightCandidate.highlight(match);
    if (isHighlighted)
    {
      ++highlightedNodesCount;
      // A node that is itself new, or lies below a new node, is counted but not collected, so no
      // separate highlighted event is sent for it in this batch.
      if (!isChildNodeOfAddedNode(highlightCandidate) && !isSameAsAddedNode(highlightCandidate))
      {
        highlightedNodes.add(highlightCandidate);
      }
    }
    return isHighlighted;
  }

  public void clear()
  {
    // Only the root's children are removed; the collected lists and the counters are left
    // unchanged.
    root.getChildren().clear();
    for (SearchResultModelListener listener : listeners)
    {
      listener.cleared();
    }
  }

  public void fireCollectedEvents()
  {
    // All added events are sent before any highlighted events, each node to every listener in
    // registration order.
    for (SearchResultItem addedNode : addedNodes)
    {
      for (SearchResultModelListener listener : listeners)
      {
        listener.childAdded(addedNode);
      }
    }
    addedNodes.clear();

    for (SearchResultItem highlightedNode : highlightedNodes)
    {
      for (SearchResultModelListener listener : listeners)
      {
        listener.highlighted(highlightedNode);
      }
    }
    highlightedNodes.clear();
  }

  public TreePath getTopMatchingNodePath()
  {
    List<SearchResultItem> path = new ArrayList<>();
    SearchResultItem item = root;
    // At each level the walk follows the first child, which is the earliest added; the root is
    // excluded, and an empty tree gives an empty path.
    while (!item.getChildren().isEmpty())
    {
      item = item.getChildren().iterator().next();
      path.add(item);
    }
    return new TreePath(path.toArray());
  }

  /**
   * Receives the batched added and highlighted events from fireCollectedEvents and an immediate
   * event from clear.
   */
  public interface SearchResultModelListener
  {
    void childAdded(SearchResultItem item);

    void highlighted(SearchResultItem item);

    void cleared();
  }
}
