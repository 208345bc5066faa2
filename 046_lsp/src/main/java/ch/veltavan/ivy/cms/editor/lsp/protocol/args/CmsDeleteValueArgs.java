/*
 * Pairs the CMS context with one request to delete a value.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.args;

import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsEditorDataContext;

public record CmsDeleteValueArgs(CmsEditorDataContext context, CmsDeleteValueRequest deleteRequest) implements CmsArgs {

}
