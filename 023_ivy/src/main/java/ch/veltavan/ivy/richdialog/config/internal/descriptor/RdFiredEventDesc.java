/*
 * Wraps one FiredEvent model object as an interface part of a rich dialog descriptor. The factory
 * method returns a read-only wrapper when no descriptor changer is given and a writable one
 * otherwise. The setters check writability, change the model object and then report the change by
 * passing this wrapper to setChanged. The broadcast scope is stored as an enum constant name,
 * where null means the event is not broadcast. Equality, hash code and ordering depend only on the
 * event name.
 */
package ch.veltavan.ivy.richdialog.config.internal.descriptor;

import ch.veltavan.ivy.richdialog.config.iface.IRdFiredEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodParameterDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignatureBuilder;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.FiredEvent;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.MethodParameter;

/**
 * Wrapper class for a fired event descriptor.
 * 
 */
public class RdFiredEventDesc extends RdInterfacePart implements IRdFiredEventDesc
{
  /**
   * The wrapped model object; every setter writes straight into it.
   */
  private FiredEvent fData;

  /**
   * Create a read write instance.
   * @return a read write instance or a read only instance if descrChanger is null
   */
  public static IRdFiredEventDesc create(IRichDialogDescriptorChanger descrChanger, FiredEvent firedEvent)
  {
    return descrChanger == null ? new RdFiredEventDesc(firedEvent) : new RdFiredEventDesc(descrChanger, firedEvent);
  }

  private RdFiredEventDesc(FiredEvent firedEvent)
  {
    super(null);
    assert firedEvent != null : "Parameter firedEvent must not be null";
    fData = firedEvent;
  }

  private RdFiredEventDesc(IRichDialogDescriptorChanger descrChanger, FiredEvent firedEvent)
  {
    super(descrChanger);
    assert descrChanger != null : "Parameter descrChanger must not be null for read/write instance";
    assert firedEvent != null : "Parameter firedEvent must not be null";
    fData = firedEvent;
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
    // An empty parameter list "()" becomes "(-)"; a set scope is appended after " @ ".
    StringBuffer buf = new StringBuffer(s.replace("()", "(-)"));

    BroadcastScope scope = getBroadcastScope();
    if (scope != null)
    {
      buf.append(" @ ");
      buf.append(scope.toString());
    }
    return buf.toString();
  }

  @Override
  public String getDisplayString()
  {
    return toString();
  }

  @Override
  public BroadcastScope getBroadcastScope()
  {
    if (fData.getScope() == null)
    {
      return null;
    }
    // The stored string is turned back into the enum with valueOf, which throws
    // IllegalArgumentException for an unknown name.
    return BroadcastScope.valueOf(fData.getScope());
  }

  @Override
  public boolean isBroadcast()
  {
    // An event counts as broadcast exactly when a scope string is stored.
    if (fData.getScope() != null)
    {
      return true;
    }
    return false;
  }

  @Override
  public void setBroadcastScope(BroadcastScope scope)
  {
    assertWritable();
    // Stores the constant's name, or null to make the event non-broadcast.
    fData.setScope(scope == null ? null : scope.name());
    setChanged(this);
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
    assert paramType != null : "Parameter type must not be null";
    // A null description is stored as "", so setParameter("x", "String", null, true) stores
    // description "" and null permitted true.
    paramDesc = paramDesc != null ? paramDesc : "";

    // Needs a descriptor changer for its object factory, so only writable instances can create the
    // attachment.
    MethodParameter parameter = getDescriptorChanger().getObjectFactory().createMethodParameter();
    parameter.setName(name);
    parameter.setParameterType(paramType);
    parameter.setDescription(paramDesc);
    // The optional flag is stored as null permitted.
    parameter.setNullPermitted(optional);
    fData.setAttachment(parameter);
    setChanged(this);
    return RdMethodParameterDesc.create(getDescriptorChanger(), parameter);
  }

  @Override
  public void removeParameter()
  {
    setParameter(null);
  }

  FiredEvent getData()
  {
    return fData;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj instanceof RdFiredEventDesc)
    {
      // Equality is only by exact, case-sensitive name; scope, description and parameter are
      // ignored.
      return getName().equals(((RdFiredEventDesc)obj).getName());
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return getName().hashCode();
  }

  @Override
  public int compareTo(IRdFiredEventDesc firedEventDesc)
  {
    // Ordering ignores case, so "apply" sorts before "Beta".
    return String.CASE_INSENSITIVE_ORDER.compare(this.getName(), firedEventDesc.getName());
  }

}
