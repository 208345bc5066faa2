/*
 * Holds a case configuration for a case-modifying element in memory and writes it out on request.
 * Setters replace the held CaseConfig with the config returned by its own setters. updateElement
 * serializes it into the case data aspect, and writeCaseProperties pushes it back to the element.
 * Custom fields are delegated to a CustomFieldsInfo that reads and writes them through this
 * object. Input variables are either one per incoming object or the inherited set.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.ICaseDataInfo;
import ch.veltavan.ivy.datawrapper.ICustomFieldsInfo;
import ch.veltavan.ivy.datawrapper.IParameterVariablesProvider;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.acl.ZTextPortWriter;
import ch.veltavan.ivy.process.acl.value.CaseConfigConverter;
import ch.veltavan.ivy.process.model.element.CaseModifier;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.task.CustomFields;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.List;

public class CaseDataInfo extends ActionBaseInfo implements ICaseDataInfo, ICustomFieldsInfo.ICustomFieldsParentInfo2 {

    /**
     * Target of writeCaseProperties. The config is copied from it once, at construction.
     */
    private CaseModifier element;
    private CaseConfig config;
    private ICustomFieldsInfo fCustomFieldsInfo;
    /**
     * Set only by the first constructor; the provider-based constructor leaves it false.
     */
    private boolean canHaveMultipleInputs;

    public CaseDataInfo(DataWrapperNode<?> dw, CaseModifier element, boolean canHaveMultipleInputs) {
        super(dw);
        this.element = element;
        this.config = element.getCaseConfig();
        this.canHaveMultipleInputs = canHaveMultipleInputs;
        fCustomFieldsInfo = new CustomFieldsInfo(dw, this, canHaveMultipleInputs);
    }

    public CaseDataInfo(DataWrapperNode<?> dw, CaseModifier element,
            IParameterVariablesProvider inputParameterProvider) {
        super(dw, inputParameterProvider);
        this.element = element;
        this.config = element.getCaseConfig();
        fCustomFieldsInfo = new CustomFieldsInfo(dw, this, false);
    }

    @Override
    public CaseConfig getCaseConfig() {
        return config;
    }

    @Override
    public void setCaseConfig(CaseConfig newConfig) {
        this.config = newConfig;
    }

    @Override
    public void updateElement(IProcessConfigurator configurator) {
        // Forces attach-to-business-case on and stores the returned config before serializing, so
        // every update writes it enabled.
        setCaseConfig(config.setAttachToBusinessCase(true));
        String serializeConfig = CaseConfigConverter.toAspect(config);
        new ZTextPortWriter(getZFacade(), getZObject().getField()).setAspect(Aspects.CASE_DATA, serializeConfig);
    }

    @Override
    public boolean updateOutDecl() {
        // This element has no output declaration, so it always reports no change.
        return false;
    }

    @Override
    public void writeCaseProperties() {
        element.setCaseConfig(config);
    }

    @Override
    public ICustomFieldsInfo getCustomFieldsInfo() {
        return fCustomFieldsInfo;
    }

    @Override
    public CustomFields getCustomFields() {
        return config.getCustomFields();
    }

    @Override
    public void setCustomFields(CustomFields fields) {
        this.config = config.setCustomFields(fields);
    }

    @Override
    protected void addInVariables(List<Variable> variables) {
        if (canHaveMultipleInputs) {
            // One variable per incoming object name, all typed with the element's own type.
            for (String name : DatawrapperHelper.getInObjectNames(getZObject(), getZFacade())) {
                variables.add(new Variable(name, getType()));
            }
        } else {
            super.addInVariables(variables);
        }
    }

    @Override
    public boolean representsAspect(String aspect) {
        // Claims only the case data aspect; none of the inherited aspects are claimed.
        return Aspects.CASE_DATA.equals(aspect);
    }
}
