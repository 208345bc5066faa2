/*
 * Checks a dialog call's configuration and adds findings to the validation context's result, each
 * attached to the "dialog" or "call" path. validate runs four checks in a fixed order: the target
 * dialog exists, its start method exists, the parameter mapping and code scripts pass against the
 * call model, and the element is not placed inside an HTML dialog process. No check returns a
 * value, so a failing one does not stop validate from running the next.
 */
package ch.veltavan.ivy.process.config.activity.call.dialog;

import ch.veltavan.ivy.datawrapper.validation.IvyScriptInscriptionValidator;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.element.activity.value.CallSignatureRef;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.validate.AllowedInProcessValidator;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

public class CallValidator
{
  private final CallConfigurator configurator;
  private final ProcessValidationContext ctx;
  private final ProjectValidatorResult.Path jsonDialog = ProjectValidatorResult.Path.of("dialog");
  private final ProjectValidatorResult.Path jsonCall = ProjectValidatorResult.Path.of("call");

  protected final static String NOT_ALLOWED_IN_PROCESS_MESSAGE = "A User Dialog Call should not be used inside a User Dialog.";

  public CallValidator(CallConfigurator configurator, ProcessValidationContext ctx)
  {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  public void validate()
  {
    validateDialogId();
    validateStartMethod();
    validateParamScripts();
    validateAllowedInProcess();
  }

  public void validateDialogId()
  {
    UserDialogStart targetDialog = configurator.getElement().getTargetDialog();
    UserDialogId userDialogId = targetDialog.getId();
    // An auto dialog gives only a warning and ends the check, because there is no dialog id to
    // look up.
    if (userDialogId.isAutoDialog())
    {
      ProjectValidatorResult.Message msg = ProjectValidatorResult.Message.warn(jsonDialog).text("No User Dialog specified, auto dialog will be shown.");
      ctx.result().add(msg);
      return;
    }
    // A dialog that resolves but is not an IProjectUserDialog is reported with the same "not
    // found" error as a missing one.
    DialogTargetFinder.findUserDialog(targetDialog.getId(), configurator.project)
            .filter(IProjectUserDialog.class::isInstance)
            .ifPresentOrElse(dialog -> {},
                    () -> ctx.result()
                            .add(ProjectValidatorResult.Message.error(jsonDialog).text("User Dialog '" + userDialogId + "' not found.")));
  }

  public void validateStartMethod()
  {
    UserDialogStart targetDialog = configurator.getElement().getTargetDialog();
    // Runs only if the dialog resolves, so a missing dialog produces no start-method error here.
    DialogTargetFinder.findUserDialog(targetDialog.getId(), configurator.project)
            .ifPresent(dialog -> {
              CallSignatureRef callSignature = configurator.getCallSignature();
              // Signatures are compared ignoring the return type, so a reference start(String)
              // matches a start(String) that declares a return value. Since getCallSignature falls
              // back to the dialog's stored start method, a stale start name surfaces here as an
              // error.
              if (!configurator.getCallSignatures().stream()
                      .anyMatch(callSignature::equalsIgnoreReturn))
              {
                ProjectValidatorResult.Message msg = ProjectValidatorResult.Message.error(jsonDialog).text("Start '" + callSignature + "' not found");
                ctx.result().add(msg);
              }
            });
  }

  public void validateParamScripts()
  {
    // Mappings and free code are validated separately with the same call model, under "map" and
    // "code" below the call path.
    new IvyScriptInscriptionValidator(ctx, configurator.callModel)
            .withJson(jsonCall.add("map"))
            .withValidationText("Parameter ''{1}'': {0}")
            .validateMappings(configurator.getElement().getParameters().getMappings());

    new IvyScriptInscriptionValidator(ctx, configurator.callModel)
            .withJson(jsonCall.add("code"))
            .withValidationText("Parameter code: {0}")
            .validateCode(configurator.getElement().getParameters().getCode());
  }

  private void validateAllowedInProcess()
  {
    // Reports NOT_ALLOWED_IN_PROCESS_MESSAGE when the element sits in an HTML dialog process.
    new AllowedInProcessValidator(configurator, ctx)
            .notAllowedIn(NOT_ALLOWED_IN_PROCESS_MESSAGE, ProcessKind.HTML_DIALOG)
            .validate();
  }
}
