/*
 * Pairs the CMS context with a list of value updates, each for one content URI.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.args;

import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsEditorDataContext;

import java.util.List;

public record CmsUpdateValuesArgs(CmsEditorDataContext context, List<CmsUpdateValuesRequest> updateRequests) implements CmsArgs {

}
