/*
 * Request arguments naming the locale tags to remove from the context's CMS.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.args;

import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsEditorDataContext;

import java.util.Set;

public record CmsRemoveLocalesArgs(CmsEditorDataContext context, Set<String> locales) implements CmsArgs {
 
}
