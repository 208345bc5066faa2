/*
 * Toolbar widget that hands child bookkeeping, enabling targets, validity and enabled state to
 * UIYContainerHelper. It keeps its container context in one field. The context starts as a
 * temporary one and is replaced when the basic object is created, taking over any state gathered
 * so far.
 */
package ch.veltavan.ivy.ulc.client;

import com.solvozo.base.client.UIComponent;
import com.solvozo.base.client.UIToolBar;
import com.solvozo.base.client.util.IEnablingSource;
import com.solvozo.base.client.util.IEnablingTarget;

public class UIYToolBar extends UIToolBar implements IEnablingSource, IYContainer {

  private IYContainerContext fRichContainerContext = new UIYTemporaryRichContainerContext();

  @Override
  protected Object createBasicObject(Object[] arguments) {
    // arguments[0] must be a non-null UIYDefaultRichContainerContext. A null argument throws only
    // after the inherited basic object is built, and any other type fails the cast.
    Object basicObject = super.createBasicObject(arguments);

    if (arguments[0] == null) {
      throw new IllegalArgumentException("Parameter arguments[0] must not be null");
    }

    setRichContainerContext((UIYDefaultRichContainerContext) arguments[0]);

    return basicObject;
  }

  @Override
  protected void addComponent(UIComponent component, Object constraints, int index) {
    // Children go to the inherited toolbar first and are then registered with the helper; removal
    // follows the same order.
    super.addComponent(component, constraints, index);
    UIYContainerHelper.addComponent(this, component, constraints, index);
  }

  @Override
  protected void removeComponent(UIComponent component) {
    super.removeComponent(component);
    UIYContainerHelper.removeComponent(this, component);
  }

  @Override
  public void addTarget(IEnablingTarget target) {
    UIYContainerHelper.addTarget(this, target);
  }

  @Override
  public boolean isValid() {
    return UIYContainerHelper.isValid(this);
  }

  @Override
  public boolean isEnabling() {
    return UIYContainerHelper.isEnabling(this);
  }

  @Override
  public void removeTarget(IEnablingTarget target) {
    UIYContainerHelper.removeTarget(this, target);
  }

  public void setRichContainerContext(UIYDefaultRichContainerContext richContainerContext) {
    // Keeps whatever context the helper returns after it moves state from the current context into
    // the given one.
    fRichContainerContext = UIYContainerHelper.transferTemporaryRichContainerContextState(fRichContainerContext,
            richContainerContext);
  }

  @Override
  public IYContainerContext getContainerContext() {
    return fRichContainerContext;
  }

  @Override
  public void setEnabled(boolean state) {
    super.setEnabled(state);
    UIYContainerHelper.setEnabled(this, state);
  }

}
