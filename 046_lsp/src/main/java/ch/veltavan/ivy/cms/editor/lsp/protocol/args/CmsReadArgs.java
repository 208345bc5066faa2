/*
 * Request arguments for reading the content object at one URI.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.args;

import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsEditorDataContext;

public record CmsReadArgs(CmsEditorDataContext context, String uri) implements CmsArgs {

}
