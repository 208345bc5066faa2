/*
 * Abstract base for node wrappers that carry one action info. That info is built once by the
 * subclass hook createActionInfo during construction. The same object is returned as the action
 * info, the action code provider and the out-action provider. updateElement and validate both
 * delegate to it, so subclasses that override them call super to keep the action handling.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.infoprovider.IActionCodeInfoProvider;
import ch.veltavan.ivy.datawrapper.infoprovider.IOutActionInfoProvider;
import ch.veltavan.ivy.datawrapper.internal.ActionInfo;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

public abstract class DataWrapperElementWithAction<T extends NodeElement> extends DataWrapperNode<T> implements IActionCodeInfoProvider, IOutActionInfoProvider {

	static final String TOOLTIP_CODE = "Code";
	static final String TOOLTIP_ERROR_CODE = "Error Code";
	static final String TOOLTIP_SIGNAL_CODE = "Signal Code";
	
	private final ActionInfo actionInfo;

	DataWrapperElementWithAction(ZObject _zObject, IIvyProject ivyProject) {
	  super(_zObject, ivyProject);
	  // The hook runs while the subclass is still being constructed, so subclass fields are not
	  // yet initialized and must not be used inside createActionInfo.
	  this.actionInfo = createActionInfo();
	}
	
    protected abstract ActionInfo createActionInfo();

    public IActionInfo getActionInfo() {
		return this.actionInfo;
	}
	
	@Override
	public void updateElement(IProcessConfigurator configurator) {
		// No call to super.updateElement is made here. The node-level update is limited to the
		// action info, and subclasses add their own steps after calling this.
		this.actionInfo.updateElement(configurator);
	}

    @Override
    public IActionInfo getActionCodeInfoProvider() {
        return this.actionInfo;
    }

    @Override
    public IActionInfo getOutActionInfoProvider() {
        return this.actionInfo;
    }
    
    @Override
    public void validate(IvyValidationEvent event, IvyValidationResult result){
        super.validate(event, result);
        actionInfo.validate(event, result);
    }
}
