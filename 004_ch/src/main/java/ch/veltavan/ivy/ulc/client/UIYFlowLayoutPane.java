/*
 * Flow layout container with the Ivy container behavior added. Adding and removing children,
 * enabling targets, validity and enabling are handed to UIYContainerHelper, either after or
 * instead of the base behavior. The pane starts with a temporary container context.
 * createBasicObject replaces it with the UIYDefaultRichContainerContext passed as the first
 * argument, carrying the temporary state over.
 */
package ch.veltavan.ivy.ulc.client;

import com.solvozo.base.client.UIComponent;
import com.solvozo.base.client.UIFlowLayoutPane;
import com.solvozo.base.client.util.IEnablingSource;
import com.solvozo.base.client.util.IEnablingTarget;

public class UIYFlowLayoutPane extends UIFlowLayoutPane implements IEnablingSource, IYContainer {

	/**
	 * Collects state until createBasicObject supplies the real context; getContainerContext
	 * returns this temporary one until then.
	 */
	private IYContainerContext fRichContainerContext = new UIYTemporaryRichContainerContext();	

	@Override
	protected Object createBasicObject(Object[] arguments) {
		Object basicObject = super.createBasicObject(arguments);
		// This check runs only after the base object has been created. A non-null argument of
		// another type fails the cast below.
		if (arguments[0] == null) {
			throw new IllegalArgumentException("Parameter arguments[0] must not be null");
		}
		setRichContainerContext((UIYDefaultRichContainerContext) arguments[0]);
		return basicObject;
	}

	@Override
	protected void addComponent(UIComponent component, Object constraints, int index) {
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

	private void setRichContainerContext(UIYDefaultRichContainerContext richContainerContext) {
		this.fRichContainerContext = UIYContainerHelper.transferTemporaryRichContainerContextState(fRichContainerContext, richContainerContext);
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
