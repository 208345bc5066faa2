/*
 * Restricts data class editor actions to the "/ivy-data-class-lsp" endpoint through a default
 * canHandle.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.client.action;

import ch.veltavan.ivy.lsp.common.action.LspActionHandler;

public interface DataClassEditorAction extends LspActionHandler
{
  @Override
  default boolean canHandle(String endpoint)
  {
    return "/ivy-data-class-lsp".equals(endpoint);
  }
}
