/*
 * Checks a selection and returns its findings as ValidationResult subtypes.
 */
package ch.veltavan.ivy.lsp.common.validation;

import ch.veltavan.ivy.lsp.common.protocol.selection.RdmSelectionProvider;

import java.util.List;

public interface Validator<S extends RdmSelectionProvider<?,?>, R extends ValidationResult>
{
  List<R> validate(S selection);
}
