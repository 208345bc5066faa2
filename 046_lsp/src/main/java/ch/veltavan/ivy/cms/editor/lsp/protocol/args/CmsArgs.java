/*
 * Common shape of request arguments that carry a CMS editor data context.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.args;

import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsEditorDataContext;

public interface CmsArgs {

    CmsEditorDataContext context();

}
