/*
 * Links a rich dialog process start element to its user dialog. It keeps the element's name in
 * step with a selection and keeps the dialog's event mappings that point at this start's GUID path
 * in step with a chosen widget event. The dialog is looked up lazily and cached. Each mapping
 * update runs only for ULC dialogs: it removes every mapping of the given action type that targets
 * this start, optionally adds one new process-start mapping, then saves the set. Caught failures
 * are logged rather than rethrown.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.DataWrapperUtils;
import ch.veltavan.ivy.datawrapper.INameInfoExtended;
import ch.veltavan.ivy.datawrapper.IProcessStartInfo;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;
import ch.veltavan.ivy.dialog.configuration.ulc.UlcDialogUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.IEventMappingSet;
import ch.veltavan.ivy.richdialog.config.eventmapping.EventMappingFactory;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMapping;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMappingAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMappingActionProvider;
import ch.veltavan.ivy.richdialog.config.eventmapping.IProcessStartAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEvent;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetPath;
import ch.veltavan.ivy.richdialog.config.impl.EventMappingActionFactory;
import ch.veltavan.ivy.richdialog.config.impl.WidgetEvent;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Specialization for rich dialog process start info.
 */
public abstract class AbstractRichDialogProcessStartInfo<T extends DataWrapperNode<?>> extends NodeInfo<T>
        implements IProcessStartInfo
{
  /**
   * The prefix added by UserDialog generated process elements.
   */
  public static final String USER_DIALOG_START_NAME_PREFIX = "UD_";
  private static final Logger LOGGER = Logger.getClassLogger(AbstractRichDialogProcessStartInfo.class);
  /**
   * Cached dialog; stays null until a lookup in getDialog succeeds, so a failed lookup is retried
   * on the next call.
   */
  private IUserDialog fDialog = null;
  /**
   * Name holder passed to the constructor; synchronizeName reads and writes the element name
   * through it.
   */
  private INameInfoExtended fNameInfo = null;

  /**
   * Creates a new instance for the associated {@link DataWrapperNode}.
   * 
   * @param dw
   *          the data wrapper
   * @param nameInfo
   *          INameInfoExtended object
   */
  public AbstractRichDialogProcessStartInfo(T dw, INameInfoExtended nameInfo)
  {
    super(dw);
    fNameInfo = nameInfo;
  }

  /**
   * Method to update process element name. Only update name if it is empty, still has the generated
   * prefix or is still the old name.
   * 
   * @param oldName
   * @param newName
   */
  protected void synchronizeName(String oldName, String newName)
  {
    try
    {
      boolean doSetNewName = false;

      // Examples: name "" is replaced; name "UD_Start" with newName "save" becomes "save"; name
      // "myStart" with oldName "myStart" is replaced; name "custom" with a different oldName is
      // left alone.
      String name = fNameInfo.getName();
      if ((name == null) || (name.length() <= 0))
      {
        doSetNewName = true;
      }
      else if ((newName != null) && (name.startsWith(USER_DIALOG_START_NAME_PREFIX)))
      {
        doSetNewName = true;
      }
      else if ((oldName != null) && (name.equals(oldName)))
      {
        doSetNewName = true;
      }

      if (doSetNewName)
      {
        if (newName != null)
        {
          fNameInfo.setName(newName);
        }
        else
        {
          // The placeholder keeps the generated prefix, so a later call with a non-null newName
          // replaces it through the prefix rule.
          fNameInfo.setName(USER_DIALOG_START_NAME_PREFIX + "Not_Assigned");
        }
      }

    }
    catch (Exception ex)
    {
      LOGGER.error("Could not synchronize element name with selection id <{0}>", ex, newName);
    }
  }

  /**
   * A null event means the shared update only removes mappings and adds none.
   */
  protected void removeEventMappings(IWidgetEventAction.Type actionType)
  {
    updateEventMappingInternal(null, actionType);
  }

  protected void createEventMapping(IWidgetEvent widgetEvent)
  {
    assert widgetEvent != null : "Widget event must not be null";

    // The action type comes from the event itself, so existing mappings of that type for this
    // start are replaced rather than duplicated.
    updateEventMappingInternal(widgetEvent, widgetEvent.getAction().getType());
  }

  private void updateEventMappingInternal(IWidgetEvent widgetEvent, IWidgetEventAction.Type actionType)
  {
    if (!UlcDialogUtil.isUlcDialog(getDialog()))
    {
      return;
    }

    try
    {
      IEventMappingSet eventMappingDm = UserDialogUtil.getEventMappingSet(getDialog());

      // If the set cannot be modified, nothing is removed, added or saved; only an error is
      // logged.
      boolean canModify = eventMappingDm.canModify(null);
      if (canModify)
      {
        // remove old event mappings
        for (IEventMapping mapping : getEventMappings(actionType))
        {
          eventMappingDm.removeEventMapping(mapping);
          LOGGER.debug("Removed event mapping: {0}", mapping);
        }
        // add event mapping if not null
        if (widgetEvent != null)
        {
          IEventMappingActionProvider provider =
                  EventMappingActionFactory.getInstance().getProvider(
                          IEventMappingAction.EventMappingActionType.PROCESS);
          // The new action targets this start's GUID path, the same path getEventMappings filters
          // on, so a later update finds and replaces it.
          String processStartGuidPath = getProcessStartGuidPath();
          IEventMappingAction action = provider.createNewAction(new Object[] { processStartGuidPath });
          IEventMapping mapping = eventMappingDm.addEventMapping(widgetEvent, action);
          LOGGER.debug("Added event mapping: {0}", mapping);
        }

        // A single save covers both the removals and the optional addition.
        eventMappingDm.save(null);
      }
      else
      {
        LOGGER.error("Could not add event-mapping, due to locked EventMapping resource");
      }
    }
    catch (ResourceDataModelException ex)
    {
      LOGGER.error("Could not add event-mapping for <{0}>", ex, widgetEvent);
    }
  }

  protected IWidgetEvent createWidgetEvent(IWidgetEventAction wea)
  {
    IWidgetPath wp = EventMappingFactory.createPanelWidgetPath();
    return new WidgetEvent(wp, wea);
  }

  public IUserDialog getDialog()
  {
    if (fDialog == null)
    {
      try
      {
        // Lookup is keyed on the wrapped element; a ResourceDataModelException leaves the cache
        // null and the method returns null.
        fDialog = getIvyProject().getProjectUserDialogManager().getUserDialog(getZObject());
      }
      catch (ResourceDataModelException ex)
      {
        LOGGER.error("Cannot access UserDialog data model", ex);
      }
    }
    return fDialog;
  }

  @Override
  public String getProcessStartGuidPath()
  {
    // A missing GUID aspect is read as an empty string before the path is built.
    return DataWrapperUtils.getProcessStartGuidPath(getZObject(), getText(Aspects.GUID, ""));
  }

  @Override
  public List<IEventMapping> getEventMappings(IWidgetEventAction.Type actionType)
  {
    IEventMappingSet eventMappingDm = null;
    List<IEventMapping> eventMappings = new ArrayList<IEventMapping>();

    eventMappingDm = UserDialogUtil.getEventMappingSet(getDialog());

    // get all process start mappings
    String processStartGuidPath = getProcessStartGuidPath();
    for (IEventMapping mapping : eventMappingDm.getEventMappings())
    {
      // filter out all except the given action type
      if ((actionType != null) && !mapping.getEvent().getAction().getType().equals(actionType))
      {
        continue;
      }
      // Only process-start actions whose GUID path equals this start's path are collected; other
      // action kinds are skipped even when the type matches.
      if (mapping.getAction() instanceof IProcessStartAction)
      {
        IProcessStartAction psAction = (IProcessStartAction) mapping.getAction();
        if (psAction.getProcessStartGuidPath().equals(processStartGuidPath))
        {
          eventMappings.add(mapping);
        }
      }
    }
    return eventMappings;
  }

  @Override
  public boolean representsAspect(String aspect)
  {
    // Reports no aspect as represented, whatever is passed.
    return false;
  }
}
