/*
 * Immutable app, pmv and file triple naming what the editor works on; UNDEFINED sets all three to
 * empty strings.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.data;

import ch.veltavan.ivy.lsp.common.protocol.context.FileContextProvider;

public record CmsEditorDataContext(String app, String pmv, String file) implements FileContextProvider
{
  public static final CmsEditorDataContext UNDEFINED = new CmsEditorDataContext("", "", "");
}
