/*
 * Validates the form model of a selection and turns each message into a validation result for the
 * language server. A selection without a form yields an empty list. A failure inside the form
 * validator is logged with the file, app and pmv of the selection context and also yields an empty
 * list instead of an error.
 */
package ch.veltavan.ivy.dialog.form.lsp.validate.impl;

import ch.veltavan.ivy.dialog.form.lsp.server.protocol.FormContext;
import ch.veltavan.ivy.dialog.form.lsp.server.protocol.impl.FormSelection;
import ch.veltavan.ivy.dialog.form.rdm.JsonForm;
import ch.veltavan.ivy.dialog.form.validation.FormValidationResult;
import ch.veltavan.ivy.dialog.form.validation.FormValidator;
import ch.veltavan.ivy.lsp.common.validation.ValidationResult;
import ch.veltavan.ivy.lsp.common.validation.Validator;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.Optional;

public class FormEditorValidator implements Validator<FormSelection, ValidationResult>
{
  private static final Logger LOGGER = Logger.getPackageLogger(FormEditorValidator.class);

  @Override
  public List<ValidationResult> validate(FormSelection selection)
  {
    Optional<JsonForm> optionalConfigFile = selection.rdm();
    if (optionalConfigFile.isEmpty())
    {
      return List.of();
    }
    JsonForm rdm = optionalConfigFile.get();
    FormValidationResult result = FormValidationResult.create(rdm.getResource(), null);
    try
    {
      new FormValidator().validate(rdm.getFormModel(), result, null);
    }
    catch (Exception ex)
    {
      FormContext context = selection.context();
      LOGGER.error("Could not validate content of file '{0}' in app '{1}' and pmv '{2}'", ex,
              context.file(), context.app(), context.pmv());
      return List.of();
    }
    // Each message is wrapped so that its json attribute becomes the path of the result.
    return result.getValidationMessages().stream()
            .map(message -> new FormValidationMessage(message).toValidationResult())
            .toList();
  }
}
