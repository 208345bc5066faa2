/*
 * Checks arguments passed to an EL method call; the shared no-op instance accepts everything by
 * returning an empty list.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;

import java.util.List;

public interface ElMethodArgumentsValidator {

  List<ValidationResult> validate(ElType.ElMethod elMethod, List<Object> arguments);

  ElMethodArgumentsValidator NO_METHOD_ARGUMENTS_VALIDATION = (elMethod, arguments) -> List.of();

}
