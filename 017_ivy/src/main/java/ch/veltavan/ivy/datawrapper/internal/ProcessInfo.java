/*
 * Manages the data class type of a process element. The type name is kept in the B_TYPE aspect and
 * resolved to an IIvyClass, falling back to the default type. Validation flags a custom name whose
 * resolution still yields the default type. When a node that sits directly under the root object
 * is retyped, the name is also written to its process class prototype.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.ProcessKind;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperProcess;
import ch.veltavan.ivy.datawrapper.IProcessInfo;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.TypeDesc;

import org.apache.commons.lang.StringUtils;

/**
 * Process specific information of a data wrapper.
 */
public class ProcessInfo extends NodeInfo<DataWrapperProcess> implements IProcessInfo{

  public ProcessInfo(DataWrapperProcess dw) {
    super(dw) ;
  }

  @Override
  public IIvyClass<?> getType() {
    // When no type description is found, the default type is returned directly; otherwise the
    // default type is passed to getIvyClass together with the script class repository.
    TypeDesc type = DatawrapperHelper.getComponentType(getZObject(), getZFacade(), null);
    IIvyClass<?> defaultType = getDefaultType();
    return type==null ? defaultType : type.getIvyClass(getIvyScriptClassRepository(), defaultType);
  }

  @Override
  public boolean hasCustomTypeDefined() {
    String typeName = getTypeString();
    // A blank name means no custom type. Any other name counts as custom only when it differs from
    // the default type name, so storing the default type's own name is not custom.
    if (StringUtils.isBlank(typeName)) {
      return false;
    }
    String defaultTypeName = getDefaultTypeName();
    return !defaultTypeName.equals(typeName);
  }

  private String getTypeString() {
    return getText(Aspects.B_TYPE, "");
  }

  @Override
  public void setType(String ownTypeName) {
    assert ownTypeName != null : "Parameter ownTypeName must not be null"; //$NON-NLS-1$
    // An unchanged name returns early, so neither the aspect nor the prototype is rewritten.
    if (StringUtils.equals(getTypeString(), ownTypeName)) {
      return;
    }
    setText(Aspects.B_TYPE, ownTypeName);
    // The prototype is updated only when the node's class is a process class and the node's
    // supernode is the root object.
    if (getZObject().getZClass().isProcessZClass() && (getZObject().getSupernodeOrNull() == getZFacade().rootObject())) {
      // also store the type on the prototype of the process class
      DatawrapperHelper.setText(getZObject().getZClass().getPrototype(), Aspects.B_TYPE, ownTypeName, getZFacade());
    }
  }

  @Override
  public void setType(IIvyClass<?> ownType) {
    // A null type is stored as an empty name, which hasCustomTypeDefined treats as no custom type.
    String ownTypeName = ownType == null ? "" : ownType.getName();
    setType(ownTypeName);
  }

  @Override
  public ProcessKind getKind() {
    return ProcessKind.of(getZObject().getProcessKind());
  }

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result) {
    super.validate(event, result);
    validateDataClassType(result);
 }

  private void validateDataClassType(IvyValidationResult result) {
    IIvyClass<?> type = getType();
    IIvyClass<?> defaultType = getDefaultType();
    // getType yields the default type when resolution finds nothing, so a custom name that
    // resolves to the default type object (compared by identity) is reported as a missing data
    // class under its stored name.
    if (hasCustomTypeDefined() && type == defaultType) {
      result.addValidationError("The process data class ''{0}'' is missing.", getTypeString(), defaultType);
    }
  }

  @Override
  public boolean representsAspect(String aspect) {
    // Returns false for every aspect.
    return false;
  }
}
