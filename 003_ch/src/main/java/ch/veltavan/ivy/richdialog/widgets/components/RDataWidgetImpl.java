package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.richdialog.widgets.components.models.TreeNodeHandle;
import ch.veltavan.ivy.richdialog.widgets.components.models.TreeTableTreeModel;
import ch.veltavan.ivy.richdialog.widgets.components.models.TreeTreeModel;
import ch.veltavan.util.Pair;

import com.solvozo.base.application.DefaultListModel;
import com.solvozo.base.application.IListModel;
import com.solvozo.base.application.table.ITableModel;
import com.solvozo.base.application.tabletree.ITableTreeModel;
import com.solvozo.base.application.tree.ITreeModel;

import org.apache.commons.lang.StringUtils;

/**
 * Widget specific implementation that support empty model configuration
 */
public class RDataWidgetImpl<T>
{
  /**
   * The widget this helper serves; it supplies the model configuration and the default model, and
   * it receives the effective model and the enablement.
   */
  private IDataWidget<T> fDataWidget;
  
  // flag does reflect setEnable(boolean)
  private boolean fUserSetEnablement = true;
  
  // flag is true if fData is empty
  private boolean fEmptyData;
  
  // Cache for having an identical model instance for the empty model replacement.
  // Within ULC we do often have == equal detection for model data.
  private Pair<String, T> fNoMsgModelCache = new Pair<String,T>(null, null);
    
  /**
   * Constructor
   */
  public RDataWidgetImpl(IDataWidget<T> dataWidget)
  {
    fDataWidget = dataWidget;
  }

  /**
   * During usage in VisualEditor no model has been given, reset the model to become visible.
   * This wouldn't make sense at Runtime, since we might reference a not defined class during process editing in 
   * this case.
   */
  public void triggerVisualEditorRepaint()
  {
    if (RichDialogUtil.isRunningInVisualEditor())
    {
      // Only in the visual editor. There no model is bound, so a null model is pushed through to
      // make the empty placeholder visible.
      fDataWidget.setModelInternal(null, false);
    }    
  }

  /**
   * Returns if the given data instance is handled as empty.
   * @param data instance to be checked.
   * @return <b>true</b> is handled as empty.
   */
  @SuppressWarnings("deprecation")
  public boolean isEmpty(T data)
  {
    // Any one matching check below marks the data as empty. Non-null data of a type not listed
    // here is never empty.
    boolean isEmpty = false;
    if (data == null)
    {
      isEmpty = true;
    }
    else
    {
      if (data instanceof ITableModel && ((ITableModel)data).getRowCount() <= 0)
      {
        isEmpty =  true;
      }
      else if (data instanceof IListModel && ((IListModel)data).getSize() <= 0)
      {
        isEmpty = true;
      }
      else if (data instanceof DefaultListModel)
      {
        isEmpty = true;
      }
      else if (data instanceof ITreeModel )
      {
        Object rootNode = ((ITreeModel)data).getRoot();
        if (rootNode == null)
        {
          isEmpty = true;
        }
        else if ((rootNode instanceof TreeNodeHandle) &&
                 (data instanceof TreeTreeModel) &&
                 ((TreeTreeModel)data).getTreeForTreeNodeHandle(rootNode).getValue() == null &&
                 ((ITreeModel)data).getChildCount(rootNode)<=0 &&
                 "".equals(((TreeTreeModel)data).getTreeForTreeNodeHandle(rootNode).getInfo()))
        {
          // A root handle with no value, no children and an empty info text counts as an unset
          // tree, so the whole tree is empty.
          isEmpty = true;
        }
        else if ((fDataWidget instanceof RTree)&&
                 (!((RTree)fDataWidget).isRootVisible()) &&
                 (((ITreeModel)data).getRoot()!=null) &&
                 (((ITreeModel)data).getChildCount(((ITreeModel)data).getRoot())<=0))
        {
          // With a hidden root and no children nothing is shown at all, so the tree counts as
          // empty even though a root exists.
          isEmpty = true;
        }

      }
      else if (data instanceof ITableTreeModel)
      {
        Object rootNode = ((ITableTreeModel)data).getRoot();
        if (rootNode == null)
        {
          isEmpty = true;
        }
        else if ((rootNode instanceof TreeNodeHandle) &&
                 (data instanceof TreeTableTreeModel) &&
                 ((TreeTableTreeModel)data).getTreeForTreeNodeHandle(rootNode).getValue() == null &&
                 ((ITableTreeModel)data).getChildCount(rootNode)<=0 &&
                 "".equals(((TreeTableTreeModel)data).getTreeForTreeNodeHandle(rootNode).getInfo()))
        {
          // Same rule as for the tree: a root handle with no value, no children and an empty info
          // text means an unset table tree.
          isEmpty = true;
        }
        else if ((fDataWidget instanceof RTableTree)&&
                 (!((RTableTree)fDataWidget).isRootVisible()) &&
                 (((ITableTreeModel)data).getRoot()!=null) &&
                 (((ITableTreeModel)data).getChildCount(((ITableTreeModel)data).getRoot())<=0))
        {
          // A hidden root without children leaves the table tree with no visible rows, so it
          // counts as empty.
          isEmpty = true;
        }
      }
    }
    return isEmpty;
  }

  /**
   * Model configuration check has ended the model instance data should be replaced by a default model instance.
   * @param originalData
   * @return default model instance
   */
  @SuppressWarnings("unchecked")
  private T createDefaultModel(T originalData)
  {
    // The empty-table text decides whether a placeholder model replaces the data. A missing
    // configuration counts as an empty text.
    ModelConfigurationProps modelConfiguration = fDataWidget.getModelConfigurationObject();
    
    String noMsgFunc = ""; // empty string is the default table name string.
    if ((modelConfiguration != null) && (modelConfiguration.getEmptyTableTextConfiguration() != null))
    {
      noMsgFunc = modelConfiguration.getEmptyTableTextConfiguration();
    }
    
    // A blank text with non-null data keeps the original empty model. Null data always gets a
    // placeholder, even with a blank text.
    if (!StringUtils.isBlank(noMsgFunc) || originalData == null)
    {
      // The cached model is returned only when the text is unchanged, so ULC's == comparison sees
      // the same instance. For example, two calls with text "X" return one instance.
      if (noMsgFunc.equals(fNoMsgModelCache.getLeft()))
      {
        return fNoMsgModelCache.getRight();
      }
      // A new text replaces the cache entry. Switching between two texts rebuilds the model each
      // time.
      fNoMsgModelCache = new Pair<String, T>(noMsgFunc, fDataWidget.createDefaultModel(noMsgFunc));
      return fNoMsgModelCache.getRight();
    }

    return originalData;
  }

  /**
   * Implements the basic functionality to set the model data of a ULCComponent.
   * The internal set method does not reflect like the real set() method the set value. Its purpose is to 
   * display default values instead of <b>null</b>.
   *  
   * @param newModel
   */
  public void setModelInternal(T newModel)
  {
    T model = newModel;

    // Check if given data instance is empty.
    fEmptyData = isEmpty(model);
    // The flag is taken from the data as given, before any placeholder replaces it.
    if (fEmptyData)
    {
      model = createDefaultModel(model);
    }

    fDataWidget.setModelToULCComponent(model);
    
    // The user's enablement is re-applied only after fEmptyData is updated, so enablement computed
    // through computeEnablement reflects the new data.
    fDataWidget.setEnabled(fUserSetEnablement);
  }

  /**
   * Tells if the widget would have enabled state or not when enabled property will be changed.
   * Empty data or enable state has defined the result.
   * @param enabled request state
   * @return effective enabled state
   */
  public boolean computeEnablement(boolean enabled)
  {
    // The request is stored even when the result is false. For example, enabling while the data is
    // empty yields false, and a later refresh with data re-applies the stored true.
    fUserSetEnablement = enabled;
    if (enabled && !fEmptyData)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Recompute the enablement depending on the current data. configuration 
   * @param data which is in use.
   */
  public void refreshEnablement(T data)
  {
    // The data is not replaced here; only the empty flag and the resulting enablement are updated.
    fEmptyData = isEmpty(data);
    fDataWidget.setEnabled(fUserSetEnablement);
  }
}
