/*
 * Wraps a call-and-wait intermediate event node so that its settings can be read, written back to
 * the element and validated. The programmable element info (the external class and its exception
 * handlers) lives in piInfo. The intermediate event info and the action info come from the
 * superclass hook createActionInfo. updateElement refreshes the actions through the superclass and
 * then rewrites the out link. After a paste, three exception references are remapped to the pasted
 * fields: the general handler, the timeout handler and the expiry process start.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.internal.ActionInfo;
import ch.veltavan.ivy.datawrapper.internal.CallAndWaitIntermediateEventInfo;
import ch.veltavan.ivy.datawrapper.internal.PiInfo;
import ch.veltavan.ivy.datawrapper.validation.BeanConfigurationValidator;
import ch.veltavan.ivy.datawrapper.validation.CallAndWaitBeanConfigurationValidator;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.event.intermediate.CallAndWaitEvent;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import java.util.Collection;
import java.util.Map;
import java.util.Properties;

public class DataWrapperCallAndWait extends DataWrapperElementWithAction<CallAndWaitEvent> implements IDataWrapperWithProgrammableElement {

    /**
     * Anonymous PiInfo whose class validator is the call-and-wait variant, built for this
     * wrapper's project, so the external class is checked against the call-and-wait rules.
     */
    private IPiInfo piInfo = new PiInfo(this) {

      @Override
      public BeanConfigurationValidator getClassValidator() {
        return CallAndWaitBeanConfigurationValidator.create(getIvyProject());
      }

    };

    public static final String INTERMEDIATE_EVENT_CLASS_NAME = "$IntermediateEvent";

    public DataWrapperCallAndWait(ZObject _zObject, IIvyProject ivyProject) {
        super(_zObject, ivyProject);
    }

    @Override
    protected ActionInfo createActionInfo() {
          // The superclass constructor calls this hook before the piInfo field initializer has
          // run, so the hook must not use piInfo.
          return new ActionInfoIntermediateEvent(this, getIntermediateEventInfo());
    }

    public IPiInfo getPiInfo() {
        return piInfo;
    }

    /**
     * A new CallAndWaitIntermediateEventInfo is created on every call rather than cached in a
     * field.
     */
    public IIntermediateEventInfo getIntermediateEventInfo() {
        return new CallAndWaitIntermediateEventInfo(this);
    }

    @Override
    public void updateElement(IProcessConfigurator configurator) {
        super.updateElement(configurator);

        // update outlink
        this.getIntermediateEventInfo().setOutLink( this.getIntermediateEventInfo().getOutLink(), true );
    }


    @Override
    protected void updateElementPasted(IProcessConfigurator configurator, CopiedFields oldToNewPastedFields) {
        super.updateElementPasted(configurator, oldToNewPastedFields);
        // Only the new side of the old-to-new mapping is used; each stored exception reference is
        // resolved against these pasted fields.
        Collection<ZField> pastedFields = oldToNewPastedFields.getNew();

        String exceptionForPastedElement = DataWrapperUtils.getExceptionForPastedElement(this.getZObject(),
                this.getPiInfo().getExceptionHandler(),
                pastedFields);
        this.getPiInfo().setExceptionHandler(exceptionForPastedElement);

        exceptionForPastedElement = DataWrapperUtils.getExceptionForPastedElement(this.getZObject(),
                this.getPiInfo().getTimeoutExceptionHandler(),
                pastedFields);
        this.getPiInfo().setTimeoutExceptionHandler(exceptionForPastedElement);

        // The expiry exception process start is stored in the expiry properties under the enum
        // constant's name. The changed properties are passed back through setExpiryProperties so
        // that the update reaches the element.
        String timeoutExceptionProcessStartProperty = IIntermediateEventInfo.PropertyKey.EXCEPTION_PROCESS_START.name();
        Properties timeoutProperties = this.getIntermediateEventInfo().getExpiryProperties();
        String elementException = timeoutProperties.getProperty(timeoutExceptionProcessStartProperty);
        exceptionForPastedElement = DataWrapperUtils.getExceptionForPastedElement(this.getZObject(),
                elementException, pastedFields);
        timeoutProperties.setProperty(timeoutExceptionProcessStartProperty, exceptionForPastedElement);
        this.getIntermediateEventInfo().setExpiryProperties(timeoutProperties);
    }

    @Override
    public void getCompleteInfo (Map<String, String> infoMap) {
        infoMap.put ("External Class", this.getPiInfo ().getExternalProgramClassName ());
        infoMap.put ("Time to wait", getPiInfo ().getConfiguration ());
    };

    /**
     * @see ch.veltavan.ivy.datawrapper.IDataWrapperWithProgrammableElement#getProgrammableElementInfo()
     */
    @Override
    public IProgrammableElementInfo getProgrammableElementInfo() {
        return getPiInfo();
    }
    
    @Override
    public void validate(IvyValidationEvent event, IvyValidationResult result){
      super.validate(event, result);  
      getProgrammableElementInfo().validate(event, result);
    }
}
