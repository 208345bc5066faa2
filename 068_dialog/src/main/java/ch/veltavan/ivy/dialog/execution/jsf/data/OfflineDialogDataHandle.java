package ch.veltavan.ivy.dialog.execution.jsf.data;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.IDialogDataHandle;

import javax.faces.component.StateHelper;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Accessor to the dialog data object for offline dialogs (mock).
 * <p>
 * The data is kept in the transient state of the view root.
 * </p>
 */
public class OfflineDialogDataHandle implements IDialogDataHandle
{
  /**
   * The key in the transient state of the view root for the data object of a dialog.
   */
  private static final String IVY_DIALOG_DATA_KEY = "ivy.dialog.data";
  /**
   * Kept so the initial data object can be created lazily on the first getData call.
   */
  private final IUserDialog dialogConfig;
  
  /**
   * Data created initially, used until data is stored in the view root.
   */
  private Object initData;
    
  /**
   * default accessor to instance
   * @param dialogConfig
   */
  public OfflineDialogDataHandle(IUserDialog dialogConfig)
  {
    this.dialogConfig = dialogConfig;
  }

  @Override
  public Object getData()
  {
    UIComponent viewRoot = getViewRoot();
    Object dataFormComponent = getDataFormComponent(viewRoot);
    if (dataFormComponent != null)
    {
      return dataFormComponent;
    }
    // Used when no state holder is stored in the view root yet.
    return getInitData(viewRoot);
  }

  @Override
  public void setData(Object data)
  {
    UIComponent viewRoot = getViewRoot();
    if (viewRoot == null)
    {
      // Without a view root, or before a holder is stored, the value is silently dropped.
      return;
    }
    StateHelper stateHelper = (StateHelper) viewRoot.getTransientStateHelper();
    Object stateholder = stateHelper.get(IVY_DIALOG_DATA_KEY);
    if (stateholder instanceof IvyDataStateHolder)
    {
      ((IvyDataStateHolder)stateholder).setData(data);
    }
  }
  
  private static UIComponent getViewRoot()
  {
    FacesContext facesContext = FacesContext.getCurrentInstance();
    UIComponent uiComponent = UIComponent.getCurrentComponent(facesContext);
    // Climbs to the topmost ancestor. The result is null when no component is currently being
    // processed.
    while (uiComponent!=null && uiComponent.getParent()!=null)
    {
      uiComponent=uiComponent.getParent();
    }
    return uiComponent;
  }
  
  
  private Object getInitData(UIComponent viewRoot)
  {
    // Created once per handle and reused on later calls, even while it is not yet stored in the
    // view root.
    if (this.initData == null)
    {
      this.initData = DialogDataHandle.createProcessData(dialogConfig);
    }
    // Stored only after the view root's initial state is marked. Until then, each call returns
    // initData without storing it.
    if (viewRoot!=null && viewRoot.initialStateMarked())
    {
    	setDataToComponent(viewRoot, this.initData);
    }
    return this.initData;
  }
  
  private static Object getDataFormComponent(UIComponent viewRoot)
  {
    if (viewRoot==null)
    {
      return null;
    }
    StateHelper stateHelper = (StateHelper) viewRoot.getTransientStateHelper();
    Object stateholder = stateHelper.get(IVY_DIALOG_DATA_KEY);
    if (stateholder instanceof IvyDataStateHolder)
    {
      return ((IvyDataStateHolder)stateholder).getData();
    }
    return null;

  }
  
  private static void setDataToComponent(UIComponent viewRoot, Object data)
  {
    StateHelper stateHelper = (StateHelper) viewRoot.getTransientStateHelper();
    // Replaces any existing holder with a fresh one that wraps the given data.
    stateHelper.put(IVY_DIALOG_DATA_KEY, new IvyDataStateHolder(data));
  }
  
  
}
