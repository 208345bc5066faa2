/*
 * Method info for dialog init starts. It resolves the mapped signature against the dialog's start
 * methods and validates that mapping. Lookup and the method list both come from the start methods,
 * while the mapped-method helpers are inherited.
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
 * ActionInfo to be used with init start data wrapper for rich dialogs and ulc dialogs.
 */
@SuppressWarnings("restriction")
public class RichDialogInitMethodInfo extends AbstractRichDialogMethodInfo<AbstractDataWrapperRichDialogMethodStart.DataWrapperRichDialogInitStart> 
{
  public RichDialogInitMethodInfo(AbstractDataWrapperRichDialogMethodStart.DataWrapperRichDialogInitStart dw, INameInfoExtended _nameInfo)
  {
    super(dw, _nameInfo);
  }

  @Override
  public IRdMethodDesc getMethod(MethodSignature signature)
  {
    // Resolves against start methods only, so ordinary interface methods never match here.
    return getDialog().getStartMethod(signature);
  }

  @Override
  public Set<IRdMethodDesc> getMethods()
  {
    return getDialog().getInterfaceDescriptor().getStartMethods();
  }

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result)
  {
    // An empty mapping gives a warning, and a signature missing from the interface gives an error.
    IRdMethodDesc mappedMethod = getMappedMethod();
    if (mappedMethod == null)
    {
      String methodSignature = getMappedMethodSignature();
      if (StringUtils.isEmpty(methodSignature))
      {
        result.addValidationWarning("No Start Method specified on User Dialog Start element");
      }
      else
      {
        result.addValidationError("Start Method ''{0}'' not defined in interface", new Object[]
        {
          methodSignature
        });
      }
    }
    // Added even when the mapping is valid, so the element is rechecked when the interface
    // descriptor changes.
    result.addDependency(getDialog().getInterfaceDescriptor());
  }
}
