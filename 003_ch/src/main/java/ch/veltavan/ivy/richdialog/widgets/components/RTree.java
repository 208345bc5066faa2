/*
 * Shows a tree of scripting Tree objects, or a placeholder model when there is no data.
 * setTreeData either swaps the root of the current TreeTreeModel or builds a new one from
 * fModelConfiguration, and hands it to the private InternalDataWidget, which forwards it to
 * RDataWidgetImpl and refreshes the cell renderers. setModelConfiguration should run before
 * setTreeData, because the label, icon and tooltip instructions and the TreeCellRenderer are built
 * from that configuration. Expanding a node asks an ITreeModelImpl model to load that node's
 * children, and fireTreeLoadEvent passes TreeLoadEvents to the registered listeners. setModel
 * keeps the selection across model changes and can auto-select the first entry.
 */
package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.richdialog.component.event.ITreeLoadListener;
import ch.veltavan.ivy.richdialog.component.event.TreeLoadEvent;
import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.exec.panel.impl.ISubstituteListener;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.MacroExpandAspect;
import ch.veltavan.ivy.richdialog.widgets.components.models.ITreeModelImpl;
import ch.veltavan.ivy.richdialog.widgets.components.models.TreeTreeModel;
import ch.veltavan.ivy.richdialog.widgets.components.renderers.DefaultIvyTreeCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.components.renderers.TreeCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.ivy.ulc.server.ULCYTree;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.event.ITreeExpansionListener;
import com.solvozo.base.application.event.TreeExpansionEvent;
import com.solvozo.base.application.tree.DefaultMutableTreeNode;
import com.solvozo.base.application.tree.DefaultTreeModel;
import com.solvozo.base.application.tree.ITreeModel;
import com.solvozo.base.application.tree.ITreeNode;
import com.solvozo.base.application.tree.TreePath;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * A tree widget that can load its child nodes dynamically.
 */
public class RTree extends ULCYTree
        implements IRichComponent, ISubstituteListener, IStylableWidget, IDataWidgetComponent
{
  private static final Logger LOGGER = Logger.getPackageLogger(RTree.class);
  private static final long serialVersionUID = 1L;

  /**
   * Receives the style, layout and panel-API calls, which this class only forwards.
   */
  private IRichComponentAPI fImpl;
  /**
   * Stays null until getInternalDataWidget first creates it.
   */
  private InternalDataWidget fInternalDataWidget;
  /**
   * Holds the data-model handling and computes the effective enablement; it is created at the end
   * of initialize.
   */
  private RDataWidgetImpl<ITreeModel> fRDataWidgetImpl;
  /**
   * Null until setModelConfiguration parses a string; both setTreeData and the TreeCellRenderer
   * read it.
   */
  private ModelConfigurationProps fModelConfiguration;

  /**
   * Listeners are called in the order they were added; the list accepts duplicates, so one
   * listener added twice is called twice.
   */
  private List<ITreeLoadListener> fTreeLoadListeners = new ArrayList<>();
  /**
   * Stored exactly as passed to setTreeData, null included; setModel reads it to choose the node
   * to auto-select.
   */
  private Tree fUserTree = null;

  /**
   * Cached placeholder model. The two fields below record the root visibility and empty text it
   * was built with, so createDefaultModel can tell when to rebuild it.
   */
  private ITreeModel fDefaultModel;
  private boolean fDefaultModelIsRootVisibleState;
  private String fDefaultModelEmptyString;
  private boolean fAutoSelectFirstEntry = false;

  /**
   * Creates a tree.
   */
  public RTree()
  {
    super();
    initialize();
  }

  /**
   * Creates a tree with the specified {@link ITreeModel} model.
   * 
   * @param model the model for the tree
   */
  public RTree(ITreeModel model)
  {
    super(model);
    initialize();
  }

  /**
   * Creates a tree with the specified root node.
   * 
   * @param root the node that is the root of the tree
   */
  public RTree(ITreeNode root)
  {
    super(root);
    initialize();
  }

  /**
   * Constructs a tree with elements from a List.
   * 
   * @param children a list of objects that will be keys for the tree's child
   *          nodes
   */
  public RTree(List<?> children)
  {
    super(children);
    initialize();
  }

  /**
   * Constructs a tree with HashMapish-key and value-elements.
   * 
   * @param values a map of key/value pairs that will be keys and values for the
   *          tree's child nodes
   */
  public RTree(Map<?, ?> values)
  {
    super(values);
    initialize();
  }

  /**
   * Constructs a tree with the elements from an array.
   * 
   * @param values an array of objects that will be keys for the tree's child
   *          nodes
   */
  public RTree(Object[] values)
  {
    super(values);
    initialize();
  }

  /**
   * Runs after each super constructor; fRDataWidgetImpl is created last because it is built around
   * the internal data widget.
   */
  private void initialize()
  {
    addTreeExpansionListener(new DynamicLoadExpansionListener());
    fImpl = new RichComponentImpl<>(this);
    setShowsRootHandles(true);
    fRDataWidgetImpl = new RDataWidgetImpl<>(getInternalDataWidget());
  }

  /** {@inheritDoc} */
  public IPanelComponentAPI getPanelComponentAPI()
  {
    return getRichComponentAPI();
  }

  /** {@inheritDoc} */
  @Override
  public IRichComponentAPI getRichComponentAPI()
  {
    return fImpl;
  }

  /** {@inheritDoc} */
  @Override
  public String getStyle()
  {
    return fImpl.getStyle();
  }

  /** {@inheritDoc} */
  public void setStyle(String style)
  {
    // expands macros in the style before applying it
    fImpl.setStyle((String) MacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$ch_veltavan_ivy_richdialog_widgets_MacroExpandAspect$macroExpand(
            MacroExpandAspect.aspectOf(), style));
    fRDataWidgetImpl.triggerVisualEditorRepaint();
  }

  /** {@inheritDoc} */
  @Override
  public String getStyleProperties()
  {
    return fImpl.getStyleProperties();
  }

  /** {@inheritDoc} */
  public void setStyleProperties(String styleProperties)
  {
    fImpl.setStyleProperties(styleProperties);
    fRDataWidgetImpl.triggerVisualEditorRepaint();
  }

  /** {@inheritDoc} */
  public void setModelConfiguration(String configuration)
  {
    // The null model sent with forceUpdate true goes through InternalDataWidget.setModelInternal,
    // which ignores the flag and forwards null to RDataWidgetImpl before refreshing the renderers.
    fModelConfiguration = new ModelConfigurationProps(configuration);
    // if the model is uninitialized, create the model now
    getInternalDataWidget().setModelInternal(null, true);
  }

  /** {@inheritDoc} */
  public String getModelConfiguration()
  {
    if (fModelConfiguration != null)
    {
      return fModelConfiguration.toString();
    }
    return null;
  }

  /** {@inheritDoc} */
  public void setTreeData(Tree tree) throws Exception
  {
    // Stored first, so getTreeData returns the latest argument even when no model gets built.
    fUserTree = tree;
    TreeTreeModel model = null;
    if (tree != null)
    {
      // An existing TreeTreeModel is reused by swapping its root, so no new model or renderer is
      // created. Passing the same model again tells RDataWidgetImpl about the change and refreshes
      // the renderers.
      if (getModel() instanceof TreeTreeModel)
      {
        ((TreeTreeModel) getModel()).setRootTree(tree);
        getInternalDataWidget().setModelInternal(getModel(), false);
        updateRenderers(getModel());
        assertRootNodeIsExpanded();
        return;
      }

      // run only when in the RD execution process
      if (RichDialogMetaData.isRunningInRichDialogProcess())
      {
        // generateInstructions fills these builders from fModelConfiguration, and their contents
        // become the label, icon and tooltip instructions of the new model.
        StringBuilder instruction = new StringBuilder();
        StringBuilder iconInstruction = new StringBuilder();
        StringBuilder toolTipInstruction = new StringBuilder();
        RDataWidgetUtil.generateInstructions(fModelConfiguration,
                instruction, iconInstruction, toolTipInstruction, null);
        model = TreeTreeModel.createTreeTreeModel(this, fModelConfiguration, tree,
                RichDialogMetaData.getProject().getIvyScriptEngine(), instruction.toString(),
                iconInstruction.toString(), toolTipInstruction.toString());
      }
    }
    // Receives null when tree is null or when the code runs outside the rich dialog process; any
    // earlier TreeTreeModel is replaced either way.
    getInternalDataWidget().setModelInternal(model, false);
    if (model != null)
    {
      assertRootNodeIsExpanded();
    }
  }

  /**
   * With a hidden root, only the root's children are visible, and only while the root is expanded.
   * It returns early when the root is shown, when the model is not a TreeTreeModel, or when the
   * root Tree is a leaf.
   */
  private void assertRootNodeIsExpanded()
  {
    if (isRootVisible())
    {
      return;
    }

    ITreeModel model = getModel();
    if (model instanceof TreeTreeModel)
    {
      TreeTreeModel treeModel = (TreeTreeModel) model;
      Tree rootTree = treeModel.getRootTree();
      if (rootTree.isLeaf())
      {
        return;
      }

      TreePath path = treeModel.getTreePath(rootTree);
      if (!isExpanded(path))
      {
        expandPath(path);
      }
    }
  }

  /**
   * @return the Tree that was passed to setTreeData
   */
  public Tree getTreeData()
  {
    return fUserTree;
  }

  /** {@inheritDoc} */
  public Tree getSelectedTreeNode()
  {
    // Returns null both when nothing is selected and when the model is not a TreeTreeModel, for
    // example the placeholder model.
    TreePath path = getSelectionPath();
    if (path == null)
    {
      return null;
    }

    if (getModel() instanceof TreeTreeModel)
    {
      return ((TreeTreeModel) getModel()).getTreeNode(path);
    }
    return null;
  }

  /**
   * @return A list of the selected Tree nodes
   */
  public ch.veltavan.ivy.scripting.objects.List<Tree> getSelectedTreeNodes()
  {
    // Never returns null; the result is an empty Tree list when there is no selection or no
    // TreeTreeModel.
    TreePath[] paths = getSelectionPaths();
    if (paths != null && getModel() instanceof TreeTreeModel)
    {
      return ((TreeTreeModel) getModel()).getTreeNodes(paths);
    }

    return ch.veltavan.ivy.scripting.objects.List.create(Tree.class);
  }

  /**
   * Changes the selection to be the Tree node
   * 
   * @param treeNode the Tree node to be selected
   */
  public void setSelectedTreeNode(Tree treeNode)
  {
    // A null node clears the selection. A node for which no path is found leaves the current
    // selection unchanged.
    TreePath path = null;
    if (treeNode != null)
    {
      if (getModel() instanceof TreeTreeModel)
      {
        path = ((TreeTreeModel) getModel()).getTreePath(treeNode);
      }

      if (path != null)
      {
        setSelectionPath(path);
      }
    }
    else
    {
      clearSelection();
    }
  }

  /**
   * Changes the selection to be the set of Tree's specified by the list
   */
  public void setSelectedTreeNodes(ch.veltavan.ivy.scripting.objects.List<Tree> treeNodes)
  {
    // A null or empty list clears the selection; if no paths can be resolved, the selection stays
    // as it was.
    TreePath[] paths = null;
    if (treeNodes != null && treeNodes.size() > 0)
    {
      if (getModel() instanceof TreeTreeModel)
      {
        paths = ((TreeTreeModel) getModel()).getTreePathes(treeNodes);
      }

      if (paths != null)
      {
        setSelectionPaths(paths);
      }
    }
    else
    {
      clearSelection();
    }
  }

  /** {@inheritDoc} */
  public void addTreeLoadListener(ITreeLoadListener listener)
  {
    fTreeLoadListeners.add(listener);
  }

  /** {@inheritDoc} */
  public void removeTreeLoadListner(ITreeLoadListener listener)
  {
    // Removes only the first entry equal to the listener.
    fTreeLoadListeners.remove(listener);
  }

  /** {@inheritDoc} */
  public void fireTreeLoadEvent(Tree treeNode)
  {
    // All listeners receive one shared event object.
    TreeLoadEvent event = new TreeLoadEvent(this, treeNode);
    for (ITreeLoadListener listener : fTreeLoadListeners)
    {
      listener.treeNeedsLoading(event);
    }
  }

  /**
   * Called when the RTree is removed from the parent
   */
  protected void removeNotify()
  {
    // Unregisters the TreeTreeModel's listener when the tree leaves its parent.
    if (getModel() instanceof TreeTreeModel)
    {
      ((TreeTreeModel) getModel()).unregisterListener();
    }
  }

  /** {@inheritDoc} */
  public void setupLayoutStyle()
  {
    fImpl.setupLayoutStyle();
  }

  /** {@inheritDoc} */
  @Override
  public void setupStyle()
  {
    fImpl.setupStyle();
  }

  /** {@inheritDoc} */
  public Tree getTreeNodeForPath(TreePath treePath)
  {
    if (getModel() instanceof TreeTreeModel)
    {
      return ((TreeTreeModel) getModel()).getTreeNode(treePath);
    }
    return null;
  }

  /** {@inheritDoc} */
  public TreePath getTreePath(Tree treeNode)
  {
    if (getModel() instanceof TreeTreeModel)
    {
      return ((TreeTreeModel) getModel()).getTreePath(treeNode);
    }
    return null;
  }

  /**
   * Sets the tree's data model.
   * Backups previous selection and restores it, or selects the first entry
   * if none is selected and auto selection is enabled.
   * 
   * @param dataModel the tree's new data model.
   */
  @Override
  public void setModel(ITreeModel dataModel)
  {
    // A null model is reported through ExceptionHelper, and the current model stays in place.
    if (dataModel == null)
    {
      ExceptionHelper.handleException((ULCComponent) this,
              "You should not call RTree.setModel() with a null argument.",
              new Exception());
    }
    else
    {
      // The selection is saved as Tree objects rather than TreePaths, so it can be looked up again
      // in the new model.
      ch.veltavan.ivy.scripting.objects.List<Tree> oldSelection = getSelectedTreeNodes();
      super.setModel(dataModel);
      // The old selection is restored only if the model change left the selection empty.
      if (getSelectionModel().isSelectionEmpty() && !oldSelection.isEmpty())
      {
        setSelectedTreeNodes(oldSelection);
      }
      // Example: with auto-select on and nothing selected, a root A with children B and C selects
      // A when the root is visible and B when it is hidden. A hidden root with no children leaves
      // the selection empty.
      if (getSelectionModel().isSelectionEmpty() && fAutoSelectFirstEntry)
      {
        Tree root = getTreeData();
        if (root != null)
        {
          if (isRootVisible())
          {
            setSelectedTreeNode(root);
          }
          else
          {
            List<Tree> children = root.getChildren();
            if (!children.isEmpty())
            {
              setSelectedTreeNode(children.get(0));
            }
          }

        }
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public void setEnabled(boolean enabled)
  {
    // The enabled state actually applied is the one RDataWidgetImpl computes from the requested
    // value.
    boolean isEnabled = fRDataWidgetImpl.computeEnablement(enabled);
    super.setEnabled(isEnabled);
  }

  /**
   * lazy initialized
   */
  private IDataWidget<ITreeModel> getInternalDataWidget()
  {
    // Lazy creation lets initialize and setModelConfiguration use the widget before it has been
    // explicitly created.
    if (fInternalDataWidget == null)
    {
      fInternalDataWidget = new InternalDataWidget();
    }
    return fInternalDataWidget;
  }

  /**
   * A renderer is created only when none is set: the visual editor gets a
   * DefaultIvyTreeCellRenderer, and otherwise a TreeCellRenderer is built from the project,
   * configuration and row count. An existing TreeCellRenderer only receives the new model, and any
   * other renderer is left alone.
   */
  private void updateRenderers(ITreeModel model)
  {
    assert model != null : "Parameter model must not be null";
    if (getCellRenderer() == null)
    {
      try
      {
        DefaultIvyTreeCellRenderer treeCellRenderer;
        if (RichDialogUtil.isRunningInVisualEditor())
        {
          treeCellRenderer = new DefaultIvyTreeCellRenderer(getModel());
        }
        else
        {
          treeCellRenderer =
                  new TreeCellRenderer(getModel(), RichDialogMetaData.getProject(),
                          fModelConfiguration, getRowCount());
          ((TreeCellRenderer) treeCellRenderer).setTreeModel(model);
        }
        setCellRenderer(treeCellRenderer);

      }
      catch (PersistencyException ex)
      {
        // After a PersistencyException the tree keeps no renderer, but the style below is still
        // reapplied.
        LOGGER.error(ex);
      }
    }
    else if (getCellRenderer() instanceof TreeCellRenderer)
    {
      ((TreeCellRenderer) getCellRenderer()).setTreeModel(model);
    }
    // Runs on every path, so the style also covers a renderer that has just been created.
    fImpl.reapplyStyle();
  }

  /** {@inheritDoc} */
  @Override
  protected void requestEditorComponents(int[][] descriptions)
  {
    // Registers this tree as the current widget while the request runs, so code reached during it
    // can find the tree. The finally block removes it even if the request throws.
    RichDialogMetaData.pushWidget(this);
    try
    {
      super.requestEditorComponents(descriptions);
    }
    finally
    {
      RichDialogMetaData.popWidget();
    }
  }

  /** {@inheritDoc} */
  @Override
  protected void requestRendererComponents(int[][] descriptions)
  {
    // Uses the same push and pop bracket as requestEditorComponents.
    RichDialogMetaData.pushWidget(this);
    try
    {
      super.requestRendererComponents(descriptions);
    }
    finally
    {
      RichDialogMetaData.popWidget();
    }
  }

  @Override
  public void setAutoSelectFirstEntry(boolean autoSelect)
  {
    fAutoSelectFirstEntry = autoSelect;
  }

  @Override
  public boolean getAutoSelectFirstEntry()
  {
    return fAutoSelectFirstEntry;
  }

  public ModelConfigurationProps getModelConfigurationObject()
  {
    return getInternalDataWidget().getModelConfigurationObject();
  }

  /** Specifies the dynamic load behavior of a tree. */
  public enum DynamicChildLoad
  {

    /** Dynamic loading is disabled. */
    NO("no"),
    /**
     * Child nodes are loaded when the parent node is rendered.
     */
    LOAD_FOR_RENDER_PARENT("on render parent"),
    /**
     * Child nodes are loaded when the parent node is expanded.
     */
    LOAD_ON_EXPAND("on expand parent");

    private String fComment;

    DynamicChildLoad(String comment)
    {
      fComment = comment;
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
      // Returns the descriptive text instead of the constant name; for example, LOAD_ON_EXPAND
      // gives "on expand parent".
      return fComment;
    }
  }

  /**
   * Children load only when the model is an ITreeModelImpl; other models are left alone, and
   * collapsing a node does nothing.
   */
  public class DynamicLoadExpansionListener implements ITreeExpansionListener
  {
    /** {@inheritDoc} */
    public void treeExpanded(TreeExpansionEvent event)
    {
      ITreeModel model = getModel();
      if (model instanceof ITreeModelImpl)
      {
        ITreeModelImpl impl = (ITreeModelImpl) model;
        impl.loadChildren(event.getPath());
      }
    }

    /** {@inheritDoc} */
    public void treeCollapsed(TreeExpansionEvent event)
    {
    }
  }

  /**
   * Gives RDataWidgetImpl access to this tree's private model, configuration and enablement
   * handling.
   */
  private class InternalDataWidget implements IDataWidget<ITreeModel>
  {

    /** {@inheritDoc} */
    @Override
    public void setModelInternal(ITreeModel model, boolean forceUpdate)
    {
      // forceUpdate is not used here. The renderers are refreshed from getModel(), so they follow
      // whatever model RDataWidgetImpl installed.
      fRDataWidgetImpl.setModelInternal(model);
      updateRenderers(getModel());
    }

    /** {@inheritDoc} */
    @Override
    public ITreeModel createDefaultModel(String emptyString)
    {
      DefaultMutableTreeNode rootNode;
      // The cached model is rebuilt only when it is missing or when root visibility or the empty
      // text has changed. Example: with the root visible and the text "empty", the model is a
      // single leaf root showing "empty"; with the root hidden, it is a hidden "root" node with
      // one "empty" leaf.
      if (fDefaultModel == null ||
              fDefaultModelIsRootVisibleState != isRootVisible() ||
              !StringUtils.equals(fDefaultModelEmptyString, emptyString))
      {
        fDefaultModelIsRootVisibleState = isRootVisible();
        fDefaultModelEmptyString = emptyString;
        if (!RichDialogUtil.isRunningInVisualEditor())
        {
          if (fDefaultModelIsRootVisibleState)
          {
            rootNode = new DefaultMutableTreeNode(emptyString, true);
          }
          else
          {
            rootNode = new DefaultMutableTreeNode("root", false);
            rootNode.add(new DefaultMutableTreeNode(emptyString, true));
          }
          fDefaultModel = new DefaultTreeModel(rootNode);
        }
        else
        {
          // In the visual editor, the placeholder is a fixed sample tree with a nested node. It is
          // cached under the same conditions.
          rootNode = new DefaultMutableTreeNode("root");
          rootNode.add(new DefaultMutableTreeNode("node 1"));
          DefaultMutableTreeNode leaf1 = new DefaultMutableTreeNode("node 2");
          leaf1.add(new DefaultMutableTreeNode("node 2.1"));
          rootNode.add(leaf1);
          rootNode.add(new DefaultMutableTreeNode("node 3"));
          fDefaultModel = new DefaultTreeModel(rootNode);
        }
      }
      return fDefaultModel;
    }

    /** {@inheritDoc} */
    @Override
    public ModelConfigurationProps getModelConfigurationObject()
    {
      return fModelConfiguration;
    }

    /** {@inheritDoc} */
    @Override
    public void setModelToULCComponent(ITreeModel dataModel)
    {
      // Passes through the overridden setModel, so the null check and the selection handling apply
      // here too.
      setModel(dataModel);
    }

    /** {@inheritDoc} */
    @Override
    public void setEnabled(boolean userSetEnablement)
    {
      // Qualified with RTree.this so the outer setEnabled runs with its computed enablement,
      // instead of this method calling itself.
      RTree.this.setEnabled(userSetEnablement);
    }
  }
}
