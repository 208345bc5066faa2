/*
 * Request arguments listing the URIs of content objects to delete in the context's CMS.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.args;

import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsEditorDataContext;

import java.util.List;

public record CmsDeleteArgs(CmsEditorDataContext context, List<String> uris) implements CmsArgs {

}
