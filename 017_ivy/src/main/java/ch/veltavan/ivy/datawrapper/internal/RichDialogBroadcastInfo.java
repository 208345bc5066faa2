/*
 * Links a rich dialog broadcast start element to one of the broadcast events its dialog accepts.
 * The chosen name is stored on the wrapped element, and an RD_BROADCAST event mapping is kept on
 * the rich dialog. A broadcast counts as mapped only when the stored name resolves to an accepted
 * event that a mapping also names. mapBroadcast updates the display name, the stored name and the
 * mappings together. validate reports an unset or unmapped broadcast and records a dependency on
 * the dialog's interface descriptor.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperRichDialogBroadcastStart;
import ch.veltavan.ivy.datawrapper.INameInfoExtended;
import ch.veltavan.ivy.datawrapper.IRichDialogBroadcastInfo;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.config.eventmapping.EventMappingFactory;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMapping;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEvent;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;
import ch.veltavan.ivy.richdialog.config.iface.IRdAcceptedBroadcastEventDesc;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class RichDialogBroadcastInfo extends AbstractRichDialogProcessStartInfo<DataWrapperRichDialogBroadcastStart> implements
        IRichDialogBroadcastInfo {
  
  public RichDialogBroadcastInfo(DataWrapperRichDialogBroadcastStart dataWrapper, INameInfoExtended nameInfo) {
    super(dataWrapper, nameInfo);
  }

  @Override
  public IRdAcceptedBroadcastEventDesc getMappedBroadcast() {
    String broadcastName = getBroadcastName();
    // A null or whitespace-only name means no broadcast is selected.
    if ((broadcastName == null) || (broadcastName.trim().length() == 0)) {
      return null;
    }
    IRdAcceptedBroadcastEventDesc broadcast = getRichDialog().getAcceptedBroadcastEvent(broadcastName);
    Set<IRdAcceptedBroadcastEventDesc> mappedBroadcasts = getMappedBroadcasts();
    // The resolved event is returned only if an RD_BROADCAST mapping also names it. For example, a
    // stored name whose mapping was removed yields null. An unknown name resolves to null, which
    // is never in the set because getMappedBroadcasts adds only non-null events.
    if (mappedBroadcasts.contains(broadcast)) {
      return broadcast;
    }
    return null;
  }

  private String getBroadcastName() {
    return getContainingDataWrapper().getElement().getAcceptedBroadcastName();
  }

  @Override
  public void mapBroadcast(IRdAcceptedBroadcastEventDesc broadcast) {
    String newDisplayName = null;
    String oldDisplayName = null;
    IRdAcceptedBroadcastEventDesc oldBroadcast = null;
    
    if (broadcast != null)
      newDisplayName = broadcast.getName();

    oldBroadcast = getMappedBroadcast();
    if (oldBroadcast != null)
      oldDisplayName = oldBroadcast.getName();

    // Either display name may be null: the old one when nothing was mapped before, the new one
    // when the broadcast is being cleared.
    synchronizeName(oldDisplayName, newDisplayName);
    // Clearing stores "" rather than null, and getMappedBroadcast treats that as unset.
    getContainingDataWrapper().getElement().setAcceptedBroadcastName(broadcast != null ? broadcast.getName() : "");
    if (broadcast != null) {
      // A new broadcast gets a mapping for its event; clearing removes every RD_BROADCAST mapping.
      createEventMapping(createBroadcastWidgetEvent(broadcast));
    }
    else {
      removeEventMappings(IWidgetEventAction.Type.RD_BROADCAST);
    }
  }

  private IWidgetEvent createBroadcastWidgetEvent(IRdAcceptedBroadcastEventDesc broadcast) {
    // The single action argument is the broadcast name, which getMappedBroadcasts reads back
    // through getArgString.
    String[] actionArgs = new String[1];
    actionArgs[0] = broadcast.getName();
    IWidgetEventAction wea = EventMappingFactory.createEventAction(IWidgetEventAction.Type.RD_BROADCAST, actionArgs);
    return createWidgetEvent(wea);
  }

  @Override
  public Set<IRdAcceptedBroadcastEventDesc> getAcceptedBroadcasts() {
    return getRichDialog().getAcceptedBroadcastEvents();
  }

  @Override
  public Set<IRdAcceptedBroadcastEventDesc> getMappedBroadcasts() {
    // LinkedHashSet keeps the order of the dialog's mappings and drops duplicates when two
    // mappings name the same event.
    Set<IRdAcceptedBroadcastEventDesc> mappedBroadcasts = new LinkedHashSet<IRdAcceptedBroadcastEventDesc>();
    Set<IEventMapping> eventMappings = getRichDialog().getEventMappings();

    for(IEventMapping mapping : eventMappings) {
      if (mapping.getEvent().getAction().getType().equals(IWidgetEventAction.Type.RD_BROADCAST)) {
        String name = mapping.getEvent().getAction().getArgString();
        // Mappings that name an event the dialog does not accept are skipped.
        IRdAcceptedBroadcastEventDesc broadcastDesc = getBroadcast(name);
        if (broadcastDesc != null) {
          mappedBroadcasts.add(broadcastDesc);
        }
      }
    }
    return mappedBroadcasts;
  }

  public IRdAcceptedBroadcastEventDesc getBroadcast(String name) {
    return getRichDialog().getAcceptedBroadcastEvent(name);
  }

  public IRichDialog getRichDialog() {
    // The dialog held by the base class is cast to IRichDialog; any other dialog type throws
    // ClassCastException.
    return (IRichDialog) super.getDialog();
  }

  @Override
  public boolean representsAspect(String aspect) {
    // Adds the broadcast-name aspect to the aspects the base class represents.
    if (Aspects.RICH_DIALOG_BROADCAST_NAME.equals(aspect) || super.representsAspect(aspect)) {
      return true;
    }
    return false;
  }

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result) {
    super.validate(event, result);

    IRdAcceptedBroadcastEventDesc mappedBroadcast = getMappedBroadcast();
    if (mappedBroadcast == null) {
      String broadcastName = getBroadcastName();

      // An empty name gives only a warning. A non-empty name that is not mapped gives an error,
      // and so does a whitespace-only name such as "  ", because isEmpty does not trim it.
      if (StringUtils.isEmpty(broadcastName)) {
        result.addValidationWarning("No Broadcast specified on Rich Dialog Broadcast Start element");
      }
      else {
        result.addValidationError("Broadcast ''{0}'' not defined in interface", broadcastName);
      }
    }

    // The dependency is recorded whatever the outcome of the checks above.
    result.addDependency(getDialog().getInterfaceDescriptor());
  }
}
