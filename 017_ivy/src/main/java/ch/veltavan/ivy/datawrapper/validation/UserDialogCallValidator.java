/*
 * Checks the dialog reference of a user dialog call element and records a dependency on the dialog
 * it resolves to. validate first stores the given result for the helper methods. It then returns
 * early for scripted ids, warns for the auto dialog, and otherwise looks the dialog up through the
 * project's user dialog manager. A dialog that is found has its start method checked and, if it is
 * a project dialog, its interface descriptor resource added as a dependency; a dialog that is not
 * found adds an error.
 */
package ch.veltavan.ivy.datawrapper.validation;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.ScriptedUserDialogId;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.richdialog.config.iface.IRdMethodDesc;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IResource;

@SuppressWarnings("restriction")
public class UserDialogCallValidator
{
  /**
   * These keys are passed with messages about the dialog reference and about the start method.
   */
  public final static String UI_RICH_DIALOG_ID = "richDialogId";
  public final static String UI_START_METHOD_SIGNATURE = "startMethodSignature";
  private final static Logger LOGGER = Logger.getClassLogger(UserDialogCallValidator.class);

  private IIvyProject project;
  private String dialogId;
  private MethodSignature startMethodSignature;
  private IvyValidationResult result;

  public UserDialogCallValidator(IIvyProject project, String dialogId, MethodSignature startMethodSignature)
  {
    this.project = project;
    this.dialogId = dialogId;
    this.startMethodSignature = startMethodSignature;

  }

  public void validate(IvyValidationResult validationResult)
  {
    // The private helpers write to this field, so it must be set before they run.
    this.result = validationResult;

    if (ScriptedUserDialogId.isScriptedId(dialogId))
    {
      // Scripted ids get no further checks.
      return;
    }

    if (UserDialogId.create(dialogId).isAutoDialog())
    {
      UiValidationUtil.addValidationWarning(result, UI_RICH_DIALOG_ID,
              "No User Dialog specified on User Dialog element, auto dialog will be shown.");
      return;
    }

    IUserDialog dialog = getDialogById();

    // A failed lookup is logged and returns null, so it lands here too and reports the same error
    // as an unknown id.
    if (dialog == null)
    {
      UiValidationUtil.addValidationError(result, UI_RICH_DIALOG_ID, "Dialog call with invalid target reference {0}",
              dialogId);
    }
    else
    {
      validateStartMethod(dialog);
      addDependencies(dialog);
    }
  }

  private IUserDialog getDialogById()
  {
    IUserDialog dialog = null;
    try
    {
      IProjectUserDialogManager userDialogManager = project.getProjectUserDialogManager();
      dialog = userDialogManager.findUserDialog(dialogId);
    }
    catch (ResourceDataModelException ex)
    {
      LOGGER.warn("Error finding the rich dialog with ID" + dialogId, ex);
    }

    return dialog;
  }
  
  private void validateStartMethod(IUserDialog dialog)
  {
  	// Looks up the start method that matches the configured signature; when there is no match, an
  	// error is added under the start method key.
  	IRdMethodDesc startMethod = dialog.getStartMethod(startMethodSignature);
    if (startMethod == null) 
    {
      UiValidationUtil.addValidationError(result, UI_START_METHOD_SIGNATURE, 
          "Rich dialog start method \"{0}\" does not exist", startMethodSignature);
    }
  }

  private void addDependencies(IUserDialog dialog)
  {
    // Only project dialogs contribute a dependency, which is on their interface descriptor
    // resource.
    if (dialog instanceof IProjectUserDialog)
    {
      IResource descriptorResource = UserDialogUtil.getInterfaceDescriptor(dialog).getResource();
      result.addDependency(descriptorResource);
    }
  }
}
