/*
 * Adapts a dialog start element to the method-descriptor interface, keeping its call signature,
 * its description and whether it is an HTML dialog start. Calls are delegated to descriptors built
 * lazily from that signature by a factory. Reads use the write copy once one exists, and otherwise
 * a cached read copy. Every mutating call creates the write copy if needed and then keeps using
 * it.
 */
package ch.veltavan.ivy.dialog.configuration.internal.descriptor;

import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodParameterDesc;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;
import ch.veltavan.ivy.dialog.configuration.iface.UdInterfacePartFactory;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.scripting.type.TypeConverter;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

class ProcessStartMethod implements IUdMethodDesc
{
  /**
   * Captured once in the constructor and never updated by edits; equality, hashing and both lazily
   * built descriptors derive from it.
   */
  private final CallSignature signature;
  /**
   * True only for HTML dialog starts; it is passed to the factory and takes part in equality.
   */
  private final boolean isStart;
  /**
   * Built on the first read while no write copy exists, and ignored once write is set.
   */
  private IUdMethodDesc read;
  /**
   * Built on the first mutating call and then kept for every later call, read or write.
   */
  private IUdMethodDesc write;
  private final String description;

  ProcessStartMethod(DialogStart start)
  {
    isStart = start instanceof HtmlDialogStart;
    this.description = start.getDescription();
    this.signature = start.getSignature();
  }
  
  private IUdMethodDesc getRead()
  {
    // Once edited, the write copy holds the current state, so reads must see it instead of the
    // read copy.
    if (write != null)
    {
      return write;
    }
    if (read == null)
    {
      read = create(signature, isStart);
    }
    return read;
  }
  
  private IUdMethodDesc getWrite()
  {
    if (write == null)
    {
      // Built from the stored signature, independently of any read copy made earlier.
      write = create(signature, isStart);
    }
    return write;
  }
  
  private static IUdMethodDesc create(CallSignature signature, boolean isStart)
  {
    // The factory returns an unlinked descriptor, which is filled with the signature name, then
    // the inputs in signature order, then the outputs.
    var legacy = UdInterfacePartFactory.createUnlinkedRdMethodDesc(isStart);
    legacy.setName(signature.getName());
    for (var var : signature.getInputParameters())
    {
      // Input types go through TypeConverter.simplify on the type name, and Integer.MAX_VALUE asks
      // for each input to be placed last.
      legacy.addInputParameter(var.getName(), TypeConverter.simplify(var.getType().getName()), var.getInfo().getDescription(), Integer.MAX_VALUE);
    }
    signature.getOutputParameters().forEach(out -> {      
      // Unlike inputs, outputs keep their raw type, and each one is requested at position 0.
      legacy.addOutputParameter(out.getName(), out.getType().getRawType(), out.getInfo().getDescription(), 0);
    });
    return legacy;
  }
  
  @Override
  public String getName()
  {
    return getRead().getName();
  }

  @Override
  public void setName(String name)
  {
    getWrite().setName(name);
  }

  @Override
  public String getDisplayString()
  {
    return getRead().getDisplayString();
  }

  @Override
  public int compareTo(IUdMethodDesc o)
  {
    return getRead().compareTo(o);
  }

  @Override
  public boolean equals(Object other)
  {
    if (other == this)
    {
      return true;
    }
    if ((other == null) || (getClass() != other.getClass()))
    {
      return false;
    }
    ProcessStartMethod method = (ProcessStartMethod) other;
    // Only the start flag and the captured signature count here, so an instance edited through its
    // write copy still equals an unedited one.
    return new EqualsBuilder().
      append(isStart, method.isStart).
      append(signature, method.signature).
      isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().
      append(isStart).
      append(signature).
      toHashCode();
  }

  @Override
  public boolean isStartMethod()
  {
    return getRead().isStartMethod();
  }

  @Override
  public List<IUdMethodParameterDesc> getInputParameterDescriptions()
  {
    return getRead().getInputParameterDescriptions();
  }

  @Override
  public IUdMethodParameterDesc getInputParameterDescriptor(String paramName)
  {
    return getRead().getInputParameterDescriptor(paramName);
  }

  @Override
  public IUdMethodParameterDesc addInputParameter(String paramName, String paramType, String paramDesc, int pos)
  {
    return getWrite().addInputParameter(paramName, paramType, paramDesc, pos);
  }

  @Override
  public IUdMethodParameterDesc addInputParameter(IUdMethodParameterDesc desc)
  {
    return getWrite().addInputParameter(desc);
  }

  @Override
  public void moveInputParameter(IUdMethodParameterDesc param, int pos)
  {
    getWrite().moveInputParameter(param, pos);
  }

  @Override
  public boolean removeInputParameter(IUdMethodParameterDesc paramDesc)
  {
    return getWrite().removeInputParameter(paramDesc);
  }

  @Override
  public List<IUdMethodParameterDesc> getOutputParameterDescriptions()
  {
    return getRead().getOutputParameterDescriptions();
  }

  @Override
  public IUdMethodParameterDesc getOutputParameterDescriptor(String paramName)
  {
    return getRead().getOutputParameterDescriptor(paramName);
  }

  @Override
  public IUdMethodParameterDesc addOutputParameter(String paramName, String paramType, String paramDesc, int pos)
  {
    return getWrite().addOutputParameter(paramName, paramType, paramDesc, pos);
  }

  @Override
  public IUdMethodParameterDesc addOutputParameter(IUdMethodParameterDesc desc)
  {
    return getWrite().addOutputParameter(desc);
  }

  @Override
  public boolean removeOutputParameter(IUdMethodParameterDesc paramDesc)
  {
    return getWrite().removeOutputParameter(paramDesc);
  }

  @Override
  public void moveOutputParameter(IUdMethodParameterDesc param, int pos)
  {
    getWrite().moveOutputParameter(param, pos);
  }

  @Override
  public MethodSignature getMethodSignature()
  {
    return getRead().getMethodSignature();
  }

  @Override
  public CallSignature getCallSignature()
  {
    // With no edits yet, the captured signature is returned as is, because calling getWrite here
    // would create the write copy and send every later read to it.
    if (write == null)
    {
      return signature;
    }
    return getWrite().getCallSignature();
  }

  @Override
  public void setInputParameterDescriptions(List<IUdMethodParameterDesc> params)
  {
    getWrite().setInputParameterDescriptions(params);
  }

  @Override
  public void setOutputParameterDescriptions(List<IUdMethodParameterDesc> params)
  {
    getWrite().setOutputParameterDescriptions(params);
  }

  @Override
  public String getDescription()
  {
    return this.description;
  }
  
  @Override
  public String toString()
  {
    // Goes through getCallSignature, so it reflects edits once a write copy exists.
    return getCallSignature().toSimpleNameSignature();
  }
}
