/*
 * Pairs the CMS context with one translation request.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.args;

import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsEditorDataContext;

public record CmsTranslationArgs(CmsEditorDataContext context, CmsTranslationRequest translationRequest) implements CmsArgs {

}
