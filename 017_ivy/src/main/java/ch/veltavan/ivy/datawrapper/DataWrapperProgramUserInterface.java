/*
 * Wraps a deprecated program user interface node. A ProgramUserInterfaceInfo holds the external
 * program class, and a plain ActionInfo holds the action table. Because the class extends
 * DataWrapperNode directly, it builds its own action info and drives it itself. updateElement sets
 * the element's own type, inscribes the outgoing arcs and then updates the actions. Validation
 * runs the node checks and then those of the programmable element info.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.internal.ActionInfo;
import ch.veltavan.ivy.datawrapper.internal.DatawrapperHelper;
import ch.veltavan.ivy.datawrapper.internal.ProgramUserInterfaceInfo;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import java.util.Map;

@Deprecated
public class DataWrapperProgramUserInterface extends DataWrapperNode<NodeElement> implements IDataWrapperWithProgrammableElement {

    private IProgramUserInterfaceInfo programUserInterfaceInfo;
    private ActionInfo actionInfo;

    public DataWrapperProgramUserInterface(ZObject _zObject, IIvyProject ivyProject) {
        super(_zObject, ivyProject);
        this.programUserInterfaceInfo = new ProgramUserInterfaceInfo(this);
        // Built directly rather than through createActionInfo, since that hook belongs to
        // DataWrapperElementWithAction.
        this.actionInfo = new ActionInfo(this);
    }

    public IProgramUserInterfaceInfo getProgramUserInterfaceInfo() {
        return this.programUserInterfaceInfo;
    }

    @Override
    public void updateElement(IProcessConfigurator configurator) {
        // Type and outgoing arcs are handled here explicitly. They come before the action update
        // because this class has no action-handling superclass to do it.
        DatawrapperHelper.setOwnType(this.getZObject(), this.getZFacade(), this.getDefaultTypeName());
        DatawrapperHelper.inscribeOutArcs(this.getZObject(), this.getZFacade());
        
        // update Actions
        this.actionInfo.updateElement(configurator);
    }

    /**
     * Returns the same object as getActionInfo, exposed through the table interface.
     */
    public IActionTableInfo getActionTableInfo() {
        return this.actionInfo;
    }
    
    public IActionInfo getActionInfo() {
        return this.actionInfo;
    }

    @Override
    public void getCompleteInfo(Map<String, String> infoMap) {
        infoMap.put("External Class", this.getProgramUserInterfaceInfo ().getExternalProgramClassName ());
    };

    /**
     * @see ch.veltavan.ivy.datawrapper.IDataWrapperWithProgrammableElement#getProgrammableElementInfo()
     */
    @Override
    public IProgrammableElementInfo getProgrammableElementInfo() {
        // The programmable element is the user interface info, so the validate method below checks
        // the external program class through it.
        return this.getProgramUserInterfaceInfo();
    }
    
    @Override
    public void validate(IvyValidationEvent event, IvyValidationResult result){
      super.validate(event, result);  
      getProgrammableElementInfo().validate(event, result);
    }
}
