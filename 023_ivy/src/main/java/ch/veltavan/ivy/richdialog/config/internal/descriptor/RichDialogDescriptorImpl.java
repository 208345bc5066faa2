/*
 * Wraps a RichDialogDescriptor data object and hands out its interface methods, start methods,
 * fired events, accepted broadcasts and properties as new descriptor objects. Each descriptor is
 * created through the shared descriptor changer. Setting the data always runs a deduplication pass
 * first, so every later lookup works on lists where no entry equals an earlier one. Lookups scan
 * the lists linearly and return the first match. The plain setters further down write straight to
 * the data object without calling assertWritable or setChanged.
 */
package ch.veltavan.ivy.richdialog.config.internal.descriptor;

import ch.veltavan.ivy.richdialog.config.RichDialogConstants;
import ch.veltavan.ivy.richdialog.config.iface.IRdAcceptedBroadcastEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdFiredEventDesc;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignatureBuilder;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.AcceptedBroadcast;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.FiredEvent;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.InterfaceMethod;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.Property;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.RichDialogDescriptor;
import ch.veltavan.util.PropertyValue;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/** Internal implementation for the descriptor of a rich dialog. */
class RichDialogDescriptorImpl extends RdInterfacePart
{
  /** Actual data object that holds the descriptor information. */
  private RichDialogDescriptor data;

  /**
   * Constructor with a descriptor and its data.
   * @param _descriptor Descriptor to access and to change the descriptor (shared by all interface parts), must
   *        not be null.
   * @param _data Data object with the descriptor data, must not be null.
   */
  RichDialogDescriptorImpl(IRichDialogDescriptorChanger _descriptor, RichDialogDescriptor _data)
  {
    super(_descriptor);
    assert (_descriptor != null) : "Parameter _descriptor must not be null";
    // Goes through setData rather than assigning the field, so that duplicates are removed already
    // at construction.
    setData(_data);
  }

  public boolean isBinary() 
  {
    // A missing property gives null and so false. Boolean.parseBoolean accepts only "true" in any
    // letter case, so "TRUE" gives true and "yes" gives false.
    String boolValue = getProperty("binary");
    return (boolValue==null) ? false : Boolean.parseBoolean(boolValue);
  }

  public Set<IRdAcceptedBroadcastEventDesc> getAcceptedBroadcastEvents()
  {
    // The LinkedHashSet keeps the order of the data list. An entry that equals an earlier one
    // under the descriptor's equals is dropped from the result.
    Set<IRdAcceptedBroadcastEventDesc> broadcasts = new LinkedHashSet<>();
    for (AcceptedBroadcast broadcast : data.getAcceptedBroadcasts())
    {
      broadcasts.add(RdAcceptedBroadcastEventDesc.create(this.getDescriptorChanger(), broadcast));
    }
    return broadcasts;
  }

  public IRdAcceptedBroadcastEventDesc getAcceptedBroadcastEvent(String _name)
  {
    assert (_name != null) : "Parameter name must not be null";
    for (AcceptedBroadcast broadcast : data.getAcceptedBroadcasts())
    {
      // Broadcast names match ignoring case, while fired event names below must match exactly.
      if (_name.equalsIgnoreCase(broadcast.getName()))
      {
        return RdAcceptedBroadcastEventDesc.create(this.getDescriptorChanger(), broadcast);
      }
    }
    return null;
  }

  public IRdFiredEventDesc getFiredEvent(String _name)
  {
    assert (_name != null) : "Parameter name must not be null";
    for (FiredEvent event : data.getFiredEvents())
    {
      if (_name.equals(event.getName()))
      {
        return RdFiredEventDesc.create(this.getDescriptorChanger(), event);
      }
    }
    return null;
  }

  public Set<IRdFiredEventDesc> getFiredEvents()
  {
    Set<IRdFiredEventDesc> events = new LinkedHashSet<>();
    for (FiredEvent event : data.getFiredEvents())
    {
      events.add(RdFiredEventDesc.create(this.getDescriptorChanger(), event));
    }
    return events;
  }

  public IRdMethodDesc getMethodBySignature(MethodSignature _signature)
  {
    if (_signature != null)
    {
      // getStartMethods returns a new set, so addAll does not touch the data lists. Start methods
      // are inserted first and are iterated first, so a start method wins over an interface method
      // with the same signature.
      Set<IRdMethodDesc> methods = getStartMethods();
      methods.addAll(getMethods());
      for (IRdMethodDesc method : methods)
      {
        MethodSignature otherSignature = new MethodSignatureBuilder(method).toMethodSignature();
        if (_signature.equals(otherSignature))
        {
          return method;
        }
      }
    }
    return null;
  }

  public Set<IRdMethodDesc> getMethods()
  {
    Set<IRdMethodDesc> methods = new LinkedHashSet<>();
    for (InterfaceMethod method : data.getInterfaceMethods())
    {
      // The false flag marks these as non-start methods. For such methods,
      // RdMethodDesc.addOutputParameter asserts that at most one output parameter exists.
      methods.add(RdMethodDesc.create(this.getDescriptorChanger(), method, false));
    }
    return methods;
  }

  public Set<IRdMethodDesc> getStartMethods()
  {
    Set<IRdMethodDesc> startMethods = new LinkedHashSet<>();
    for (InterfaceMethod method : data.getStartMethods())
    {
      startMethods.add(RdMethodDesc.create(this.getDescriptorChanger(), method, true));
    }
    return startMethods;
  }

  public String getProperty(String _key)
  {
    assert (_key != null) : "Parameter key must not be null";
    // The name comparison is case sensitive and the first property with the key wins.
    for (Property prop : data.getProperties())
    {
      if (_key.equals(prop.getName()))
      {
        return prop.getValue();
      }
    }
    return null;
  }

  public Set<PropertyValue<String>> getProperties()
  {
    Set<PropertyValue<String>> properties = new LinkedHashSet<>();
    for (Property property : data.getProperties())
    {
      // The result is a new set, so adding to it or removing from it leaves the descriptor data
      // unchanged.
      properties.add(new PropertyValue<>(property.getName(), property.getValue(), property.isReadOnly()));
    }
    return properties;
  }

  /** @return the data object of this descriptor. */
  RichDialogDescriptor getData()
  {
    return this.data;
  }

  /**
   * Sets the data object of this descriptor and removes duplicate methods, events and broadcasts from it.
   * @param _data Data object with the descriptor data, must not be null.
   */
  void setData(RichDialogDescriptor _data)
  {
    assert (_data != null) : "Parameter _data must not be null";
    // The field must be assigned before ensureNoDuplicates, which reads the lists through
    // getData().
    data = _data;
    ensureNoDuplicates();
  }
  
  /**
   * Ensures that the default start method (see RD_DEFAULT_START) is available. If it is not available,
   * it will be created.
   */
  public void ensureDefaultStartMethodAvailabe() 
  {
    MethodSignature signature = RichDialogConstants.RD_DEFAULT_START;
    // The search covers both start methods and interface methods. The new method gets only a name
    // and a description and is added without a change notification. getDescriptorChanger() must
    // not be null here, which the constructor asserts.
    if (this.getMethodBySignature(signature) == null)
    {
      InterfaceMethod defaultStart = this.getDescriptorChanger().getObjectFactory().createInterfaceMethod();
      defaultStart.setName("start");
      defaultStart.setDescription("Default dialog start method.");
      this.getData().getStartMethods().add(defaultStart);
    }
  }

  /** Duplicate methods, events and broadcasts are removed. */
  private void ensureNoDuplicates()
  {
    // Wraps each method read-only (null changer), so building the set fires no change
    // notifications. RdMethodDesc.equals compares method signatures, so the first of several
    // methods with equal signatures survives. For example, [a(String), b(), a(String)] becomes
    // [a(String), b()] after the list is refilled.
    Set<IRdMethodDesc> methods = new LinkedHashSet<>();
    for (InterfaceMethod method : this.getData().getInterfaceMethods())
    {
      methods.add(RdMethodDesc.create(null, method, false));
    }
    this.getData().getInterfaceMethods().clear();
    for (IRdMethodDesc desc : methods)
    {
      this.getData().getInterfaceMethods().add(((RdMethodDesc)desc).getData());
    }

    // The reused set is cleared, so start methods are deduplicated only among themselves. A start
    // method and an interface method with the same signature both remain.
    methods.clear();
    for (InterfaceMethod method : this.getData().getStartMethods())
    {
      methods.add(RdMethodDesc.create(null, method, true));
    }
    this.getData().getStartMethods().clear();
    for (IRdMethodDesc desc : methods)
    {
      this.getData().getStartMethods().add(((RdMethodDesc)desc).getData());
    }

    // Broadcasts and fired events are deduplicated the same way, using the equals of their own
    // descriptor types.
    Set<IRdAcceptedBroadcastEventDesc> broadcasts = new LinkedHashSet<>();
    for (AcceptedBroadcast broadcast : this.getData().getAcceptedBroadcasts())
    {
      broadcasts.add(RdAcceptedBroadcastEventDesc.create(null, broadcast));
    }
    this.getData().getAcceptedBroadcasts().clear();
    for (IRdAcceptedBroadcastEventDesc desc : broadcasts)
    {
      this.getData().getAcceptedBroadcasts().add(((RdAcceptedBroadcastEventDesc)desc).getData());
    }

    Set<IRdFiredEventDesc> firedEvents = new LinkedHashSet<>();
    for (FiredEvent event : this.getData().getFiredEvents())
    {
      firedEvents.add(RdFiredEventDesc.create(null, event));
    }
    this.getData().getFiredEvents().clear();
    for (IRdFiredEventDesc desc : firedEvents)
    {
      this.getData().getFiredEvents().add(((RdFiredEventDesc)desc).getData());
    }
  }

  public String getDescription()
  {
    // Null is reported as an empty string, while setDescription stores whatever it gets, null
    // included.
    if (this.getData().getDescription() == null)
    {
      return "";
    }
    return this.getData().getDescription();
  }

  public String getTags()
  {
    if (this.getData().getTags() == null)
    {
      return "";
    }
    return this.getData().getTags();
  }

  public void setDescription(String _description)
  {
    this.getData().setDescription(_description);
  }

  public void setTags(String _tags)
  {
    this.getData().setTags(_tags);
  }

  public Boolean isAutoScreenshot()
  {
    // This can return null when the data object holds no value.
    return this.getData().isAutoScreenshot();
  }

  public void setAutoScreenshot(Boolean _on)
  {
    this.getData().setAutoScreenshot(_on);
  }

  public String getViewTechnology()
  {
    String viewTechId = getProperty("viewTechnology");
    // StringUtils.isEmpty is true for both null and "", so a missing or empty property yields
    // "ULC".
    return StringUtils.isEmpty(viewTechId) ? "ULC" : viewTechId;
  }
}
