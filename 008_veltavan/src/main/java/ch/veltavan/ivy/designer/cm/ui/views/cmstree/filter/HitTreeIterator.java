package ch.veltavan.ivy.designer.cm.ui.views.cmstree.filter;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.exec.util.ContentManagementNavigationUtil;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * TreeIterator for filtered CoTree.
 *
 */
public class HitTreeIterator {
  private enum Direction {
    UP,
    DOWN
  }

  /** TreeViewer */
  private final TreeViewer fTreeViewer;
  
  /** the search hit uris, keyed by project name */
  private Map<String, List<String>> fSearchHits;

  /**
   * Constructor HitTreeIterator.
   */
  public HitTreeIterator(TreeViewer treeViewer) {
    fTreeViewer = treeViewer;
  }

  /**
   * Gets the next found element in the viewer or null if the end of the tree
   * has been reached.
   * 
   * @return Returns a matching element or null if there are no more elements
   */
  @SuppressWarnings("nls")
  public Object next() {
    return next(Direction.DOWN);
  }

  /**
   * Gets the previous tree item satisfied <code>isItemSatisfied</code>
   * 
   * @return the previous tree item satisfied
   */
  @SuppressWarnings("nls")
  public Object previous() {
    return next(Direction.UP);
  }

  /**
   * Gets the next tree item satisfied <code>isItemSatisfied</code>
   * 
   * @param dir
   * @return
   */
  @SuppressWarnings("incomplete-switch")
  private Object next(Direction dir) {
    Tree tree = fTreeViewer.getTree();
    // An empty tree has nothing to select.
    if (tree.getItemCount() == 0) {
      return null;
    }

    TreeItem selectingItem = getCurrentSelectionItem(tree, dir);

    // Past the last match the search wraps: to the top item for DOWN, or to the last leaf for UP.
    // The wrap item is taken if it qualifies; otherwise the search continues from it. Returns null
    // when no item qualifies.
    TreeItem nextSelection = nextSelectItem(tree, selectingItem, dir);
    if (nextSelection == null) {
      nextSelection = getDefaultSelectionItem(tree, dir);
      if (!isItemSatisfied((nextSelection))) {
        nextSelection = nextSelectItem(tree, nextSelection, dir);
        if (nextSelection == null) {
          return null;
        }
      }
    }

    Object nextSelectingData = nextSelection.getData();
    fTreeViewer.setSelection(new StructuredSelection(nextSelectingData));
    return nextSelectingData;
  }

  /**
   * Gets the first selected item, or the default selection item if nothing
   * is selected
   * 
   * @return current selection item
   */
  @SuppressWarnings("incomplete-switch")
  private TreeItem getCurrentSelectionItem(Tree tree, Direction dir) {
    TreeItem selectingItem;
    if (tree.getSelectionCount() > 0) {
      // With several items selected, only the first one is used as the start.
      selectingItem = tree.getSelection()[0];
    } else {
      selectingItem = getDefaultSelectionItem(tree, dir);
    }
    return selectingItem;
  }

  /**
   * Using for initialization if not have selected item;
   * if Direction is up, then default selection item is the last leaf node,
   * otherwise it is the most top item
   *
   * @param tree
   * @param dir
   * @return default selection item
   */
  @SuppressWarnings("incomplete-switch")
  private TreeItem getDefaultSelectionItem(Tree tree, Direction dir) {
    TreeItem selectingItem;
    if (Direction.DOWN.equals(dir)) {
      selectingItem = tree.getItem(0);
    } else {
      // The UP default is the deepest last item under the last top-level item. Walking DOWN from
      // that item never leaves its subtree, because no top-level item follows it.
      TreeItem lastItemLevel01 = tree.getItem(tree.getItemCount() - 1);
      selectingItem = findLastLeaf(tree, lastItemLevel01);
      if (selectingItem == null) {
        selectingItem = lastItemLevel01;
      }
    }
    return selectingItem;
  }

  /**
   * Finds last leaf node
   *
   * @param root
   * @param currentItem
   * @return last leaf node
   */
  private TreeItem findLastLeaf(Tree root, TreeItem currentItem) {
    TreeItem rs = currentItem;
    for (TreeItem nextItem = nextItem(root, currentItem, Direction.DOWN); nextItem != null; nextItem = nextItem(root,
        nextItem, Direction.DOWN)) {
      rs = nextItem;
    }
    return rs;
  }

  /**
   * Gets the next tree item satisfied <code>isItemSatisfied</code>
   *
   * @param root
   * @param currentItem
   * @param dir
   * @return next item satisfied by dir
   */
  private TreeItem nextSelectItem(Tree root, TreeItem currentItem, Direction dir) {
    for (TreeItem nextItem = nextItem(root, currentItem, dir); nextItem != null; nextItem = nextItem(root, nextItem,
        dir)) {
      if (isItemSatisfied(nextItem)) {
        return nextItem;
      }
    }
    return null;
  }

  /**
   * Determines whether given tree item satisfied or not
   * if Co Tree item must be in the search hit result
   * 
   * @param item
   * @return if item satisfied;
   */
  private boolean isItemSatisfied(TreeItem item) {
    // Only content objects can be hits, so CMS nodes are always skipped. With no hits at all,
    // every content object qualifies.
    if (item.getData() instanceof ContentObject) {
      if (!isSearchHitsEmpty()) {
        ContentObject co = (ContentObject) item.getData();
        return isItemInSearchHits(co);
      }

      return true;
    }

    return false;
  }

  boolean isSearchHitsEmpty() {

    // A null map and an empty map both count as no hits.
    if ((fSearchHits != null) && (!fSearchHits.isEmpty())) {
      return false;
    }
    return true;
  }

  boolean isItemInSearchHits(ContentObject co) {
    String name = ContentManagementNavigationUtil.toEclipseProject(co.cms()).getName();
    // This is an exact uri match, unlike the prefix match in CmsTreeFilter. It requires an entry
    // for the object's project in the hit map.
    return fSearchHits.get(name).contains(co.uri());

  }

  /**
   * Determines whether the current selection is in search hits or not
   * if not; find the first hit
   * @param selection
   */
  void selectFirstHit(ISelection selection) {
    if (isSearchHitsEmpty()) {
      return;
    }
    // Assumes a structured selection; any other selection type fails the cast.
    StructuredSelection selected = (StructuredSelection) selection;
    Object element = selected.getFirstElement();

    // A CMS node is never a hit, so the selection moves on. A content object that is already a hit
    // stays selected.
    if (element == null || element instanceof IContentManagementSystem) {
      next();
    }
    else if (element instanceof ContentObject) {
      ContentObject co = (ContentObject) element;
      if (!isItemInSearchHits(co))  {
        next();
      }
    }

  }

  /**
   * Gets the next tree item in <code>dir</code> direction
   *
   * @param root
   * @param currentItem
   * @param dir
   * @return next item
   */
  private TreeItem nextItem(Tree root, TreeItem currentItem, Direction dir) {
    TreeItem nextItem;
    if (Direction.DOWN.equals(dir)) {
      nextItem = nextDownItem(root, currentItem, dir);
    } else {
      nextItem = nextUpItem(root, currentItem, dir);
    }
    return nextItem;
  }

  /**
   * Given a tree item, gets next downside item e.g: { Ivy Object LV1 } { Ivy
   * Object LV2 { Ivy Object LV3 }} if current is Ivy Object LV2, will return
   * Ivy Object LV3
   *
   * @param root
   * @param currentItem
   * @param dir
   * @return next downside item
   */
  private TreeItem nextDownItem(Tree root, TreeItem currentItem, Direction dir) {
    // Pre-order walk: first child, then next sibling, then the next sibling of the nearest
    // ancestor that has one. Returns null at the end of the tree.
    TreeItem nextItem = findNextChild(currentItem, dir);
    if (nextItem == null) {
      nextItem = findNextSibling(root, currentItem, dir);
      if (nextItem == null) {
        // find next sibling from parent
        TreeItem parent = currentItem.getParentItem();
        while (parent != null) {
          nextItem = findNextSibling(root, parent, dir);
          if (nextItem != null) {
            return nextItem;
          } else {
            parent = parent.getParentItem();
          }
        }
        return null;
      }
    }
    return nextItem;
  }

  /**
   * Given a tree item, gets next upside item e.g: { Ivy Object LV1 } { Ivy
   * Object LV2 { Ivy Object LV3 }} if current is Ivy Object LV3, will return
   * Ivy Object LV2
   *
   * @param root
   * @param currentItem
   * @param dir
   * @return next upside item
   */
  private TreeItem nextUpItem(Tree root, TreeItem currentItem, Direction dir) {
    // Reverse pre-order walk: the deepest last descendant of the previous sibling, otherwise the
    // parent.
    TreeItem nextItem = findNextSibling(root, currentItem, dir);
    if (nextItem == null) {
      TreeItem parent = currentItem.getParentItem();
      if (parent == null) {
        TreeItem siblingItem = findNextSibling(root, currentItem, dir);
        if (siblingItem == null) {
          return null;
        }
        nextItem = siblingItem;
        TreeItem childItem = findNextChild(nextItem, dir);
        while (childItem != null) {
          nextItem = childItem;
          childItem = findNextChild(nextItem, dir);
        }
        return nextItem;
      }

      return parent;
    }

    TreeItem childItem = findNextChild(nextItem, dir);
    while (childItem != null) {
      nextItem = childItem;
      childItem = findNextChild(nextItem, dir);
    }
    return nextItem;
  }

  /**
   * Finds next child item
   *
   * @param item
   * @param dir
   * @return next child item in direction is dir
   */
  @SuppressWarnings("incomplete-switch")
  private TreeItem findNextChild(TreeItem item, Direction dir) {
    // Expanding one level makes lazily created children exist as TreeItems. As a result,
    // navigation leaves expanded every node it passes through.
    fTreeViewer.expandToLevel(item.getData(), 1);
    if (item.getItemCount() == 0) {
      return null;
    }
    TreeItem result = null;
    switch (dir) {
      case DOWN:
        result = item.getItem(0);
        break;
      // Reached only for UP.
      default:
        result = item.getItem(item.getItemCount() - 1);
        break;
    }

    return result;
  }

  /**
   * Finds next sibling item
   *
   * @param root
   * @param currentItem
   * @param dir
   * @return next sibling item in direction is dir
   */
  @SuppressWarnings("incomplete-switch")
  private TreeItem findNextSibling(Tree root, TreeItem currentItem, Direction dir) {
    TreeItem sibling = null;
    TreeItem parent = currentItem.getParentItem();
    int currentIndex = -1;
    int numSiblingItems = -1;
    if (parent == null) {
      // Top-level items are indexed by the Tree itself, not by a parent item.
      currentIndex = root.indexOf(currentItem);
      numSiblingItems = root.getItemCount();
    } else {
      currentIndex = parent.indexOf(currentItem);
      numSiblingItems = parent.getItemCount();
    }
    int siblingIndex = currentIndex;
    switch (dir) {
      case DOWN:
        siblingIndex = currentIndex + 1;
        break;
      default:
        siblingIndex = currentIndex - 1;
        break;
    }

    // An index outside 0 to count - 1 gives null. This method never wraps; wrapping happens in
    // next(Direction).
    if ((siblingIndex < numSiblingItems) && (siblingIndex >= 0)) {
      if (parent == null) {
        sibling = root.getItem(siblingIndex);
      } else {
        sibling = parent.getItem(siblingIndex);
      }

      return sibling;
    }

    return null;
  }

  /**
   * Sets the search hit uris, keyed by project name
   * 
   * @param searchHits
   */
  public void setSearchHits(Map<String, List<String>> searchHits) {
    this.fSearchHits = searchHits;

  }
}
