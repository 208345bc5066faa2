/*
 * Request arguments for creating a string content object in the CMS chosen by the context.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.args;

import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsEditorDataContext;
import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsStringDataObject;

public record CmsCreateStringArgs(CmsEditorDataContext context, CmsStringDataObject contentObject) implements CmsArgs {

}
