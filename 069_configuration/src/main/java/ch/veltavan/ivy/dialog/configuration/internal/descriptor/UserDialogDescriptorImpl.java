/*
 * Holds the behaviour that the read-only and read-write descriptors share. It keeps the parsed
 * descriptor data and answers view technology and description from it. Method lists are not
 * stored; each call rebuilds them from the dialog's process, which InterfaceAdapter finds from the
 * owning descriptor. The owner passes itself as the changer and must also be an
 * IUserDialogDescriptor, because getMethods and getStartMethods cast it to one.
 */
package ch.veltavan.ivy.dialog.configuration.internal.descriptor;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialogDescriptor;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignatureBuilder;
import ch.veltavan.ivy.dialog.configuration.internal.descriptor.model.Property;
import ch.veltavan.ivy.dialog.configuration.internal.descriptor.model.RichDialogDescriptor;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogMethodStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignatureConverter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * User Dialog descriptor implementation,reusable between ReadOnly and ReadWrite descriptor
 */
class UserDialogDescriptorImpl extends UserDialogInterfacePart
{
  /**
   * Replaced as a whole through setData when the read-write descriptor loads new content.
   */
  private RichDialogDescriptor data;

  UserDialogDescriptorImpl(IDialogDescriptorChanger descriptor, RichDialogDescriptor data)
  {
    super(descriptor);
    this.setData(data);
  }

  public IUdMethodDesc getMethodBySignature(MethodSignature sig)
  {
    if (sig != null)
    {
      // Start methods and regular methods are merged into one set, and each is turned into a
      // MethodSignature for the comparison, so a match of either kind is found. A null signature,
      // or one with no match, yields null.
      Set<IUdMethodDesc> methods = new HashSet<>(getStartMethods());
      methods.addAll(getMethods());
      for (IUdMethodDesc method : methods)
      {
        MethodSignature methodSignature = new MethodSignatureBuilder(method).toMethodSignature();
        if (sig.equals(methodSignature))
        {
          return method;
        }
      }
    }
    return null;
  }
  
  public IUdMethodDesc getMethodBySignature(CallSignature sig)
  {
    if (sig == null)
    {
      return null;
    }
    // The call signature is converted to its legacy text form and parsed back, so both overloads
    // compare the same MethodSignature type.
    String simpleSingature = CallSignatureConverter.toLegacySignatureAspectStrict(sig);
    MethodSignature parsed = MethodSignatureBuilder.parse(simpleSingature).toMethodSignature();
    return getMethodBySignature(parsed);
  }

  public Set<IUdMethodDesc> getMethods()
  {
    IUserDialogDescriptor desc = (IUserDialogDescriptor)getDescriptorChanger();
    return getMethodsFromProcess(desc, HtmlDialogMethodStart.class);
  }

  public Set<IUdMethodDesc> getStartMethods()
  {
    IUserDialogDescriptor desc = (IUserDialogDescriptor)getDescriptorChanger();
    return getMethodsFromProcess(desc, HtmlDialogStart.class);
  }

  /**
   * Searches the dialog's process model deeply for start elements of the given type and wraps each
   * one in a ProcessStartMethod. A dialog without a process yields an empty immutable set. Because
   * the results are collected into a set, wrappers that compare equal merge into one.
   */
  private static <T extends DialogStart> Set<IUdMethodDesc> getMethodsFromProcess(IUserDialogDescriptor desc, Class<T> methodType)
  {
    IUserDialog userDialog = InterfaceAdapter.getDialog(desc);
    var processRdm = userDialog.getProcess();
    if (processRdm == null)
    {
      return Set.of();
    }
    List<T> starts = processRdm.getModel().search().type(methodType).findDeep();
    return starts.stream()
            .map(ProcessStartMethod::new)
            .collect(Collectors.toSet());
  }

  RichDialogDescriptor getData()
  {
    return data;
  }

  void setData(RichDialogDescriptor data)
  {
    this.data = data;
  }

  public String getViewTechnology()
  {
    return getProperty("viewTechnology");
  }

  /**
   * Searches the properties in order for an exact name match; the first match wins, and a missing
   * key yields null.
   */
  private String getProperty(String key)
  {
    for (Property prop : data.getProperties())
    {
      if (key.equals(prop.getName()))
      {
        return prop.getValue();
      }
    }
    return null;
  }

  public String getDescription()
  {
    return data.getDescription();
  }
}
