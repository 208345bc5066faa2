/*
 * Collapsible pane built on UIYCollapsiblePane2 that joins container enabling and validation by
 * delegating every enabling, validation and target call to UIYContainerHelper. The first creation
 * argument must be a UIYDefaultRichContainerContext, which replaces the temporary context the pane
 * starts with.
 */
package ch.veltavan.ivy.ulc.client;

import com.solvozo.base.client.UIComponent;
import com.solvozo.base.client.util.IEnablingSource;
import com.solvozo.base.client.util.IEnablingTarget;

public class UIYCollapsiblePane extends UIYCollapsiblePane2 implements IEnablingSource, IYContainer {

    private IYContainerContext fRichContainerContext = new UIYTemporaryRichContainerContext();
    
    @Override
    protected Object createBasicObject(Object[] arguments) {
            Object basicObject = super.createBasicObject(arguments);
            // Runs after super.createBasicObject; a null first argument throws
            // IllegalArgumentException, one of another type a ClassCastException from the cast.
            if (arguments[0] == null) {
                    throw new IllegalArgumentException("Parameter arguments[0] must not be null");
            }
            setRichContainerContext((UIYDefaultRichContainerContext) arguments[0]);
            return basicObject;
    }
    
    protected void addComponent(UIComponent component, Object constraints, int index) {
       // Superclass first, then the helper, for add, remove and setEnabled alike.
       super.addComponent(component, constraints, index);
       UIYContainerHelper.addComponent(this, component, constraints, index);
    }

    protected void removeComponent(UIComponent component) {
       super.removeComponent(component);
       UIYContainerHelper.removeComponent(this, component);
    }
    
    public void addTarget(IEnablingTarget target) {
        UIYContainerHelper.addTarget(this, target);
    }

    public boolean isValid() {
        return  UIYContainerHelper.isValid(this);
    }

    public boolean isEnabling() {
        return UIYContainerHelper.isEnabling(this);
    }

    public void removeTarget(IEnablingTarget target) {
        UIYContainerHelper.removeTarget(this, target);
    }

    public void setRichContainerContext(UIYDefaultRichContainerContext richContainerContext) {
        this.fRichContainerContext = UIYContainerHelper.transferTemporaryRichContainerContextState(fRichContainerContext, richContainerContext);
    }

    public IYContainerContext getContainerContext() {
        return  fRichContainerContext;
    }

    public void setEnabled(boolean state) {
        super.setEnabled(state);
        UIYContainerHelper.setEnabled(this, state);
    }
}
