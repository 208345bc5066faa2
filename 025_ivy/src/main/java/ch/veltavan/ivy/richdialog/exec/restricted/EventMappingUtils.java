/*
 * Checks single event mappings of a user dialog and returns a list of validation errors for each.
 * validateAction handles the target side. A process start reference must be two slash-separated
 * GUIDs naming the dialog's own process and a start element found in it. A CMS script action must
 * name an existing content object. validateEvent handles the widget side: the path must begin with
 * '~', and for ULC dialogs a second segment must be a field declared by the panel class.
 * validateAction can also rewrite the mapping file through removeMapping.
 */
package ch.veltavan.ivy.richdialog.exec.restricted;

import ch.veltavan.checking.InvalidFormatException;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.DataWrapperFactory;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;
import ch.veltavan.ivy.dialog.configuration.ulc.UlcDialogUtil;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.ProcessNavigationUtil;
import ch.veltavan.ivy.process.util.ProcessUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.IEventMappingSet;
import ch.veltavan.ivy.richdialog.config.IRichDialog;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMapping;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMappingAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IProcessStartAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEvent;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetEventAction;
import ch.veltavan.ivy.richdialog.config.eventmapping.IWidgetPath;
import ch.veltavan.ivy.richdialog.exec.internal.eventmapping.actions.IvyScriptCmsAction;
import ch.veltavan.log.Logger;
import ch.veltavan.validation.ValidationError;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;

/**
 * internal utils
 */
public class EventMappingUtils
{

  private final static Logger LOGGER = Logger.getPackageLogger(EventMappingUtils.class);

  /**
   * Validates the specified action of the given {@link IEventMapping} using the
   * {@link IProjectUserDialog} as context of the {@link IEventMappingAction}. The
   * {@link IProjectUserDialog} is used to validate dialog dependent configuration.
   * 
   * @param userDialog
   *          of the given {@link IEventMapping}
   * @param mapping
   *          holding the {@link IEventMappingAction} that should be validated
   * @return the errors occurred during the validation
   */
  public static List<ValidationError> validateAction(IProjectUserDialog userDialog,
          IEventMapping mapping)
  {
    IEventMappingAction action = mapping.getAction();
    List<ValidationError> errors = new ArrayList<ValidationError>();

    IEventMappingAction.EventMappingActionType type = action.getType();
    // Each case stops at its first failed check with a break, so one call yields at most one
    // error.
    switch (type)
    {
      case PROCESS:
        IProcessStartAction processStartAction = (IProcessStartAction) action;
        String processStartGuidPath = processStartAction.getProcessStartGuidPath();
        try
        {
          // A format failure adds an error and skips the token, process and GUID checks below.
          CommonFormats.PROCESSSTART_PATH.check(processStartGuidPath);
        }
        catch (InvalidFormatException e)
        {
          errors.add(new ValidationError(
                  "The process start action has invalid format '<Process GUID>/<Event start GUID>'"
                          + processStartGuidPath, 0, 0));
          break;
        }

        // The path is split on '/', and StringTokenizer drops empty tokens. For example, "a/b" and
        // "a//b" both give two tokens and pass, while "a/b/c" gives three and is rejected.
        StringTokenizer tokenizer = new StringTokenizer(processStartGuidPath, "/");
        if (tokenizer.countTokens() != 2)
        {
          errors.add(new ValidationError(
                  "The process start action does not have the right format '<Process GUID>/<Event start GUID>'"
                          + processStartGuidPath, 0, 0));
          break;
        }

        try
        {
          String processGUID = tokenizer.nextToken();
          String eventStartGUID = tokenizer.nextToken();

          // The first GUID must equal the identifier of the process attached to the dialog's own
          // model.
          IProcess process = ProcessNavigationUtil.getProcess(userDialog.getProcess().getModel());
          String referenceProcessId = process.getIdentifier();
          if (!referenceProcessId.equals(processGUID))
          {
            errors.add(new ValidationError(
                    "The process id must be the id of the dialog process " + referenceProcessId+" != "+processGUID, 0, 0));
            break;
          }

          // findEventStartGuid throws CoreException when the project cannot be resolved. The catch
          // below only logs it, so no error is added in that case.
          if (!findEventStartGuid(userDialog, eventStartGUID))
          {
            IWidgetEventAction.Type eventType = mapping.getEvent().getAction().getType();
            boolean removed = false;
            // Only mappings fired by a broadcast or a method call are deleted from the mapping
            // file. When the save succeeds, no error is reported and the stale mapping simply
            // disappears. Other event types, or a failed save, produce the "could not find" error.
            if (eventType.equals(IWidgetEventAction.Type.RD_BROADCAST)
                    || eventType.equals(IWidgetEventAction.Type.RD_METHODCALL))
            {
              removed = removeMapping(userDialog, mapping);
              if (!removed)
              {
                LOGGER.error(
                        "Could not automatically remove mapping with invalid event start GUID "
                                + eventStartGUID + ". Is mapping file locked?",
                        0, 0);
              }
            }
            if (!removed)
            {
              errors.add(new ValidationError("Could not find the event start GUID "
                      + eventStartGUID + " in the current dialog process.", 0, 0));
            }
          }
        }
        catch (Exception ex)
        {
          // Any exception from this block is only logged and adds no validation error.
          LOGGER.error("Could not access the dialog id of {0}", ex, userDialog);
        }
        break;

      case IVY_SCRIPT_CMS:
        // getProject returns null when the project cannot be reached. The CMS check is then
        // skipped and the list stays empty.
        IIvyProject project = getProject(userDialog);
        if (project != null)
        {
          try
          {
            String uri = ((IvyScriptCmsAction) action).getCmsUri();
            // The URI counts as existing only when the lookup returns a non-null content object.
            boolean exists = (project.getContentManagementSystem().findContentObject(uri) != null);
            if (!exists)
            {
              errors.add(new ValidationError(
                      "IvyScript action references inexistent script content object: " + uri, 0, 0));
            }
          }
          catch (PersistencyException ex)
          {
            LOGGER.error("Could not access CMS of project {0}", ex, project);
          }
        }
        break;

      default:
        // Assertions are only active when enabled for the JVM. Without them, an unlisted action
        // type returns an empty list.
        assert false : "Mapping action type " + type + " is not handled";
    }

    return errors;
  }

  /**
   * Validates the specified event of the given {@link IEventMapping} using the
   * {@link IProjectUserDialog} as context of the {@link IWidgetEvent}. The {@link IProjectUserDialog}
   * is used to validate dialog dependent configuration.
   * 
   * @param userDialog
   *          of the given {@link IEventMapping}
   * @param mapping
   *          holding the {@link IWidgetEvent} that should be validated
   * @return the errors occurred during the validation
   */
  public static List<ValidationError> validateEvent(IProjectUserDialog userDialog,
          IEventMapping mapping)
  {
    IWidgetEvent event = mapping.getEvent();
    List<ValidationError> errors = new ArrayList<ValidationError>();

    IWidgetPath widgetPath = event.getWidgetPath();
    assert widgetPath != null : "widgetPath must exists";
    // Both assertions run only with assertions enabled. getPart(0) below assumes at least one
    // segment.
    assert widgetPath.getLength() == 1 || widgetPath.getLength() == 2 : "Not sure if a widget path always contains two or one segment(s).";

    String tildePart = widgetPath.getPart(0);

    // The constant goes first, so a null first segment yields an error instead of an exception.
    if (!"~".equals(tildePart))
    {
      errors.add(new ValidationError(
              "The widget path must be relative to the panel and start with a '~' " + widgetPath,
              0, 0));
      return errors;
    }

    // A path of just "~" passes with no further checks. Only a second segment is looked up.
    if (widgetPath.getLength() == 2)
    {
      String part = widgetPath.getPart(1);

      try
      {
        // The field lookup runs only for ULC dialogs. Any other dialog accepts any second segment.
        if (UlcDialogUtil.isUlcDialog(userDialog))
        {
          Class<?> panelClass = ((IRichDialog) userDialog).getPanelClass();

          // getDeclaredField sees only fields declared by the panel class itself, not inherited
          // ones. A missing name throws NoSuchFieldException, which the generic catch turns into
          // the "not found" error naming the dialog id.
          Field field = panelClass.getDeclaredField(part);
          if (field == null)
          {
            errors.add(new ValidationError(
                    "Field " + part + " not found in dialog " + panelClass.getName(), 0, 0));
          }
        }
      }
      catch (LinkageError e)
      {
        // validation error avoid error propagation if not necessary 
      } catch (Exception e)
      {
        // A LinkageError, for example from loading the panel class, is swallowed above and adds
        // nothing. Every other exception is reported as a missing field.
        errors.add(new ValidationError("Field " + part + " not found in dialog "
                + userDialog.getId(), 0, 0));
      }
    }

    return errors;
  }

  /**
   * The mapping is removed from the in-memory set before saving. The result is true only when the
   * save succeeds, and false after logging the storage that failed to write.
   */
  private static boolean removeMapping(IProjectUserDialog userDialog, IEventMapping mapping)
  {
    IEventMappingSet eventMappings = UserDialogUtil.getEventMappingSet(userDialog);
    eventMappings.removeEventMapping(mapping);
    try
    {
      eventMappings.save(null);
      LOGGER.info("Automatically removed invalid mapping for dialog {0}: {1}", userDialog, mapping);
      return true;
    }
    catch (ResourceDataModelException e)
    {
      LOGGER.error("Writing of event mapping file <{0}> failed", e, eventMappings.getStorage());
      return false;
    }
  }

  /**
   * Collects the event, broadcast, method and init start elements of the dialog's process into one
   * list. It returns true as soon as one element's GUID equals eventStartGuid. A missing project
   * is raised as a CoreException wrapping an IllegalStateException.
   */
  private static boolean findEventStartGuid(IProjectUserDialog userDialog, String eventStartGuid)
          throws CoreException
  {
    IIvyProject project = getProject(userDialog);
    if (project == null)
    {
      IllegalStateException ex = new IllegalStateException(
              "Could not get the IvyProject for resource " + userDialog);
      throw EclipseUtil.createCoreException(ex);
    }

    IProcess process = ProcessNavigationUtil.getProcess(userDialog.getProcess().getModel());
    List<ZObject> starts = new ArrayList<ZObject>();
    List<ZObject> eventStarts = ProcessUtil.collectZObjects(process,
            ClassFinderAssistant.getInstance().richDialogEventStartZClass);
    List<ZObject> broadcastStarts = ProcessUtil.collectZObjects(process,
            ClassFinderAssistant.getInstance().richDialogBroadcastStartZClass);
    List<ZObject> methodStarts = ProcessUtil.collectZObjects(process,
            ClassFinderAssistant.getInstance().richDialogMethodStartZClass);
    List<ZObject> initStarts = ProcessUtil.collectZObjects(process,
            ClassFinderAssistant.getInstance().richDialogInitStartZClass);

    starts.addAll(eventStarts);
    starts.addAll(broadcastStarts);
    starts.addAll(methodStarts);
    starts.addAll(initStarts);

    for (ZObject start : starts)
    {
      // Elements for which no data wrapper is created are skipped, so they can never match.
      DataWrapperNode<?> wrapper = (DataWrapperNode<?>) DataWrapperFactory.createDataWrapper(start, project);
      if (wrapper != null)
      {
        String elementGuid = wrapper.getNameInfoExtended().getGuid();
        if (elementGuid.equals(eventStartGuid))
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Adapts the dialog resource's Eclipse project to IIvyProject. A PersistencyException is logged
   * and turned into null, and the Eclipse adapter call itself yields null when no adapter exists.
   */
  private static IIvyProject getProject(IProjectUserDialog userDialog)
  {
    try
    {
      return userDialog.getResource().getProject().getAdapter(IIvyProject.class);
    }
    catch (PersistencyException ex)
    {
      LOGGER.error("Could not access IvyProject of dialog {0}", ex, userDialog);
      return null;
    }
  }
}
