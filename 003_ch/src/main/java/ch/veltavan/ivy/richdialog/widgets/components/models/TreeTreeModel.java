/*
 * Adapts a script-level Tree object for a single-column tree component. Structural queries are
 * delegated to a TreeModelImpl created in the constructor. Icon and tooltip lookups are pinned to
 * column 0. fireEvent logs each change at debug level and translates it into the base tree model's
 * notifications. Tree load requests are forwarded to the owning RTree. The model is built through
 * a static factory that compiles the label, icon and tooltip instructions with a script engine.
 */
package ch.veltavan.ivy.richdialog.widgets.components.models;

import ch.veltavan.ivy.richdialog.widgets.components.ModelConfigurationProps;
import ch.veltavan.ivy.richdialog.widgets.components.RTree;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.ivy.scripting.objects.util.TreeChangedEvent;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.log.Logger;
import ch.veltavan.util.Pair;

import com.solvozo.base.application.tree.AbstractTreeModel;
import com.solvozo.base.application.tree.TreePath;
import com.solvozo.base.application.util.ULCIcon;

import org.apache.commons.lang.ArrayUtils;

/**
 * The tree model for the RTree component.
 */
public final class TreeTreeModel extends AbstractTreeModel
        implements ITreeIconProviderModel, ITreeModelImpl
{
  private static final long serialVersionUID = 1L;
  private static final Logger LOGGER = Logger.getPackageLogger(TreeTreeModel.class);

  /**
   * The tree shows one column, so getIconForHandle and getToolTipForHandle always query fImpl at
   * index 0.
   */
  private static final int ONLY_ONE_COLUMN = 0;
  /**
   * Shared implementation that answers all delegated queries; set once in the constructor.
   */
  private TreeModelImpl fImpl;
  /**
   * Owning component, source of the model configuration object and target of tree load events.
   */
  private RTree fTree;


  private TreeTreeModel(RTree tree, ModelConfigurationProps modelConfiguration, Tree root,
          IIvyScriptModelAdapter[] modelAdapters,
          IIvyScriptModelAdapter[] iconAdapters,
          IIvyScriptModelAdapter[] toolTipAdapters,
          IIvyScriptClassRepository repository)
  {
    fTree = tree;
    fImpl = new TreeModelImpl(this, tree, root, modelAdapters, iconAdapters, toolTipAdapters, repository, modelConfiguration);
  }

  /**
   * creates the tree model
   * @param tree  the tree component
   * @param root the root node of the tree model
   * @param ivyScriptEngine the scriptengine
   * @param instruction  the label instruction
   * @param iconInstruction the icon instruction
   * @param toolTipInstruction the tooltip instruction
   * @return the tree model
   * @throws IvyScriptParserException 
   */
  public static TreeTreeModel createTreeTreeModel(RTree tree, ModelConfigurationProps modelConfiguration, Tree root, 
          IIvyScriptEngine ivyScriptEngine,  String instruction, 
          String iconInstruction, 
          String toolTipInstruction) throws IvyScriptParserException
{
    // The instructions are compiled in label, icon, tooltip order before construction, so a parse
    // error leaves no model. The class repository is taken from the same engine.
    return new TreeTreeModel(
            tree, modelConfiguration,
            root,
            TreeModelImpl.createModelAdapters(ivyScriptEngine, instruction, IvyScriptModelAdapter.AdapterType.LABEL),
            TreeModelImpl.createModelAdapters(ivyScriptEngine, iconInstruction, IvyScriptModelAdapter.AdapterType.ICON),
            TreeModelImpl.createModelAdapters(ivyScriptEngine, toolTipInstruction, IvyScriptModelAdapter.AdapterType.TOOLTIP),
            ivyScriptEngine.getClassRepository());
  }

  public void unregisterListener()
  {
    fImpl.unregisterListener();
  }

  @Override
  public ULCIcon getIconForHandle(Object value)
  {
    return fImpl.getIconForHandle(value, ONLY_ONE_COLUMN);
  }

  public Object getChild(Object parent, int index)
  {
    return fImpl.getChild(parent, index);
  }

  public int getChildCount(Object parent)
  {
    return fImpl.getChildCount(parent);
  }

  public int getIndexOfChild(Object parent, Object child)
  {
    return fImpl.getIndexOfChild(parent, child);
  }

  public Object getRoot()
  {
    return fImpl.getRoot();
  }

  public boolean isLeaf(Object node)
  {
    return fImpl.isLeaf(node);
  }

  @Override
  public void fireEvent(Pair<TreePath, TreeChangedEvent> eventPair)
  {

    // Left is the path of the parent node that changed; right carries the change type and affected
    // children.
    TreePath path = eventPair.getLeft();
    TreeChangedEvent event = eventPair.getRight();
    switch (event.getType())
    {
      case INSERTED:
        LOGGER.debug("nodesWereInserted path:{0} i:{1}", new Object[]{path, event.getChildrenIndices()});
        nodesWereInserted(path, event.getChildrenIndices());
        break;
      case REMOVED:
      {
        // ArrayUtils.toString renders the index and child arrays readably in the debug output.
        LOGGER.debug("nodesWereRemoved path:{0} i:{1} c:{2}", new Object[]{path, ArrayUtils.toString(event.getChildrenIndices()), ArrayUtils.toString(event.getChildren())});
        // Each removed Tree is converted to its node handle at the same position as its index. For
        // example, children [x] at index [2] yield handles [handle(x)].
        Tree[] nodes = event.getChildren();
        TreeNodeHandle[] removedChildrenHandles = new TreeNodeHandle[nodes.length];
        for (int i = 0; i < nodes.length; i++)
        {
          removedChildrenHandles[i] = getTreeNodeHandleForTree(nodes[i]);
        }
        nodesWereRemoved(path, event.getChildrenIndices(), removedChildrenHandles);
        break;
      }
      // Value and info changes only repaint the node at the path and do not alter its children.
      case VALUE_CHANGED:
      case INFO_CHANGED:
        LOGGER.debug("nodeChanged path:{0} ", new Object[]{path});
        nodeChanged(path);
        break;
      case CHANGED_ALL:
        LOGGER.debug("nodeStructureChanged path:{0} ", new Object[]{path});
        // The entire subtree below the path is treated as changed.
        nodeStructureChanged(path);
        break;
      default:
        // Unknown types fail only with assertions enabled; otherwise nothing is fired.
        assert false : "Unexpected type " + event.getType();
    }
  }

  @Override
  public void fireTreeLoadEvent(Tree treeNode)
  {
    // Lets the component react when fImpl requests the children of a node.
    fTree.fireTreeLoadEvent(treeNode);
  }

  public void setRootTree(Tree tree)
  {
    fImpl.setRootTree(tree);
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

  public String getToolTipForHandle(Object handle)
  {
    return fImpl.getToolTipAt(handle, ONLY_ONE_COLUMN);
  }

  public TreePath getTreePathForTreeHandle(TreeNodeHandle handle)
  {
    return fImpl.getTreePathForTreeHandle(handle);
  }

  public Tree getTreeForTreeNodeHandle(Object handle)
  {
    return fImpl.getTreeForTreeNodeHandle(handle);
  }

  /**
   * Maps a script Tree to the handle object the base model identifies nodes by, as used for
   * removal events.
   */
  public TreeNodeHandle getTreeNodeHandleForTree(Tree tree)
  {
    return fImpl.getTreeNodeHandle(tree);
  }

  public Object getRawValueAt(Tree handleTreeNode, int columnIndex, IIvyScriptClassRepository repository)
  {
    // Reads the current configuration object from the tree on each call before resolving the raw
    // cell value.
    return fImpl.getRawValueAt(fTree.getModelConfigurationObject(), handleTreeNode, columnIndex, repository);
  }

  @Override
  public void loadChildren(TreePath path)
  {
    // Delegates loading of the children at the path to fImpl.
    fImpl.loadChildren(path);
  }

}
