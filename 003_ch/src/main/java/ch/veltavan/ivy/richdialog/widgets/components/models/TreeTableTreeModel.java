/*
 * Adapts a script-level Tree object for display in a table tree component. Every navigation, cell
 * value, icon, tooltip, column and path query is forwarded to a TreeModelImpl built once in the
 * constructor. That TreeModelImpl receives this model, the component, and the label, icon and
 * tooltip adapters. fireEvent turns a TreeChangedEvent into the matching change notification of
 * the base table tree model. fireTreeLoadEvent hands load requests to the owning component.
 * Instances are created only through the static factory, which compiles the three script
 * instructions into adapters.
 */
package ch.veltavan.ivy.richdialog.widgets.components.models;

import ch.veltavan.ivy.richdialog.widgets.components.ModelConfigurationProps;
import ch.veltavan.ivy.richdialog.widgets.components.RTableTree;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.ivy.scripting.objects.util.TreeChangedEvent;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.util.Pair;

import com.solvozo.base.application.tabletree.AbstractTableTreeModel;
import com.solvozo.base.application.tree.TreePath;
import com.solvozo.base.application.util.ULCIcon;

/**
 * Tree table tree model
 */
public final class TreeTableTreeModel extends AbstractTableTreeModel
        implements ITableTreeIconProviderModel, ITreeModelImpl
{
  /**
   * Receives every delegated query; assigned once in the constructor and never replaced.
   */
  private TreeModelImpl fImpl;
  /**
   * Supplies the model configuration object read by getRawValueAt and receives tree load events.
   */
  private RTableTree fTableTree;

  private static final long serialVersionUID = 1L;

  /**
   * fImpl is given this model before construction finishes, so it can reach fireEvent and
   * fireTreeLoadEvent.
   */
  private TreeTableTreeModel(RTableTree tableTree, ModelConfigurationProps modelConfiguration,
          IIvyScriptClassRepository repository,
          Tree root, IIvyScriptModelAdapter[] modelAdapter,
          IIvyScriptModelAdapter[] iconAdapter,
          IIvyScriptModelAdapter[] toolTipAdapters)
  {
    fTableTree = tableTree;
    fImpl = new TreeModelImpl(this, fTableTree, 
            root, modelAdapter, iconAdapter, toolTipAdapters, repository, modelConfiguration);
  }

  /**
   * Creates a tree table tree model with the given parameters
   * @param tree the table tree component
   * @param modelConfiguration the model configuration
   * @param root the root node of the tree model
   * @param ivyScriptEngine the script engine
   * @param instruction the label instruction
   * @param iconInstruction the icon instruction
   * @param toolTipInstruction the tooltip instruction
   * @return the tree table model
   * @throws IvyScriptParserException 
   */
  public static TreeTableTreeModel createTreeTreeModel(RTableTree tree, 
          ModelConfigurationProps modelConfiguration,
          Tree root,
          IIvyScriptEngine ivyScriptEngine,
          String instruction, String iconInstruction, 
          String toolTipInstruction) throws IvyScriptParserException
  {
    // The label, icon and tooltip instructions are compiled in that order, so a parse error in any
    // of them is thrown before a model is constructed. The class repository comes from the same
    // engine as the adapters.
    return new TreeTableTreeModel(tree, modelConfiguration,
            ivyScriptEngine.getClassRepository(), root, 
            TreeModelImpl.createModelAdapters(ivyScriptEngine, instruction, IvyScriptModelAdapter.AdapterType.LABEL),
            TreeModelImpl.createModelAdapters(ivyScriptEngine, iconInstruction, IvyScriptModelAdapter.AdapterType.ICON),
            TreeModelImpl.createModelAdapters(ivyScriptEngine, toolTipInstruction, IvyScriptModelAdapter.AdapterType.TOOLTIP)
            );
  }

  public void unregisterListener()
  {
    fImpl.unregisterListener();
  }

  @Override
  public ULCIcon getIconForHandle(Object value, int column)
  {
    return fImpl.getIconForHandle(value, column);
  }

  public Object getChild(Object parent, int index)
  {
    return fImpl.getChild(parent, index);
  }

  public int getChildCount(Object parent)
  {
    return fImpl.getChildCount(parent);
  }

  public int getColumnCount()
  {
    return fImpl.getColumnCount();
  }

  public int getIndexOfChild(Object parent, Object child)
  {
    return fImpl.getIndexOfChild(parent, child);
  }

  public Object getRoot()
  {
    return fImpl.getRoot();
  }

  public Object getValueAt(Object node, int column)
  {
    return fImpl.getValueAt(node, column);
  }

  public boolean isLeaf(Object node)
  {
    return fImpl.isLeaf(node);
  }

  @Override
  public void fireEvent(Pair<TreePath, TreeChangedEvent> eventPair)
  {
    // The left element is the path of the affected parent node; the right element describes the
    // change under it.
    TreePath path = eventPair.getLeft();
    TreeChangedEvent event = eventPair.getRight();
    switch (event.getType())
    {
      case INSERTED:
        nodesWereInserted(path, event.getChildrenIndices());
        break;
      case REMOVED:
      {
        // Removed Tree children are mapped to their node handles, and the arrays align by
        // position. For example, children [a, b] at indices [0, 3] give handles [handle(a),
        // handle(b)], passed together with those indices.
        Tree[] nodes = event.getChildren();
        TreeNodeHandle[] removedChildrenHandles = new TreeNodeHandle[nodes.length];
        for (int i = 0; i < nodes.length; i++)
        {
          removedChildrenHandles[i] = getTreeNodeHandleForTree(nodes[i]);
        }
        nodesWereRemoved(path, event.getChildrenIndices(), removedChildrenHandles);
        break;
      }
      // Both change types refresh only the node at the path and leave the structure as it is.
      case VALUE_CHANGED:
      case INFO_CHANGED:
        nodeChanged(path);
        break;
      case CHANGED_ALL:
        // Signals that the whole subtree below the path may differ.
        nodeStructureChanged(path);
        break;
      default:
        // An unknown type is reported only when assertions are enabled; otherwise the event causes
        // no notification.
        assert false : "Unexpected type " + event.getType();
    }
  }

  public Object getRawValueAt(Tree handleTreeNode, int columnIndex, IIvyScriptClassRepository repository)
  {
    // The configuration object is read from the component on every call, so later changes to it
    // take effect here.
    return fImpl.getRawValueAt(fTableTree.getModelConfigurationObject(), handleTreeNode, columnIndex, repository);
  }

  @Override
  public void fireTreeLoadEvent(Tree treeNode)
  {
    fTableTree.fireTreeLoadEvent(treeNode);
  }

  public Tree getRootTree()
  {
    return fImpl.getRootTree();
  }

  public Tree getTreeNode(TreePath path)
  {
    return fImpl.getTreeNode(path);
  }

  public List<Tree> getTreeNodes(TreePath[] pathes)
  {
    return fImpl.getTreeNodes(pathes);
  }

  public TreePath getTreePath(Tree node)
  {
    return fImpl.getTreeNodeHandleTreePath(node);
  }

  public TreePath[] getTreePathes(List<Tree> nodes)
  {
    return fImpl.getTreePathes(nodes);
  }

  public void setRootTree(Tree tree)
  {
    fImpl.setRootTree(tree);
  }

  public TreePath getTreePathForTreeHandle(TreeNodeHandle handle)
  {
    return fImpl.getTreePathForTreeHandle(handle);
  }

  public Tree getTreeForTreeNodeHandle(Object handle)
  {
    return fImpl.getTreeForTreeNodeHandle(handle);
  }

  private TreeNodeHandle getTreeNodeHandleForTree(Tree tree)
  {
    return fImpl.getTreeNodeHandle(tree);
  }

  public String getToolTipAt(Object node, int columnIndex)
  {
    return fImpl.getToolTipAt(node, columnIndex);
  }

  /**
   * The returned column name is macro expanded by the MacroExpandAspect.
   */
  @Override
  public String getColumnName(int column)
  {
    // A name from fImpl takes precedence; only a null result falls back to the base class default
    // name.
    String columnName = fImpl.getColumnName(column);
    if (columnName != null)
    {
      return columnName;
    }
    return super.getColumnName(column);
  }

  @Override
  public void loadChildren(TreePath path)
  {
    fImpl.loadChildren(path);
  }

  /**
   * Always returns the base class default name, even when fImpl defines its own name for this
   * column.
   */
  public String createDefaultColumnName(int columnIndex)
  {
    return super.getColumnName(columnIndex);
  }
}
