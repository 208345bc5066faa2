/*
 * Request arguments for creating a file content object in the CMS chosen by the context.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.args;

import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsEditorDataContext;
import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsFileDataObject;

public record CmsCreateFileArgs(CmsEditorDataContext context, CmsFileDataObject contentObject) implements CmsArgs {
    
}
