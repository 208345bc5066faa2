/*
 * Validates the data class held by an editor selection with the platform's data class validator
 * and turns each collected message into an LSP validation result. A selection without a data class
 * yields an empty list. A validator that throws also yields an empty list, and the failure is
 * logged with the file, app and pmv from the selection's context.
 */
package ch.veltavan.ivy.dataclass.editor.lsp.validation;

import ch.veltavan.ivy.dataclass.editor.lsp.DataClassEditorDataContext;
import ch.veltavan.ivy.dataclass.editor.lsp.impl.DataClassSelection;
import ch.veltavan.ivy.lsp.common.validation.ValidationResult;
import ch.veltavan.ivy.lsp.common.validation.Validator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.validation.DataClassValidator;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.Optional;

public class DataClassEditorValidator implements Validator<DataClassSelection, ValidationResult>
{
  private static final Logger LOGGER = Logger.getPackageLogger(DataClassEditorValidator.class);

  @Override
  public List<ValidationResult> validate(DataClassSelection selection)
  {
    Optional<IDataClass> optionalConfigFile = selection.rdm();
    if (optionalConfigFile.isEmpty())
    {
      return List.of();
    }
    var rdm = optionalConfigFile.get();
    var result = IvyValidationResult.create(rdm.getResource(), null);
    try
    {
      // The validator writes its findings into the result object rather than returning them.
      DataClassValidator.instance().validate(rdm, result, null);
    }
    catch (Exception ex)
    {
      // Any messages collected before the exception are discarded along with it.
      DataClassEditorDataContext context = selection.context();
      LOGGER.error("Could not validate content of file '{0}' in app '{1}' and pmv '{2}'",
                   ex, context.file(), context.app(), context.pmv());
      return List.of();
    }
    // Each platform message is wrapped so its path attribute is available to the conversion, in
    // the order the result reports them.
    return result.getValidationMessages()
            .stream()
            .map(message -> new DataClassValidationMessage(message).toValidationResult())
            .toList();
  }
}
