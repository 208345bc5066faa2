/*
 * Grid bag layout pane that takes part in the container context and enabling scheme it shares with
 * the other container panes. Adding, removing and enabling run the inherited behavior first and
 * then notify UIYContainerHelper. The IEnablingSource queries and target registration are left
 * wholly to the helper.
 */
package ch.veltavan.ivy.ulc.client;

import com.solvozo.base.client.UIComponent;
import com.solvozo.base.client.UIGridBagLayoutPane;
import com.solvozo.base.client.util.IEnablingSource;
import com.solvozo.base.client.util.IEnablingTarget;

public class UIYBoxPane extends UIGridBagLayoutPane implements IEnablingSource, IYContainer
{

  /**
   * Stands in until createBasicObject supplies a context; setRichContainerContext then stores
   * whatever the helper returns for the old and the new context.
   */
  private IYContainerContext fRichContainerContext = new UIYTemporaryRichContainerContext();

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    Object basicObject = super.createBasicObject(arguments);
    // arguments[0] must be a non-null UIYDefaultRichContainerContext. Null raises
    // IllegalArgumentException after the superclass has already built the Swing object, and
    // another type raises ClassCastException.
    if (arguments[0] == null)
    {
      throw new IllegalArgumentException("Parameter arguments[0] must not be null");
    }
    setRichContainerContext((UIYDefaultRichContainerContext)arguments[0]);
    return basicObject;
  }
  
  @Override
  protected void addComponent(UIComponent component, Object constraints, int index)
  {
    super.addComponent(component, constraints, index);
    UIYContainerHelper.addComponent(this, component, constraints, index);
  }
  
  @Override
  protected void removeComponent(UIComponent component)
  {
    super.removeComponent(component);
    UIYContainerHelper.removeComponent(this, component);
  }

  public void addTarget(IEnablingTarget target)
  {
    UIYContainerHelper.addTarget(this, target);
  }
  
  public boolean isValid()
  {
    return UIYContainerHelper.isValid(this);
  }

  public boolean isEnabling()
  {
    return UIYContainerHelper.isEnabling(this);
  }

  public void removeTarget(IEnablingTarget target)
  {
    UIYContainerHelper.removeTarget(this, target);
  }

  /**
   * Public here, unlike in the border and box layout panes, so it can also be called after
   * creation.
   */
  public void setRichContainerContext(UIYDefaultRichContainerContext richContainerContext)
  {
    fRichContainerContext = UIYContainerHelper.transferTemporaryRichContainerContextState(fRichContainerContext, richContainerContext);
  }

  public IYContainerContext getContainerContext()
  {
    return fRichContainerContext;
  }
  
  @Override
  public void setEnabled(boolean state)
  {
    super.setEnabled(state);
    UIYContainerHelper.setEnabled(this, state);
  }
}
