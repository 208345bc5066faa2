/*
 * Method info for dialog method starts. It resolves the mapped signature against the dialog's
 * ordinary interface methods and validates the mapping. This mirrors the init start variant but
 * uses getMethod and getMethods instead of the start-method lookups.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.datawrapper.AbstractDataWrapperRichDialogMethodStart;
import ch.veltavan.ivy.datawrapper.INameInfoExtended;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the ActionInfo interface to be used by ActionInfo aware actions.
 */
@SuppressWarnings("restriction")
public class RichDialogMethodInfo extends AbstractRichDialogMethodInfo<AbstractDataWrapperRichDialogMethodStart.DataWrapperRichDialogMethodStart> 
{
  public RichDialogMethodInfo(AbstractDataWrapperRichDialogMethodStart.DataWrapperRichDialogMethodStart dataWrapper, INameInfoExtended _nameInfo)
  {
    super(dataWrapper, _nameInfo);
  }

  @Override
  public IRdMethodDesc getMethod(MethodSignature signature)
  {
    // Looks up regular methods, so start methods are not offered or matched here.
    return getDialog().getMethod(signature);
  }
  
  @Override
  public Set<IRdMethodDesc> getMethods()
  {
    return getDialog().getInterfaceDescriptor().getMethods();
  }
  
  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result)
  {
    // A missing mapping is a warning when no signature is stored, and an error when the stored one
    // is not declared.
    IRdMethodDesc mappedMethod = getMappedMethod();
    if (mappedMethod == null)
    {
      String methodSignature = getMappedMethodSignature();
      if (StringUtils.isEmpty(methodSignature))
      {
        result.addValidationWarning("No Method specified on User Dialog Method Start element");
      }
      else
      {
        result.addValidationError("Method ''{0}'' not defined in interface", new Object[]
        {
          methodSignature
        });
      }
    }
    // The dependency is recorded in every case, so editing the interface revalidates this element.
    result.addDependency(getDialog().getInterfaceDescriptor());
  }
}
