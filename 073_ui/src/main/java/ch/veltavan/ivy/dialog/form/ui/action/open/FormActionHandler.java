/*
 * Makes LSP action handlers accept only actions arriving from the "/ivy-form-lsp" endpoint.
 */
package ch.veltavan.ivy.dialog.form.ui.action.open;

import ch.veltavan.ivy.lsp.common.action.LspActionHandler;

import java.util.Objects;

public interface FormActionHandler extends LspActionHandler {

  @Override
  default boolean canHandle(String endpoint) {
    return Objects.equals("/ivy-form-lsp", endpoint);
  }
}
