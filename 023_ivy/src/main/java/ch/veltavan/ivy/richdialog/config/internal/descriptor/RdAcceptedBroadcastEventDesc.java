/*
 * Wraps one AcceptedBroadcast model object as an interface part of a rich dialog descriptor. The
 * factory method returns a read-only wrapper when no descriptor changer is given and a writable
 * one otherwise. The setters check writability, write into the model object and then report the
 * change by passing this wrapper to setChanged. Parameter wrappers are created with the same
 * changer, so they are writable exactly when their owner is. Equality, hash code and ordering all
 * depend only on the event name.
 */
package ch.veltavan.ivy.richdialog.config.internal.descriptor;

import ch.veltavan.ivy.richdialog.config.iface.IRdAcceptedBroadcastEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodParameterDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignatureBuilder;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.AcceptedBroadcast;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.MethodParameter;

/**
 * Wrapper class for an accepted broadcast event descriptor.
 * 
 */
public class RdAcceptedBroadcastEventDesc extends RdInterfacePart implements IRdAcceptedBroadcastEventDesc
{
  /**
   * The wrapped model object; every setter writes straight into it.
   */
  private AcceptedBroadcast fData;

  /**
   * Create a read write instance.
   * @param descrChanger the descriptor changer
   * @param acceptedBroadcast the underlaying data
   * @return a read write instance or a read only instance if descrChanger is null
   */
  public static IRdAcceptedBroadcastEventDesc create(IRichDialogDescriptorChanger descrChanger, AcceptedBroadcast acceptedBroadcast)
  {
    return descrChanger == null ? 
            new RdAcceptedBroadcastEventDesc(acceptedBroadcast) :new RdAcceptedBroadcastEventDesc(descrChanger, acceptedBroadcast);
  }

  private RdAcceptedBroadcastEventDesc(AcceptedBroadcast acceptedBroadcast)
  {
    super(null);
    assert acceptedBroadcast != null : "Parameter acceptedBroadcast must not be null";
    fData = acceptedBroadcast;
  }

  private RdAcceptedBroadcastEventDesc(IRichDialogDescriptorChanger descChanger, AcceptedBroadcast acceptedBroadcast)
  {
    super(descChanger);
    assert descChanger != null : "Parameter descChanger must not be null for read/write instance";
    assert acceptedBroadcast != null : "Parameter acceptedBroadcast must not be null";
    fData = acceptedBroadcast;
  }

  @Override
  public String getDescription()
  {
    return fData.getDescription();
  }

  @Override
  public void setDescription(String description)
  {
    assertWritable();
    assert description != null : "Parameter description must not be null";
    fData.setDescription(description);
    setChanged(this);
  }

  @Override
  public String getName()
  {
    return fData.getName();
  }

  @Override
  public void setName(String name)
  {
    assertWritable();
    assert name != null : "Parameter name must not be null";
    fData.setName(name);
    setChanged(this);
  }

  @Override
  public IRdMethodParameterDesc getParameter()
  {
    // A new wrapper is built on each call around the stored attachment; no parameter gives null.
    MethodParameter parameter = fData.getAttachment();
    if (parameter == null)
    {
      return null;
    }
    return RdMethodParameterDesc.create(getDescriptorChanger(), parameter);
  }

  @Override
  public IRdMethodParameterDesc setParameter(IRdMethodParameterDesc parameterDesc)
  {
    // Removing the parameter clears the attachment and reports the change.
    if (parameterDesc == null)
    {
      fData.setAttachment(null);
      setChanged(this);
      return null;
    }

    // Copies the four fields into a new model object instead of storing the given descriptor, so
    // the returned wrapper belongs to this event.
    return setParameter(parameterDesc.getName(), parameterDesc.getType(), parameterDesc.getDescription(), parameterDesc.isNullPermitted());
  }

  @Override
  public IRdMethodParameterDesc setParameter(String name, String paramType, String paramDesc, boolean optional)
  {
    assertWritable();
    assert paramType != null : "Parameter attachType must not be null";
    // A null description is stored as "", so setParameter("x", "String", null, true) stores
    // description "" and null permitted true.
    paramDesc = paramDesc != null ? paramDesc : "";

    // Needs a descriptor changer for its object factory, so only writable instances can create the
    // attachment.
    MethodParameter attachment = getDescriptorChanger().getObjectFactory().createMethodParameter();
    attachment.setName(name);
    attachment.setParameterType(paramType);
    attachment.setDescription(paramDesc);
    // The optional flag is stored as null permitted.
    attachment.setNullPermitted(optional);
    fData.setAttachment(attachment);
    setChanged(this);
    return RdMethodParameterDesc.create(getDescriptorChanger(), attachment);
  }

  @Override
  public void removeParameter()
  {
    setParameter(null);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj instanceof RdAcceptedBroadcastEventDesc)
    {
      // Equality is only by exact, case-sensitive name; description and parameter are ignored.
      return getName().equals(((RdAcceptedBroadcastEventDesc)obj).getName());
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return fData.getName().hashCode();
  }

  @Override
  public String toString()
  {
    MethodSignatureBuilder b = new MethodSignatureBuilder(getName());
    if (getParameter() != null)
    {
      b.addInputParam(getParameter().getType());
    }
    String s = b.toMethodSignature().getSignatureSimple();
    // An empty parameter list "()" in the simple signature is shown as "(-)".
    return s.replace("()", "(-)");
  }

  @Override
  public String getDisplayString()
  {
    return toString();
  }

  AcceptedBroadcast getData()
  {
    return fData;
  }
  
  @Override
  public int compareTo(IRdAcceptedBroadcastEventDesc acceptedBroadcastEventDesc)
  {
    // Ordering ignores case, so "apply" sorts before "Beta".
    return String.CASE_INSENSITIVE_ORDER.compare(this.getName(), acceptedBroadcastEventDesc.getName());
  }  
}
