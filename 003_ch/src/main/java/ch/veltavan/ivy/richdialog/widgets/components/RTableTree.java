/*
 * Lets a rich dialog show a scripting Tree in a library table-tree widget. setTableTreeData either
 * puts the tree into the current TreeTableTreeModel or builds a new model from the model
 * configuration. Model changes from setTableTreeData and setModelConfiguration go through
 * InternalDataWidget.setModelInternal, which passes the model to the shared data-widget helper and
 * then refreshes column widths and renderers. setModel keeps the selection across model swaps and
 * can select the first entry. Style calls go to RichComponentImpl. Node expansion and the custom
 * dispatcher connect the widget to lazy loading and to RichDialogMetaData.
 */
package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.anything.Anything;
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
import ch.veltavan.ivy.richdialog.widgets.components.models.TreeTableTreeModel;
import ch.veltavan.ivy.richdialog.widgets.components.renderers.DefaultIvyTableTreeCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.components.renderers.DefaultIvyTableTreeHeaderCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.components.renderers.TableTreeCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.components.renderers.TableTreeHeaderCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.components.utils.TableComponentStyleUtils;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.scripting.objects.Tree;
import ch.veltavan.log.Logger;
import ch.veltavan.ulc.vwidget.server.ULCVTableTree;

import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCTableTree;
import com.solvozo.base.application.event.ITreeExpansionListener;
import com.solvozo.base.application.event.TreeExpansionEvent;
import com.solvozo.base.application.tabletree.DefaultMutableTableTreeNode;
import com.solvozo.base.application.tabletree.DefaultTableTreeModel;
import com.solvozo.base.application.tabletree.ITableTreeModel;
import com.solvozo.base.application.tabletree.ULCTableTreeColumn;
import com.solvozo.base.application.tabletree.ULCTableTreeColumnModel;
import com.solvozo.base.application.tree.TreePath;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.server.IDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RTableTree extends ULCVTableTree implements IRichComponent, ISubstituteListener, IStylableWidget, IDataWidgetComponent 
{
 private static final long serialVersionUID = 1L;

  /**
   * Handles style and panel API calls; set in initialize before any style method can run.
   */
  private IRichComponentAPI fImpl;
  /**
   * Created lazily by getInternalDataWidget, so initialize can pass it to RDataWidgetImpl during
   * construction.
   */
  private InternalDataWidget fInternalDataWidget;
  private RDataWidgetImpl<ITableTreeModel> fRDataWidgetImpl;
  
  /**
   * Stays null until setModelConfiguration is called; updateColumnWidths and the header check in
   * setTableTreeData skip their work while it is null.
   */
  private ModelConfigurationProps fModelConfiguration;

  /**
   * fireTreeLoadEvent notifies these in insertion order; the same listener can be added twice and
   * is then called twice.
   */
  private List<ITreeLoadListener> fTreeLoadListeners; // contains ITreeLoadListeners
  private static final Logger PACKAGE_LOGGER = Logger.getPackageLogger(RTableTree.class);
  /**
   * The last tree passed to setTableTreeData, returned as is by getTableTreeData and used as the
   * root when auto-selecting the first entry.
   */
  private Tree fUserTree = null;
  /**
   * Column count at the last width update; -1 makes the first updateColumnWidths call apply widths
   * whatever the count is.
   */
  private int fLastColumnCount = -1;
  
  /**
   * When true, setModel selects the root or its first child if no selection survives the model
   * swap.
   */
  private boolean fAutoSelectFirstEntry;
  
  public RTableTree()
  {
    fTreeLoadListeners = new ArrayList<ITreeLoadListener>();
    fAutoSelectFirstEntry = false;
    initialize();
  }

  public RTableTree(ITableTreeModel model)
  {
    super(model);
    fTreeLoadListeners = new ArrayList<ITreeLoadListener>();
    fAutoSelectFirstEntry = false;
    initialize();
  }

  
  /**
   * Registers lazy child loading on expansion, then creates the style helper and the data-widget
   * helper that model updates later rely on.
   */
  private void initialize()
  {
    addTreeExpansionListener(new DynamicLoadExpansionListener());
    fImpl = new RichComponentImpl<RTableTree>(this);
    fRDataWidgetImpl = new RDataWidgetImpl<ITableTreeModel>(getInternalDataWidget());
  }
  
  public IPanelComponentAPI getPanelComponentAPI()
  {
    return getRichComponentAPI();
  }
  
  public IRichComponentAPI getRichComponentAPI()
  {
    return fImpl;
  }
  
  /**
   * Passing true as isConfigurationChanged makes updateColumnWidths reapply the widths even when
   * the column count has not changed.
   */
  public void setModelConfiguration(String configuration)
  {
    fModelConfiguration = new ModelConfigurationProps(configuration);
    getInternalDataWidget().setModelInternal(null,true);
  }

  public String getModelConfiguration()
  {
    if(fModelConfiguration != null)
    {
      return fModelConfiguration.toString();
    }
    return null;
  }
  
  /**
   * Takes one of three paths: a null tree clears the model; with a TreeTableTreeModel already in
   * place, only its root is replaced and the method returns early, so the header check below is
   * skipped; otherwise a new model is built, but only inside a rich dialog process, and outside
   * one the model is set to null.
   */
  public void setTableTreeData(Tree tree) throws Exception
  {
    fUserTree = tree;
    
    TreeTableTreeModel newModel = null;
    if(tree != null)
    {
      if (getModel() instanceof TreeTableTreeModel)
      {
        ((TreeTableTreeModel)getModel()).setRootTree(tree);
        getInternalDataWidget().setModelInternal(getModel(),false);
        updateRenderers(getModel());
        return;
      }
      else if(RichDialogMetaData.isRunningInRichDialogProcess())
      {
        StringBuilder patternBuilder = new StringBuilder();
        StringBuilder iconPatternBuilder = new StringBuilder();
        StringBuilder toolTipPatternBuilder = new StringBuilder();
        // Fills the cell, icon and tooltip pattern builders from the configuration; these patterns
        // drive the new model.
        RDataWidgetUtil.generateInstructions(fModelConfiguration,patternBuilder,iconPatternBuilder,toolTipPatternBuilder,null);
        newModel = TreeTableTreeModel.createTreeTreeModel(this, fModelConfiguration, tree, RichDialogMetaData.getProject().getIvyScriptEngine(), patternBuilder.toString(),iconPatternBuilder.toString(),toolTipPatternBuilder.toString());  
      }
    }
    getInternalDataWidget().setModelInternal(newModel,false);

    // The header is dropped only when a configuration exists and it turns the header off.
    if(fModelConfiguration != null && fModelConfiguration.isShowHeaderConfiguration() == false)
    {
      setTableTreeHeader(null);
    }
  }

  public Tree getTableTreeData()
  {
    return fUserTree;
  }

  /**
   * Returns null when nothing is selected or when the model is not a TreeTableTreeModel.
   */
  public Tree getSelectedTreeNode()
  {
    TreePath selectedPath = getSelectedPath();
    if (selectedPath == null)
    {
      return null;
    }
    if (getModel() instanceof TreeTableTreeModel)
    {
      return ((TreeTableTreeModel)getModel()).getTreeNode(selectedPath);
    } 
    else
    {
      return null;
    }
  }
  
  /**
   * Returns an empty scripting list instead of null, which lets setModel call isEmpty on the
   * result safely.
   */
  public ch.veltavan.ivy.scripting.objects.List<Tree> getSelectedTreeNodes()
  {
    TreePath[] pathes = getSelectedPaths();
    if(pathes != null && getModel() instanceof TreeTableTreeModel)
    {
      return ((TreeTableTreeModel)getModel()).getTreeNodes(pathes);
    }
    return ch.veltavan.ivy.scripting.objects.List.<Tree>create(Tree.class);
  }
  
  /**
   * A null node clears the selection. A node the model cannot map to a path, or any node when the
   * model is of another type, leaves the selection unchanged.
   */
  public void setSelectedTreeNode(Tree node)
  {
    TreePath tp = null;
    
    if (node != null)
    {
      if (getModel() instanceof TreeTableTreeModel)
      {
        tp = ((TreeTableTreeModel)getModel()).getTreePath(node);
      }    
      if (tp != null)
      {
        setPathSelection(tp);
      }
    } 
    else
    {
      this.clearSelection();
    }
  }
  
  /**
   * A null or empty list clears the selection. Otherwise it selects only when the model is a
   * TreeTableTreeModel.
   */
  public void setSelectedTreeNodes(ch.veltavan.ivy.scripting.objects.List<Tree> nodes)
  {
    TreePath[] pathes = null;
    
    if (nodes != null && nodes.size() > 0)
    {
      if (getModel() instanceof TreeTableTreeModel)
      {
        pathes = ((TreeTableTreeModel)getModel()).getTreePathes(nodes);        
        setPathSelection(pathes);
      }    
    } 
    else
    {
      this.clearSelection();
    }  
  }    
  
  public void addTreeLoadListener(ITreeLoadListener listener)
  {
    fTreeLoadListeners.add(listener);
  }

  /**
   * Removes only the first registration of a listener that was added more than once.
   */
  public void removeTreeLoadListner(ITreeLoadListener listener)
  {
    fTreeLoadListeners.remove(listener);
  }

  /**
   * Listeners are called one after another on the calling thread; if one throws, the ones after it
   * are not called.
   */
  public void fireTreeLoadEvent(Tree treeNode)
  {
    TreeLoadEvent event = new TreeLoadEvent(this,treeNode);
    for (ITreeLoadListener listener : fTreeLoadListeners)
    {
       listener.treeNeedsLoading(event);
    }
    
  }
  
  /**
   * remove listener on table model if it is available
   */
  protected void removeNotify()
  {
    // Only a TreeTableTreeModel holds a listener that needs unregistering when the widget is
    // removed.
    if (getModel() instanceof TreeTableTreeModel)
    {
      ((TreeTableTreeModel)getModel()).unregisterListener();
    }
  }

  public String getStyle()
  {
    return fImpl.getStyle();
  }

  public void setStyle(String style)
  {    
    // Macros in the style string are expanded before it is stored, so getStyle returns the
    // expanded text.
    String s = MacroExpandAspect.aspectOf().macroExpand(style);
    fImpl.setStyle(s);
    fRDataWidgetImpl.triggerVisualEditorRepaint();
  }

  public String getStyleProperties()
  {
    return fImpl.getStyleProperties();
  }

  public void setStyleProperties(String styleProperties)
  {
    fImpl.setStyleProperties(styleProperties);
    fRDataWidgetImpl.triggerVisualEditorRepaint();
  }
  
  public void setupLayoutStyle()
  {
    fImpl.setupLayoutStyle();
  }

  public void setupStyle()
  {
    fImpl.setupStyle();
  }

  /**
   * A null color is ignored and the current color is kept.
   */
  public void setBackground(Color newBackGroundColor)
  {
    if (newBackGroundColor != null)
    {
      super.setBackground(newBackGroundColor);
    }
  }

  public void setForeground(Color newForegroundColor)
  {
    if (newForegroundColor != null)
    {
      super.setForeground(newForegroundColor);
    }
  }
  
  /**
   * Gives a cell renderer only to columns that have none, so renderers set earlier are kept. A
   * PersistencyException is logged and only that column is skipped. Style is reapplied at the end
   * so the new renderers pick it up.
   */
  private void updateRenderers(ITableTreeModel model)
  {
    assert (model != null) : "Parameter model must not be null";

    // dedicated columns renderer for dedicated model
    for (int i = 0; i < getColumnModel().getColumnCount(); ++i)
    {
      ULCTableTreeColumn column = getColumnModel().getColumn(i);
      if (column.getCellRenderer() == null)
      {
        try
        {
          DefaultIvyTableTreeCellRenderer cr;
          // In the visual editor a plain renderer is used; at runtime the renderer gets the column
          // index, configuration and current row and column counts.
          if (RichDialogUtil.isRunningInVisualEditor())
          {
            // for visual element of ve renderer with no behaviour
            cr = new DefaultIvyTableTreeCellRenderer(getModel());
          }
          else
          {
            cr = new TableTreeCellRenderer(i, RichDialogMetaData.getProject(), fModelConfiguration, getModel(), getRowCount(), getColumnCount());
            ((TableTreeCellRenderer)cr).setModel(model);
          }
          column.setCellRenderer(cr);
          // Header styles always replace the header renderer; without them a default is set only
          // if the column has none.
          if (TableComponentStyleUtils.hasHeaderStyles(this))
          {
            column.setHeaderRenderer(new TableTreeHeaderCellRenderer());
          }
          else if (column.getHeaderRenderer() == null)
          {
            column.setHeaderRenderer(new DefaultIvyTableTreeHeaderCellRenderer());
          }
        }
        catch (PersistencyException ex)
        {
          PACKAGE_LOGGER.error(ex);
        }
      }
    }
    fImpl.reapplyStyle();
  }

  public Tree getTreeNodeForPath(TreePath treePath)
  {
    if(getModel() instanceof TreeTableTreeModel)
    {
      return ((TreeTableTreeModel)getModel()).getTreeNode(treePath);
    }
    return null;
  }

  /**
   * Saves the selected Tree nodes before the swap and restores them only if the swap emptied the
   * selection. For example, if node B was selected and the new model still maps B to a path, B is
   * selected again; if it does not, and auto-select is on, the visible root or its first child is
   * selected. A null model is reported through ExceptionHelper and the current model stays in
   * place.
   */
  @Override
  public void setModel(ITableTreeModel dataModel)
  {
    if(dataModel != null)
    {
      // if no selection got lost have a try to restore selection
      ch.veltavan.ivy.scripting.objects.List<Tree> selectedOld = getSelectedTreeNodes();
      super.setModel(dataModel);
      
      // restore previous selection
      if(getSelectionModel().isSelectionEmpty() && !selectedOld.isEmpty())
      {
        setSelectedTreeNodes(selectedOld);
      }
      
      // still no selection should we select first entry?
      if(getSelectionModel().isSelectionEmpty() && fAutoSelectFirstEntry)
      {
        Tree root = getTableTreeData();
        if(root != null)
        {
          // if we have no visible root but a least one child select this child
          if(isRootVisible())
          {
            setSelectedTreeNode(root);
          }
          else
          {
            // With a hidden root and no children, nothing is selected.
            List<Tree> children = root.getChildren();
            if(children.isEmpty() == false)
            {
              setSelectedTreeNode(children.get(0));
            }
          }
        }
      }
    }
    else
    {
      ExceptionHelper.handleException((ULCComponent) this, "You should not call RTableTree.setModel() with a null argument.", new Exception(), new Object[] {});      
    }
  }

  public void setEnabled(boolean enabled)
  {
   // The data-widget helper can override the requested state before it is applied.
   enabled = fRDataWidgetImpl.computeEnablement(enabled);
   super.setEnabled(enabled);
  }

  /**
   * A null spacing falls back to one pixel in each direction.
   */
  public void setIntercellSpacing(Dimension intercellSpacing)
  {
    if(intercellSpacing != null)
    {
      super.setIntercellSpacing(intercellSpacing);
    }
    else
    {
      super.setIntercellSpacing(new Dimension(1,1));
    }
  }
  
  private IDataWidget<ITableTreeModel> getInternalDataWidget()
  {
    if(fInternalDataWidget == null)
    {
      fInternalDataWidget = new InternalDataWidget();
    }
    return fInternalDataWidget;
  }
  
  /**
   * Wraps the default dispatcher; IvyULCTableTreeDispatcher casts it to the table-tree dispatcher,
   * so super must return that type.
   */
  protected IDispatcher createDispatcher()
  {
    return new IvyULCTableTreeDispatcher(super.createDispatcher());
  }

  
  /**
   * Does nothing unless forced or the column count has changed. For each column, the first pattern
   * with mode ALL gives the preferred width. For example, patterns [other mode, ALL with width
   * 120] give 120. A column with no ALL pattern, or an ALL pattern whose width is null, keeps its
   * current width.
   */
  private void updateColumnWidths(boolean forceUpdate)
  {
    ULCTableTreeColumnModel columnModel = getColumnModel();
    int columnCount = columnModel.getColumnCount();
    if(forceUpdate || fLastColumnCount != columnCount)
    {
      fLastColumnCount = columnCount;
      for (int i = 0; i < columnCount; ++i)
      {
        if(fModelConfiguration != null)
        {
          Integer intValue = null;
          ModelConfigurationProps modelConfigurationProps = fModelConfiguration.getColumnModelConfigurationProps(i);
          Anything patterns = modelConfigurationProps.getPatterns();
          for(int x=0; x < patterns.size(); x++)
          {
            Anything pattern = patterns.get(x);
            ModelConfigurationProps patternProps = new ModelConfigurationProps(pattern);
            ModelConfigurationProps.TableTreePatternMode patternMode = patternProps.getPatternMode();
            if(ModelConfigurationProps.TableTreePatternMode.ALL.equals(patternMode))
            {
              intValue = patternProps.getWidthConfiguration();
              break;
            }
          }
          if(intValue != null)
          {
            columnModel.getColumn(i).setPreferredWidth(intValue);
          }
        }
      }
    }
  }

  
  public void setAutoSelectFirstEntry(boolean autoSelect)
  {
    fAutoSelectFirstEntry = autoSelect;
  }
  
  public boolean getAutoSelectFirstEntry()
  {
    return fAutoSelectFirstEntry;
  }
  
  public ModelConfigurationProps getModelConfigurationObject()
  {
    return getInternalDataWidget().getModelConfigurationObject();
  }
  
  /**
   * Listener that loads the children of a node dynamically when it is expanded
   */
  public class DynamicLoadExpansionListener implements ITreeExpansionListener
  {
    public void treeCollapsed(TreeExpansionEvent treeExpansionEvent)
    {
      // do nothing
    }

    /**
     * Only models implementing ITreeModelImpl load children lazily; other models ignore expansion.
     */
    public void treeExpanded(TreeExpansionEvent treeExpansionEvent)
    {
      ITableTreeModel model = getModel();
      if(model instanceof ITreeModelImpl)
      {
        ITreeModelImpl modelImpl = (ITreeModelImpl)model;
        modelImpl.loadChildren(treeExpansionEvent.getPath());
      }
    }
  }
  
  
  /**
   * Adapter through which RDataWidgetImpl reads the configuration, builds default models and sets
   * models and enablement on this widget.
   */
  private class InternalDataWidget implements IDataWidget<ITableTreeModel>
  {
    /**
     * These three fields cache the default model together with the root visibility and empty
     * string it was built for.
     */
    private ITableTreeModel fDefaultModel;
    private boolean fDefaultModelIsRootVisibleState;
    private String fDefaultModelEmptyString;
    
    public void setModelInternal(ITableTreeModel model, boolean isConfigurationChanged)
    {
      fRDataWidgetImpl.setModelInternal(model);
      updateColumnWidths(isConfigurationChanged);
      updateRenderers(getModel());
    }

    /**
     * Rebuilds only when the root visibility or the empty string changed; StringUtils.equals
     * treats two nulls as equal. With a hidden root, the empty string goes into a single child, so
     * the placeholder row still shows.
     */
    public ITableTreeModel createDefaultModel(String emptyString)
    {
      if(fDefaultModel == null || 
         fDefaultModelIsRootVisibleState != isRootVisible() ||
         StringUtils.equals(fDefaultModelEmptyString, emptyString) == false)
      {
        fDefaultModelIsRootVisibleState = isRootVisible();
        fDefaultModelEmptyString = emptyString;
        
        if(RichDialogUtil.isRunningInVisualEditor())
        {
          fDefaultModel = createDefaultTreeModelForVE();
        }
        else
        {
          DefaultMutableTableTreeNode rootNode;
          if(isRootVisible())
          {
            rootNode = new DefaultMutableTableTreeNode(new String[] {emptyString}, true);
          }
          else
          {
            rootNode = new DefaultMutableTableTreeNode(new String[] {"root"}, false);
            rootNode.add(new DefaultMutableTableTreeNode(new String[] {emptyString}, true));
          }
          fDefaultModel = new DefaultTableTreeModel(rootNode, new String[] {"default"});
        }
      }
      return fDefaultModel;
    }
    
    /**
     * Builds a two-column sample tree for the visual editor: a root with three children, the
     * second having one child of its own.
     */
    private DefaultTableTreeModel createDefaultTreeModelForVE()
    {
      DefaultMutableTableTreeNode treeNode = new DefaultMutableTableTreeNode(new String[] { "root", "Quorin" });
      
      {
        DefaultMutableTableTreeNode nodeInTree = new DefaultMutableTableTreeNode(new String[] { "node 1", "Velma" });
        treeNode.add(nodeInTree);
      }
      {
        DefaultMutableTableTreeNode nodeInTree = new DefaultMutableTableTreeNode(new String[] { "node 2", "Dorvan" });
        nodeInTree.add(new DefaultMutableTableTreeNode(new String[] { "node 2.1", "Tessaly" }));
        treeNode.add(nodeInTree);
      }
      {
        DefaultMutableTableTreeNode nodeInTree = new DefaultMutableTableTreeNode(new String[] { "node 3", "Brin" });
        treeNode.add(nodeInTree);
      }
    
      return new DefaultTableTreeModel(treeNode, new String[] { "node", "name" });
    }
    
    public ModelConfigurationProps getModelConfigurationObject()
    {
      return fModelConfiguration;
    }

    /**
     * Goes through RTableTree.setModel so that selection restore and auto-select also apply to
     * helper-driven model changes.
     */
    public void setModelToULCComponent(ITableTreeModel dataModel)
    {
      setModel(dataModel);
    }
    
    public void setEnabled(boolean enabled)
    {
      RTableTree.this.setEnabled(enabled);
    }
  }

  /**
   * Forwards renderer and editor requests to the library dispatcher while this widget is pushed on
   * RichDialogMetaData.
   */
  protected class IvyULCTableTreeDispatcher extends ULCComponent.ULCComponentDispatcher
  {

    private final ULCTableTree.ULCTableTreeDispatcher dispatcher;

    public IvyULCTableTreeDispatcher(IDispatcher createDispatcher)
    {
      super(RTableTree.this);
      this.dispatcher = (ULCTableTree.ULCTableTreeDispatcher) createDispatcher;
    }

    /**
     * The pop in finally keeps the widget stack balanced even if the forwarded request throws.
     */
    @SuppressWarnings("unused")
    public final void requestCellRendererComponents(int columnOID, int[][] description)
    {
      RichDialogMetaData.pushWidget(RTableTree.this);
      try {
        dispatcher.requestCellRendererComponents(columnOID, description);
      }finally {
        RichDialogMetaData.popWidget();
      }
    }

    @SuppressWarnings("unused")
    public final void requestHeaderRendererComponent(int columnOID)
    {
      RichDialogMetaData.pushWidget(RTableTree.this);
      try {
        dispatcher.requestHeaderRendererComponent(columnOID);
      }finally {
        RichDialogMetaData.popWidget();
      }
    }

    @SuppressWarnings("unused")
    // API
    public final void requestCellEditorComponents(int columnOID, int[][] description)
    {
      RichDialogMetaData.pushWidget(RTableTree.this);
      try {
        dispatcher.requestCellEditorComponents(columnOID, description);
      }finally {
        RichDialogMetaData.popWidget();
      }
    }
  }
  
}
