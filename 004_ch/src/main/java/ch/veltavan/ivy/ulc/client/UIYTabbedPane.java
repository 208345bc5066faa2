/*
 * Tabbed pane that takes part in the enabling and validation scheme of its container context.
 * Adding or removing children, enabling targets, validity, the enabling state and enabled changes
 * are all handed to UIYContainerHelper, either after the inherited handling or in place of it. The
 * context starts as a UIYTemporaryRichContainerContext. It is replaced once the client object is
 * created from the UIYDefaultRichContainerContext passed as the first argument.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ulc.vwidget.client.UIVTabbedPane;
import ch.veltavan.util.annotation.FeaturePatch;

import com.solvozo.base.client.UIComponent;
import com.solvozo.base.client.util.IEnablingSource;
import com.solvozo.base.client.util.IEnablingTarget;

/**
 * The rich tabbed pane.
 * 
 */
public class UIYTabbedPane extends UIVTabbedPane implements IEnablingSource, IYContainer {
  /**
   * Holds the temporary context until createBasicObject supplies the real one, so
   * getContainerContext has a value to return before that.
   */
  private IYContainerContext fRichContainerContext = new UIYTemporaryRichContainerContext();

  @FeaturePatch(description = "Synthetica does not keep explicitly set background colors on embedded panels, but this is needed sometimes (e.g. for title panels)")
  @Override
  protected Object createBasicObject(Object[] arguments) {
    // The inherited object is built before the argument is checked. A null first argument then
    // fails with IllegalArgumentException, and a context of any other type fails the cast with
    // ClassCastException.
    Object component = super.createBasicObject(arguments);
    if (arguments[0] == null) {
      throw new IllegalArgumentException("Parameter arguments[0] must not be null");
    }
    setRichContainerContext((UIYDefaultRichContainerContext) arguments[0]);
    return component;
  }

  @Override
  protected void addComponent(UIComponent component, Object constraints, int index) {
    super.addComponent(component, constraints, index);
    // The helper is called only after the superclass has added the child, with the same
    // constraints and index.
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

  /**
   * The helper receives both the current and the new context, and its result becomes the field's
   * new value.
   */
  public void setRichContainerContext(UIYDefaultRichContainerContext richContainerContext) {
    fRichContainerContext = UIYContainerHelper.transferTemporaryRichContainerContextState(
        fRichContainerContext, richContainerContext);
  }

  @Override
  public IYContainerContext getContainerContext() {
    return fRichContainerContext;
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // The inherited enabling runs first, then the helper gets the same flag.
    UIYContainerHelper.setEnabled(this, enabled);
  }

}
