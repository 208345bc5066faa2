/*
 * Validates the variable configuration file of an editor selection and turns the messages produced
 * into client results. With no configuration file, or when validation throws, it returns an empty
 * list and logs the failure in the latter case, so messages gathered before an exception are
 * dropped.
 */
package ch.veltavan.ivy.variables.editor.lsp.validation;

import ch.veltavan.ivy.lsp.common.validation.Validator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.variables.editor.lsp.VariablesSelection;
import ch.veltavan.ivy.vars.datamodel.IVariableConfig;
import ch.veltavan.ivy.vars.validation.VariableValidator;
import ch.veltavan.log.Logger;

import java.util.List;

public class VariablesValidator implements Validator<VariablesSelection, VariablesValidationResult> {

  private static final Logger LOGGER = Logger.getPackageLogger(VariablesValidator.class);

  @Override
  public List<VariablesValidationResult> validate(VariablesSelection selection) {
    var optionalConfigFile = selection.rdm();
    if (optionalConfigFile.isEmpty()) {
      return List.of();
    }
    IVariableConfig rdm = optionalConfigFile.get();
    // The validator fills this collector in place, so it has to exist before the call and is read
    // only afterwards.
    IvyValidationResult result = IvyValidationResult.create(rdm.getResource(), null);
    try {
      // Every exception is caught, so a file that cannot be validated yields no results instead of
      // failing the request.
      new VariableValidator().validate(rdm, result, null);
    } catch (Exception e) {
      var context = selection.context();
      // The placeholders {0} to {2} are filled with the file, app and pmv of the selection's
      // context.
      LOGGER.error("Could not validate content of file '{0}' in app '{1}' and pmv '{2}'", e, context.file(), context.app(), context.pmv());
      return List.of();
    }
    // Each message is wrapped and converted in order, and toList returns an unmodifiable list.
    return result.getValidationMessages().stream()
            .map(VariablesValidationMessage::new)
            .map(VariablesValidationMessage::toValidationResult)
            .toList();
  }
}
