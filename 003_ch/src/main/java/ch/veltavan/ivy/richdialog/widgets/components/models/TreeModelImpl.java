/*
 * Presents an ivy Tree to a tree or table-tree widget as a model of opaque TreeNodeHandle objects,
 * one per Tree node. The widget asks with handles; each method maps the handle back to its Tree
 * node and derives children, leaf state, cell text, icons, tooltips and headers from it. Cell
 * values come from per-column IvyScript adapters when any are configured, otherwise from the node
 * value's record entries or class fields. A listener on the root turns tree change events into
 * handle paths for the widget. The dynamic load mode decides whether isLeaf or loadChildren asks
 * the widget to load a node's children.
 */
package ch.veltavan.ivy.richdialog.widgets.components.models;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.richdialog.icons.IIconProvider;
import ch.veltavan.ivy.richdialog.icons.IconProviderManager;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.WidgetRenderingException;
import ch.veltavan.ivy.richdialog.widgets.components.ExceptionHelper;
import ch.veltavan.ivy.richdialog.widgets.components.ModelConfigurationProps;
import ch.veltavan.ivy.richdialog.widgets.components.RTree;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.RendererUtils;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentUtil;
import ch.veltavan.ivy.scripting.ScriptHelper;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptFieldNotFoundException;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.ivy.scripting.objects.util.TreeChangedEvent;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.log.Logger;
import ch.veltavan.util.Pair;

import com.solvozo.base.application.tree.TreePath;
import com.solvozo.base.application.util.ULCIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TreeModelImpl {

  /**
   * Target for change, load and structure events; only the listener checks it for null, while
   * loadChildren and setRootTree call it directly.
   */
  private ITreeModelImpl fTreeWidget;
  private IRichComponent fRichComponent;

  private final static Logger LOGGER = Logger.getPackageLogger(TreeModelImpl.class);
  private Tree fRoot;
  /**
   * Together with fHandles this forms a two-way mapping: identity hash of a Tree to its handle,
   * and handle back to the Tree; both are filled only in getTreeNodeHandle.
   */
  private Map<TreeNodeHandle, Tree> fTreeNodes = new HashMap<TreeNodeHandle, Tree>();
  private Map<Integer, TreeNodeHandle> fHandles = new HashMap<Integer, TreeNodeHandle>();
  private IIvyScriptModelAdapter[] fModelAdapters;
  private IIvyScriptModelAdapter[] fIconAdapters;
  private IIvyScriptModelAdapter[] fToolTipAdapters;
  /**
   * Id for the next handle created; starts at 0 and grows by one per new handle, so the first node
   * seen gets id 0.
   */
  private int fNextHandle;
  /**
   * -1 means not computed yet; getColumnCount fills it on first use and keeps it.
   */
  private int columnCount = -1;
  private IIvyScriptClassRepository fRepository;
  private ModelConfigurationProps fModelConfiguration;
  /**
   * Default mode; the constructor replaces it with the configured mode when that is non-null.
   */
  private RTree.DynamicChildLoad fDynamicChildLoad = RTree.DynamicChildLoad.LOAD_FOR_RENDER_PARENT;
  /**
   * True when at least one configured column has a non-empty FIELD entry; getRawValueAt uses it to
   * decide whether to index into a value or show it whole.
   */
  private boolean fIsFieldNameSet;

  /**
   * Forwards each change of the observed root to the widget as a pair of the changed node's handle
   * path and the event.
   */
  private AbstractTreeChangeListener fTreeChangeListener = new AbstractTreeChangeListener() {

    @Override
    void fireEvent(Pair<TreePath, TreeChangedEvent> eventPair) {
      if (fTreeWidget != null) {
        fTreeWidget.fireEvent(eventPair);
      }
    }

    @Override
    public void changed(TreeChangedEvent event) {
      LOGGER.debug("TreeModelEvent: {0}", new Object[]{event});
      // The path is null when the changed node is not reachable from the current root, and the
      // pair is still forwarded with it.
      TreePath path = getTreeNodeHandleTreePath(event.getTree());
      Pair<TreePath, TreeChangedEvent> eventPair = new Pair(path, event);
      fireEvent(eventPair);
    }
  };

  public TreeModelImpl(ITreeModelImpl treeWidget, IRichComponent richComponent,
          Tree root, IIvyScriptModelAdapter[] modelAdapters, IIvyScriptModelAdapter[] iconAdatpers,
          IIvyScriptModelAdapter[] toolTipAdapters, IIvyScriptClassRepository repository,
          ModelConfigurationProps modelConfiguration) {
    fTreeWidget = treeWidget;
    fRichComponent = richComponent;
    fRoot = root;
    fModelAdapters = modelAdapters;
    fIconAdapters = iconAdatpers;
    fToolTipAdapters = toolTipAdapters;
    fRepository = repository;
    fModelConfiguration = modelConfiguration;
    // The listener is attached only to a non-null root; unregisterListener and setRootTree detach
    // it again.
    if (fRoot != null) {
      fRoot.addTreeChangeListener(fTreeChangeListener);
    }
    if (fModelConfiguration != null) {
      RTree.DynamicChildLoad mode = fModelConfiguration.getDynamicTreeLoadMode();
      if (mode != null) {
        fDynamicChildLoad = mode;
      }
    }
    // Computed once from the constructor arguments, so later root changes do not update it.
    fIsFieldNameSet = checkIsFieldNameSetForAnyCol(modelConfiguration, repository, root);
  }

  /**
   * Detaches the change listener from the current root so its events no longer reach the widget.
   */
  public void unregisterListener() {
    if (fRoot != null) {
      fRoot.removeTreeChangeListener(fTreeChangeListener);
    }
  }

  /**
   * Resolves the parent handle to its Tree and returns the handle of its child at index; an
   * unknown parent handle yields null, and a non-handle parent fails the assertion when assertions
   * are on.
   */
  public Object getChild(Object parent, int index) {

    assert parent instanceof TreeNodeHandle : "must be a handle";

    TreeNodeHandle parentHandle = (TreeNodeHandle) parent;
    Tree parentNode = getTreeForTreeNodeHandle(parentHandle);
    if (parentNode == null) {
      return null;
    } else {
      return getTreeNodeHandle(parentNode.getChildAt(index));
    }
  }

  /**
   * Returns the handle cached under the node's identity hash, or creates one with the next id and
   * registers it in both maps. An existing handle is refreshed on each lookup: its text is
   * recomputed from column 0, its children flag is reset for non-leaf nodes, and its
   * may-have-children flag is copied from the node. Example: the first lookup of the root creates
   * handle 0; a later lookup of the same object returns that handle with current text.
   */
  TreeNodeHandle getTreeNodeHandle(Tree node) {

    assert node != null : "parameter node must not be null."; //$NON-NLS-1$

    int hash = System.identityHashCode(node);
    TreeNodeHandle handle = fHandles.get(hash);
    if (handle != null) {
      // The column 0 value becomes the handle's text; a null value becomes the empty string.
      Object valueInt = getValueAtInternal(node, 0);
      String value;
      if (valueInt != null) {
        value = valueInt.toString();
      } else {
        value = "";
      }
      handle.setValue(value);
      if (!node.isLeaf()) {
        handle.resetChildrenFlag();
      }
      final boolean mayHaveChildren = node.isMayHaveChildren();
      handle.setMayHaveChildren(mayHaveChildren);
      return handle;
    } else {

      Object valueInt = getValueAtInternal(node, 0);
      String value;
      if (valueInt != null) {
        value = valueInt.toString();
      } else {
        value = "";
      }
      // A new handle starts with the node's may-have-children flag and the column 0 text, as
      // computed in the branch above.
      handle = new TreeNodeHandle(fNextHandle++, value, node.isMayHaveChildren());
      fHandles.put(hash, handle);
      fTreeNodes.put(handle, node);
      return handle;
    }
  }

  /**
   * Looks up by handle; a handle not created here, or any other object, yields null.
   */
  public Tree getTreeForTreeNodeHandle(Object handle) {
    return fTreeNodes.get(handle);
  }

  /**
   * An unknown handle counts as having no children.
   */
  public int getChildCount(Object treeNodeHandle) {
    Tree treeNode = getTreeForTreeNodeHandle(treeNodeHandle);
    if (treeNode == null) {
      return 0;
    } else {
      return treeNode.getChildCount();
    }
  }

  /**
   * Scans the parent's children in order, comparing each child's handle with the given one; every
   * visited child gets its handle created or refreshed. Not finding the child fails the assertion,
   * or returns -1 when assertions are off.
   */
  public int getIndexOfChild(Object parent, Object child) {
    assert parent != null : "parameter parent must not be null."; //$NON-NLS-1$
    assert child != null : "parameter child must not be null."; //$NON-NLS-1$

    Tree parentNode = getTreeForTreeNodeHandle(parent);
    assert parentNode != null : "field parentNode must not be null."; //$NON-NLS-1$
    for (int i = 0; i < parentNode.getChildCount(); i++) {
      TreeNodeHandle handle = getTreeNodeHandle(parentNode.getChildAt(i));
      if (handle.equals(child)) {
        return i;
      }
    }
    assert false : "Child must exist."; //$NON-NLS-1$
    return -1;
  }

  /**
   * Null when no root is set, otherwise the root's handle.
   */
  public Object getRoot() {
    if (fRoot == null) {
      return null;
    } else {
      return getTreeNodeHandle(fRoot);
    }
  }

  /**
   * Only LOAD_ON_EXPAND acts here. It asks the widget to load children when the node may have
   * children, currently has none, and the handle is not yet marked loaded; marking it afterwards
   * stops later expansions from firing again. LOAD_FOR_RENDER_PARENT loads in isLeaf instead, and
   * NO never loads.
   */
  public void loadChildren(TreePath path) {
    Object last = path.getLastPathComponent();
    TreeNodeHandle handle = (TreeNodeHandle) last;
    Tree treeNode = getTreeForTreeNodeHandle(handle);
    if (treeNode == null) {
      return;
    }

    // Nodes whose handle says they cannot have children are never loaded.
    if (!handle.isMayHaveChildren()) {
      return;
    }

    switch (fDynamicChildLoad) {
      case NO:
        break;
      case LOAD_FOR_RENDER_PARENT:
        break;
      case LOAD_ON_EXPAND:
        if (treeNode.getChildCount() == 0) {
          if (!handle.childrenLoaded()) {
            loadChildren(treeNode);
            handle.setChildrenLoaded();
          }
        }
        break;
      default:
        assert false : "all cases are mapped";
    }
  }

  /**
   * Nodes that cannot have children, or mode NO, are leaves exactly when they have no children.
   * Under LOAD_ON_EXPAND a node that may have children is never a leaf, so it can be expanded
   * before anything is loaded. Under LOAD_FOR_RENDER_PARENT a childless node whose handle still
   * reports children triggers a load when it is rendered.
   */
  public boolean isLeaf(Object node) {
    TreeNodeHandle handle = (TreeNodeHandle) node;
    Tree treeNode = getTreeForTreeNodeHandle(handle);
    if (treeNode == null) {
      return true; // unknown node is treated as leaf
    }

    if (!handle.isMayHaveChildren()) {
      if (treeNode.getChildCount() == 0) {
        return true;
      } else {
        return false;
      }
    } else {
      switch (fDynamicChildLoad) {
        case NO:
          if (treeNode.getChildCount() == 0) {
            return true;
          } else {
            return false;
          }
        case LOAD_FOR_RENDER_PARENT:
          if (handle.hasChildren()) {
            if (treeNode.getChildCount() == 0) {
              // load the children
              loadChildren(treeNode);
              // Records the outcome of the load: if the node still has no children, the handle
              // reports none, and later calls return true at once without firing another load.
              handle.setHasChildren(treeNode.getChildCount() == 0 ? false : true);
              if (treeNode.getChildCount() == 0) {
                return true;
              } else {
                return false;
              }
            } else {
              return false;
            }

          } else {
            return true;
          }

        case LOAD_ON_EXPAND:
          return false;

        default:
          assert false : "all cases are mapped";
      }
    }

    // Reached only when the mode falls to the default branch and assertions are off.
    return true;
  }

  /**
   * Loading itself is left to the widget, which receives the node needing children.
   */
  private void loadChildren(Tree treeNode) {
    fTreeWidget.fireTreeLoadEvent(treeNode);
  }

  /**
   * Setting the same root does not rebuild anything; it only asks the listener to fire its events.
   * A different root gets the listener moved to it, and the widget receives a structure change for
   * a path of the new root's handle, or of null when the root is cleared.
   */
  public void setRootTree(Tree root) {
    // Do not reset tree if root is same
    if (fRoot == root) {
      fTreeChangeListener.fireEvents();
      return;
    }
    if (fRoot != null) {
      fRoot.removeTreeChangeListener(fTreeChangeListener);
    }
    fRoot = root;
    if (fRoot != null) {
      fRoot.addTreeChangeListener(fTreeChangeListener);
    }
    fTreeWidget.nodeStructureChanged(new TreePath(fRoot != null ? getTreeNodeHandle(fRoot) : null));
  }

  /**
   * Builds one adapter per inner instruction of the parsed script, each compiled with the node,
   * entry, value and result variables so it can compute a column's value. A null, blank or "[]"
   * instruction yields an empty array, which the model treats as no adapters; parse errors
   * propagate to the caller.
   */
  protected static IIvyScriptModelAdapter[] createModelAdapters(IIvyScriptEngine ivyScriptEngine,
          String instruction, IvyScriptModelAdapter.AdapterType type) throws IvyScriptParserException {
    List<IIvyScriptModelAdapter> adapters = new ArrayList<IIvyScriptModelAdapter>();
    if (instruction != null && instruction.trim().length() != 0 && !"[]".equals(instruction)) {
      IIvyScriptInstruction instr =
              ivyScriptEngine.parse(instruction);
      IIvyScriptInstruction[] columnInstructions = ScriptHelper.getInnerInstructions(instr);
      IIvyScriptClassRepository repository =
              ivyScriptEngine.getClassRepository().getThreadLocalClassRepository();

      // Variables visible to each column script: the node, an Object-typed entry and value, and an
      // Object-typed result that receives the script's outcome.
      Variable variables[] = new Variable[4];
      variables[0] =
              IvyScriptProcessVariables.NODE.getVariable(repository,
                      IvyScriptProcessVariableHelp.HelpContext.WIDGET_CONFIG);
      variables[1] =
              IvyScriptProcessVariables.ENTRY.getVariable(repository.getObjectClass(),
                      IvyScriptProcessVariableHelp.HelpContext.WIDGET_CONFIG);
      variables[2] =
              IvyScriptProcessVariables.VALUE.getVariable(repository.getObjectClass(),
                      IvyScriptProcessVariableHelp.HelpContext.WIDGET_CONFIG);
      variables[3] = new Variable("result", repository.getObjectClass());
      
      for (IIvyScriptInstruction columnInstruction : columnInstructions) {
        // The adapter is told which variables receive the node, entry and value, and that "result"
        // holds the outcome.
        adapters.add(IvyScriptModelAdaperFactory.create(ivyScriptEngine, columnInstruction, "result",
               variables,
                IvyScriptProcessVariables.NODE.getVariableName(),
                IvyScriptProcessVariables.ENTRY.getVariableName(),
                IvyScriptProcessVariables.VALUE.getVariableName()));
      }

      return adapters.toArray(new IIvyScriptModelAdapter[adapters.size()]);
    }
    return adapters.toArray(new IIvyScriptModelAdapter[adapters.size()]);
  }

  /**
   * Resolves the path's last handle to its Tree; unknown handles yield null.
   */
  public Tree getTreeNode(TreePath path) {
    return getTreeForTreeNodeHandle(path.getLastPathComponent());
  }

  /**
   * Keeps the input order, one entry per path, with null for paths ending in an unknown handle.
   */
  public ch.veltavan.ivy.scripting.objects.List<Tree> getTreeNodes(TreePath[] pathes) {
    ch.veltavan.ivy.scripting.objects.List<Tree> nodes = ch.veltavan.ivy.scripting.objects.List.create(Tree.class);
    for (TreePath path : pathes) {
      nodes.add(getTreeForTreeNodeHandle(path.getLastPathComponent()));
    }
    return nodes;
  }

  public TreePath getTreePathForTreeHandle(TreeNodeHandle handle) {
    Tree node = getTreeForTreeNodeHandle(handle);
    return getTreeNodeHandleTreePath(node);
  }

  /**
   * Walks from the node up through its parents, putting each handle in front, and stops when it
   * reaches the current root. Example: for root R with child A and grandchild B, starting at B
   * gives [B], then [A, B], then [R, A, B], which becomes the path. A null node, or one whose
   * parent chain ends without reaching the root, yields null. Each visited node gets its handle
   * created or refreshed.
   */
  public TreePath getTreeNodeHandleTreePath(Tree tree) {
    List<Object> pathHandles = new ArrayList<Object>();
    Tree node = tree;
    while (node != null) {
      Object handle = getTreeNodeHandle(node);
      if (handle == null) {
        return null;
      }
      pathHandles.add(0, handle);
      if (node == fRoot) {
        return new TreePath(pathHandles.toArray(new Object[pathHandles.size()]));
      }
      node = node.getParent();
    }
    return null;
  }

  /**
   * A null list gives an empty array; nodes outside the current root give null entries in their
   * slots.
   */
  public TreePath[] getTreePathes(ch.veltavan.ivy.scripting.objects.List<Tree> nodes) {
    if (nodes == null) {
      return new TreePath[0];
    }
    int pos = 0;
    TreePath[] pathes = new TreePath[nodes.size()];
    for (Tree node : nodes) {
      pathes[pos] = getTreeNodeHandleTreePath(node);
      pos++;
    }
    return pathes;
  }

  public Tree getRootTree() {
    return fRoot;
  }

  /**
   * Returns an icon only when icons are configured, icon adapters exist, the node is a handle and
   * the column has an adapter. The adapter receives the tree, the node's value, or the Object
   * class when the tree is missing, and the raw cell value; its result is cast to a String URI and
   * resolved by the current icon provider. Any failure in evaluation or lookup is reported to the
   * component and yields null.
   */
  public ULCIcon getIconForHandle(Object node, int column) {
    final IIvyScriptClassRepository repository = fRepository.getThreadLocalClassRepository();

    if (fModelConfiguration != null && fModelConfiguration.isShowIconsConfiguration()) {
      if (fIconAdapters.length > 0) {
        if (node instanceof TreeNodeHandle) {
          Object value =
                  getRawValueAt(fModelConfiguration, getTreeForTreeNodeHandle(node), column,
                          repository);
          if (column < fIconAdapters.length) {
            String iconCmsUri = "";
            try {
              Tree tree = getTreeForTreeNodeHandle(node);
              iconCmsUri =
                      (String) fIconAdapters[column].evaluateModelValue(tree,
                              tree != null ? tree.getValue() : repository.getObjectClass(), value);
              IIconProvider iconProvider = IconProviderManager.getInstance().getIconProvider();
              return iconProvider.getUlcIcon(iconCmsUri);
            } catch (Exception ex) {
              String msg =
                      "Could not evaluate icon (" + iconCmsUri + ")for table at [" + node + "," +
                              column + "]";
              WidgetRenderingException exception = new WidgetRenderingException(msg, ex);
              ExceptionHelper.handleException(fRichComponent,
                      "Tree/TableTree rendering error: " + msg, exception);
              return null;
            }
          } else {
            // A column beyond the icon adapters is only logged and falls through to the null
            // return.
            LOGGER.error("Error TableTree render adapters wrong size expected column:{0}, size is{1}",
                    new Object[]{Integer.valueOf(column), Integer.valueOf(fIconAdapters.length)});
          }
        }
      }
    }
    return null;
  }

  /**
   * Computed on first call and cached; the result is never below 1, so an empty model still shows
   * one column.
   */
  public int getColumnCount() {
    if (columnCount <= -1) {
      columnCount = computeColumnCount(fRoot);
    }
    return Math.max(columnCount, 1);
  }

  /**
   * With adapters there is one column per adapter; otherwise column 0 shows the node and the rest
   * show the widest value found. Example: no adapters and a widest record of 3 keys gives 3 + 1 =
   * 4 columns.
   */
  private int computeColumnCount(Tree tree) {
    if (fModelAdapters.length <= 0) {
      return computeDefaultColumnCount(tree) + 1;
    } else {
      return fModelAdapters.length;
    }
  }

  /**
   * Depth-first maximum over the subtree: a record counts its keys, any other value counts its ivy
   * class fields, and a null value counts 0. Example: a null root value with a child record of 2
   * keys and a grandchild object with 5 fields gives 5.
   */
  private int computeDefaultColumnCount(Tree tree) {
    if (tree == null) {
      return 0;
    }

    int columnsForNode = 0;
    Object value = tree.getValue();
    if (value != null) {
      if (value instanceof Record) {
        Record record = (Record) value;
        columnsForNode = record.getKeys().size();
      } else {
        IIvyClass<?> ivyClazz =
                fRepository.getThreadLocalClassRepository().getIvyClassOf(tree.getValue());
        columnsForNode = ivyClazz.getFields().size();
      }
    }
    for (int i = 0; i < tree.getChildCount(); i++) {
      Tree child = tree.getChildAt(i);
      int childColumns = computeDefaultColumnCount(child);
      if (childColumns > columnsForNode) {
        columnsForNode = childColumns;
      }
    }

    return columnsForNode;
  }

  /**
   * Display text of a cell: the internal value as a string, or the empty string when it is null.
   */
  public Object getValueAt(Object node, int column) {

    Tree tree = getTreeForTreeNodeHandle(node);
    Object value = getValueAtInternal(tree, column);
    if (value != null) {
      return value.toString();
    }
    return "";
  }

  /**
   * With adapters, the raw cell value is passed to the column's adapter; a column beyond the
   * adapters is logged and shown as an error text, and a script failure is reported and yields
   * null. Without adapters the default record or field lookup is used.
   */
  private Object getValueAtInternal(Tree tree, int column) {

    if (tree == null) {
      return null;
    }

    if (fModelAdapters != null && fModelAdapters.length > 0) {
      final IIvyScriptClassRepository repository = fRepository.getThreadLocalClassRepository();
      Object value = getRawValueAt(fModelConfiguration, tree, column, repository);
      if (column < fModelAdapters.length) {
        try {
          return fModelAdapters[column].evaluateModelValue(tree, tree.getValue(), value);
        } catch (IvyScriptException ex) {
          String msg = "Could not evaluate value at [" + tree + "," + column + "]";
          WidgetRenderingException exception = new WidgetRenderingException(msg, ex);
          ExceptionHelper.handleException(fRichComponent,
                  "Tree/TableTree rendering error: " + msg, exception);
          return null;
        }
      } else {
        LOGGER.error("Error TableTree render adapters wrong size expected column:{0}, size is{1}",
                new Object[]{Integer.valueOf(column), Integer.valueOf(fModelAdapters.length)});
        return "Error TableTree render size";
      }
    } else {
      return getDefaultValueAtInternal(tree, column);
    }

  }

  /**
   * Indexes the record's values by position; an index past the end yields the empty string.
   */
  private Object getDefaultValueOfRecordAtInternal(Record record, int index) {
    if (index < record.getValues().size()) {
      return record.getValues().get(index);
    }
    return "";
  }

  /**
   * Column 0 shows the node's value, or the Tree itself when the value is null. Column n above 0
   * shows entry n - 1 of a record, or field n - 1 of the value's ivy class. Example: column 2 on a
   * record with values a, b, c gives index 1, so b. Out-of-range indexes, hidden or unavailable
   * fields, and a null value all give the empty string.
   */
  private Object getDefaultValueAtInternal(Tree tree, int column) {

    Object value = tree.getValue();
    if (column == 0) {
      if (value != null) {
        return value;
      } else {
        return tree;
      }
    } else if (value != null) {
      int index = column - 1;
      if (value instanceof Record) {
        Record record = (Record) value;
        return getDefaultValueOfRecordAtInternal(record, index);
      } else {
        Class<? extends Object> javaClazz = value.getClass();
        IIvyClass<?> ivyClazz =
                fRepository.getThreadLocalClassRepository().getIvyClassForType(javaClazz);
        List<IIvyField> fields = ivyClazz.getFields();
        if (index < fields.size()) {
          IIvyField field = fields.get(index);
          VisibilityLevel visibilityLevel = field.getVisibilityLevel();
          if (!VisibilityLevel.HIDDEN.equals(visibilityLevel) &&
                  !VisibilityLevel.NOT_AVAILABLE.equals(visibilityLevel)) {
            try {
              // A field read that fails is reported to the component and shown as the empty
              // string, so one bad field does not stop rendering.
              Object fieldValue = field.get(value);
              if (fieldValue == null) {
                return "";
              } else {
                return fieldValue.toString();
              }
            } catch (IvyScriptException ex) {
              WidgetRenderingException exception =
                      new WidgetRenderingException("Could not evaluate default value at [" + tree +
                              "," + column + "]", ex);
              ExceptionHelper.handleException(fRichComponent, "Tree/TableTree rendering error",
                      exception);
              return "";
            }
          }
        }
      }
    }
    return "";
  }

  /**
   * Returns the tooltip for the given node and column.
   * 
   * @param node the tree node handle
   * @param columnIndex the column index
   * @return the tooltip text, or null if there is none
   */
  public String getToolTipAt(final Object node, int columnIndex) {
    Object value = getToolTipAtInternal(node, columnIndex);
    if (value != null) {
      return value.toString();
    } else {
      return null;
    }
  }

  private Object getToolTipAtInternal(final Object node, int column) {

    // Tooltips apply only when the configuration enables them, tooltip adapters exist, the column
    // has an adapter and the node is a handle; otherwise the result is null.
    final boolean isShowToolTipConfig =
            fModelConfiguration != null && fModelConfiguration.isShowToolTipConfiguration();

    if ((isShowToolTipConfig == false) || (fToolTipAdapters.length <= 0) ||
            (fToolTipAdapters.length <= column) || (!(node instanceof TreeNodeHandle))) {
      return null;
    }

    final IIvyScriptClassRepository repository = fRepository.getThreadLocalClassRepository();

    Object value =
            getRawValueAt(fModelConfiguration, getTreeForTreeNodeHandle(node), column, repository);
    if (column < fToolTipAdapters.length) {
      try {
        Tree tree = getTreeForTreeNodeHandle(node);
        // As for icons, the Object class stands in for the node value when the tree is missing,
        // and the raw cell value is passed too.
        return fToolTipAdapters[column].evaluateModelValue(tree,
                tree != null ? tree.getValue() : repository.getObjectClass(), value);
      } catch (IvyScriptException ex) {
        WidgetRenderingException exception =
                new WidgetRenderingException("Could not evaluate tooltip at [" + node + "," +
                        column + "]", ex);
        ExceptionHelper.handleException(fRichComponent, "Tree/TableTree rendering error", exception);
        return null;
      }
    } else {
      WidgetRenderingException exception =
              new WidgetRenderingException(
                      "Could not evaluate tooltip. Wrong size, expected" + fToolTipAdapters.length +
                              " was " + column, null);
      ExceptionHelper.handleException(fRichComponent, "Tree/TableTree rendering error", exception);
      return "Error TableTree render size";
    }

  }

  /**
   * Scans the configured columns in order and stops at the first whose FIELD pattern entry for
   * this tree is non-empty; a missing configuration or column list gives false.
   */
  private boolean checkIsFieldNameSetForAnyCol(ModelConfigurationProps modelConfiguration,
          IIvyScriptClassRepository repository, Tree tree) {
    boolean isSet = false;
    if (modelConfiguration != null) {
      Anything any = modelConfiguration.getColumns();
      if (any != null) {
        for (int col = 0; col < any.size(); col++) {
          String fieldName =
                  RendererUtils.computePatternEntry(modelConfiguration, repository, col, tree,
                          ModelConfigurationProps.AnythingKey.FIELD);
          if (StringUtils.isNotEmpty(fieldName)) {
            isSet = true;
            break;

          }
        }
      }
    }
    return isSet;
  }

  /**
   * A node with a null value yields the Tree itself. A numeric FIELD entry indexes into the value,
   * and any other non-empty entry is evaluated as an IvyScript path on it, falling back to the
   * whole value when the path fails. Example: "2" selects index 2, while "name" fails parseInt and
   * is looked up as a path. Without a field entry, the column indexes into the value when no
   * column sets a field or the value is a scripting list; otherwise the whole value is used.
   */
  public Object getRawValueAt(ModelConfigurationProps modelConfiguration, Tree tree, int column,
          IIvyScriptClassRepository repository) {
    String fieldName = null;
    final Object value = tree.getValue();

    if (value == null) {
      return tree;
    } else {
      if (modelConfiguration != null) {
        fieldName =
                RendererUtils.computePatternEntry(modelConfiguration, repository, column, tree,
                        ModelConfigurationProps.AnythingKey.FIELD);
      }
      if ((fieldName != null) && (fieldName.length() > 0)) {

        try {
          // Try to parse field number
          int fieldNumber = Integer.parseInt(fieldName);
          return ListTableModel.getObjectByIndex(fRichComponent, repository, value, fieldNumber);

        } catch (NumberFormatException e) {
          try {
            return ScriptHelper.getObjectForIvyScriptPath(value, fieldName, repository);
          } catch (IvyScriptFieldNotFoundException e1) {
            return value;
          } catch (IvyScriptException e1) {
            return value;
          }
        }

      } else {
        // Field name is null (not set)
        // It depends, what value type is there!
        // A list should be iterated (table behaviour)
        // all others be rendered as a whole object
        if (!fIsFieldNameSet || value instanceof ch.veltavan.ivy.scripting.objects.List<?>) {
          return ListTableModel.getObjectByIndex(fRichComponent, repository, value, column);
        } else {
          return value;
        }
      }
    }
  }

  /**
   * Uses the column's configured field name; when it is missing or empty, the widget must be a
   * TreeTableTreeModel, which supplies the default name.
   */
  private String getAutoColumnName(int columnIndex) {
    String name = null;
    if (fModelConfiguration != null) {
      name =
              fModelConfiguration.getColumnModelConfigurationProps(columnIndex)
                      .getFieldConfiguration();
    }
    if (name == null || name.length() == 0) {
      assert fTreeWidget instanceof TreeTableTreeModel : ("It must be a TreeTableTreeModel if you request a column header.");
      name = ((TreeTableTreeModel) fTreeWidget).createDefaultColumnName(columnIndex);
    }
    return name;
  }

  /**
   * Returns the column header of the specified column
   */
  protected String getColumnName(int columnIndex) {
    String name = null;

    // Without a configuration, or with auto headers on, the name comes from getAutoColumnName.
    // Otherwise the header instruction of the column's first ALL-mode pattern is run in the
    // component's data-binding context.
    if ((fModelConfiguration == null) || fModelConfiguration.isAutoHeaderConfiguration()) {
      name = getAutoColumnName(columnIndex);
    } else {
      if (fModelConfiguration != null) {
        ModelConfigurationProps props =
                fModelConfiguration.getColumnModelConfigurationProps(columnIndex);

        String nameInstruction = null;

        Anything patterns = props.getPatterns();

        // Only the first pattern with mode ALL is used; later ones are ignored.
        for (int i = 0; i < patterns.size(); i++) {
          Anything pattern = patterns.get(i);
          ModelConfigurationProps patternProps = new ModelConfigurationProps(pattern);
          ModelConfigurationProps.TableTreePatternMode patternMode = patternProps.getPatternMode();
          if (ModelConfigurationProps.TableTreePatternMode.ALL.equals(patternMode)) {
            nameInstruction = patternProps.getHeaderConfiguration();
            break;
          }
        }

        if (nameInstruction != null) {
          try {
            Object result =
                    RichComponentUtil.executeIvyScriptWithDatabindingContext(fRichComponent.getRichComponentAPI(),
                            nameInstruction);
            // A non-String result, a failed evaluation or a missing ALL pattern leaves the name
            // null; failures are also reported to the component.
            if (result instanceof String) {
              name = (String) result;
            }
          } catch (IvyScriptException ex) {
            WidgetRenderingException exception =
                    new WidgetRenderingException("Could not evaluate the column header [" +
                            columnIndex + "]", ex);
            ExceptionHelper.handleException(fRichComponent, "Table rendering error", exception);
          }
        }
      }
    }

    return name;
  }

}
