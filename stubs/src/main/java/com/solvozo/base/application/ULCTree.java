// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.solvozo.base.application.event.ITreeExpansionListener;
import com.solvozo.base.application.event.ITreeSelectionListener;
import com.solvozo.base.application.event.TreeExpansionEvent;
import com.solvozo.base.application.event.TreeSelectionEvent;
import com.solvozo.base.application.tree.DefaultMutableTreeNode;
import com.solvozo.base.application.tree.DefaultTreeModel;
import com.solvozo.base.application.tree.ITreeCellRenderer;
import com.solvozo.base.application.tree.ITreeModel;
import com.solvozo.base.application.tree.ITreeNode;
import com.solvozo.base.application.tree.TreePath;

/** A tree over a tree model: expanded paths, selected paths, cell renderer; fires expansion and selection. */
public class ULCTree extends ULCComponent
{
  private static final long serialVersionUID = 1L;

  private ITreeModel model;
  private ITreeCellRenderer cellRenderer;
  private boolean rootVisible = true;
  private final Set<TreePath> expandedPaths = new LinkedHashSet<>();
  private final List<TreePath> selectionPaths = new ArrayList<>();

  public ULCTree()
  {
    this(new DefaultTreeModel(new com.solvozo.base.application.tree.DefaultMutableTreeNode("root")));
  }

  public ULCTree(ITreeModel model)
  {
    setModel(model);
  }

  /** a tree over the nodes under the root */
  public ULCTree(ITreeNode root)
  {
    this(new DefaultTreeModel(root));
  }

  /** a tree whose hidden root has a child for each element of the list */
  public ULCTree(List<?> children)
  {
    this(children.toArray());
  }

  /** a tree whose hidden root has a child for each element of the array */
  public ULCTree(Object[] children)
  {
    this(new DefaultTreeModel(createRoot(children)));
    rootVisible = false;
  }

  /** a tree whose hidden root has a child for each key, with the value below it */
  public ULCTree(Map<?, ?> values)
  {
    this(new DefaultTreeModel(createRoot(values)));
    rootVisible = false;
  }

  /** a node for the value: lists, arrays and maps get a child for each element (of a map: each key with its value) */
  private static DefaultMutableTreeNode createRoot(Object value)
  {
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(value instanceof Map || value instanceof Object[] ? "root" : value);
    if (value instanceof Map<?, ?> map)
    {
      for (Map.Entry<?, ?> entry : map.entrySet())
      {
        DefaultMutableTreeNode keyNode = new DefaultMutableTreeNode(entry.getKey());
        keyNode.add(createRoot(entry.getValue()));
        node.add(keyNode);
      }
    }
    else if (value instanceof Object[] array)
    {
      for (Object element : array)
      {
        node.add(element instanceof Object[] || element instanceof Map ? createRoot(element) : new DefaultMutableTreeNode(element));
      }
    }
    return node;
  }

  private boolean showsRootHandles;

  public void setShowsRootHandles(boolean showsRootHandles)
  {
    this.showsRootHandles = showsRootHandles;
    setStateUI("showsRootHandles", showsRootHandles);
  }

  public boolean getShowsRootHandles()
  {
    return showsRootHandles;
  }

  /** number of rows the tree shows: the root (if visible) and the descendants of expanded nodes */
  public int getRowCount()
  {
    return model == null || model.getRoot() == null ? 0 : countRows(model.getRoot(), new TreePath(model.getRoot()), rootVisible);
  }

  private int countRows(Object node, TreePath path, boolean nodeShown)
  {
    int rows = nodeShown ? 1 : 0;
    if (!nodeShown || isExpanded(path))
    {
      for (int index = 0; index < model.getChildCount(node); index++)
      {
        Object child = model.getChild(node, index);
        rows += countRows(child, path.pathByAddingChild(child), true);
      }
    }
    return rows;
  }

  public ITreeModel getModel() { return model; }

  public void setModel(ITreeModel model)
  {
    this.model = model;
    expandedPaths.clear();
    selectionPaths.clear();
    invokeUI("setModel", new Object[0]);
  }

  /** the node that a description (child indices from the root) leads to */
  public Object getNode(int[] description)
  {
    Object node = getModel().getRoot();
    for (int index : description)
    {
      node = getModel().getChild(node, index);
    }
    return node;
  }

  /** renders the nodes of the descriptions and sends the renderer components to the client */
  protected void requestRendererComponents(int[][] descriptions)
  {
    invokeUI("setRendererComponents", new Object[] {descriptions, renderNodes(descriptions)});
  }

  /** the nodes are edited in place by their renderer components; sends them to the client as editors */
  protected void requestEditorComponents(int[][] descriptions)
  {
    invokeUI("setEditorComponents", new Object[] {descriptions, renderNodes(descriptions)});
  }

  private Object[] renderNodes(int[][] descriptions)
  {
    Object[] components = new Object[descriptions.length];
    for (int pos = 0; cellRenderer != null && pos < descriptions.length; pos++)
    {
      TreePath path = new TreePath(model.getRoot());
      for (int index : descriptions[pos])
      {
        path = path.pathByAddingChild(model.getChild(path.getLastPathComponent(), index));
      }
      Object node = path.getLastPathComponent();
      components[pos] = cellRenderer.getTreeCellRendererComponent(this, node, selectionPaths.contains(path),
              isExpanded(path), model.isLeaf(node), false);
    }
    return components;
  }

  /** the selection state of this tree */
  public com.solvozo.base.application.tree.ULCTreeSelectionModel getSelectionModel()
  {
    return new com.solvozo.base.application.tree.ULCTreeSelectionModel(this);
  }

  public ITreeCellRenderer getCellRenderer() { return cellRenderer; }
  public void setCellRenderer(ITreeCellRenderer renderer) { cellRenderer = renderer; }
  public boolean isRootVisible() { return rootVisible; }

  public boolean isExpanded(TreePath path)
  {
    return expandedPaths.contains(path);
  }

  public void expandPath(TreePath path)
  {
    if (expandedPaths.add(path))
    {
      invokeUI("expandPath", new Object[] {path});
      TreeExpansionEvent event = new TreeExpansionEvent(this, path);
      distributeToListeners(ITreeExpansionListener.class, l -> l.treeExpanded(event));
    }
  }

  public void collapsePath(TreePath path)
  {
    if (expandedPaths.remove(path))
    {
      invokeUI("collapsePath", new Object[] {path});
      TreeExpansionEvent event = new TreeExpansionEvent(this, path);
      distributeToListeners(ITreeExpansionListener.class, l -> l.treeCollapsed(event));
    }
  }

  public TreePath getSelectionPath()
  {
    return selectionPaths.isEmpty() ? null : selectionPaths.get(0);
  }

  public TreePath[] getSelectionPaths()
  {
    return selectionPaths.toArray(new TreePath[0]);
  }

  public int getSelectionCount()
  {
    return selectionPaths.size();
  }

  public void setSelectionPath(TreePath path)
  {
    setSelectionPaths(path == null ? new TreePath[0] : new TreePath[] {path});
  }

  /** selects the paths; the listeners get the paths added and removed */
  public void setSelectionPaths(TreePath[] paths)
  {
    List<TreePath> changed = new ArrayList<>();
    List<Boolean> added = new ArrayList<>();
    for (TreePath old : selectionPaths)
    {
      if (!java.util.Arrays.asList(paths).contains(old))
      {
        changed.add(old);
        added.add(false);
      }
    }
    for (TreePath path : paths)
    {
      if (!selectionPaths.contains(path))
      {
        changed.add(path);
        added.add(true);
      }
    }
    selectionPaths.clear();
    selectionPaths.addAll(java.util.Arrays.asList(paths));
    invokeUI("setSelectionPaths", new Object[] {paths});
    if (!changed.isEmpty())
    {
      boolean[] areNew = new boolean[added.size()];
      for (int pos = 0; pos < areNew.length; pos++)
      {
        areNew[pos] = added.get(pos);
      }
      TreeSelectionEvent event = new TreeSelectionEvent(this, changed.toArray(new TreePath[0]), areNew);
      distributeToListeners(ITreeSelectionListener.class, l -> l.valueChanged(event));
    }
  }

  public void clearSelection()
  {
    setSelectionPaths(new TreePath[0]);
  }

  public void addTreeExpansionListener(ITreeExpansionListener listener)
  {
    addListener(ITreeExpansionListener.class, listener);
  }

  public void removeTreeExpansionListener(ITreeExpansionListener listener)
  {
    removeListener(ITreeExpansionListener.class, listener);
  }

  public void addTreeSelectionListener(ITreeSelectionListener listener)
  {
    addListener(ITreeSelectionListener.class, listener);
  }

  public void removeTreeSelectionListener(ITreeSelectionListener listener)
  {
    removeListener(ITreeSelectionListener.class, listener);
  }
}
