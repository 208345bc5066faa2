/*
 * Request arguments for loading CMS data, paired with a set of language tags.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.args;

import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsEditorDataContext;

import java.util.Set;

public record CmsDataArgs(CmsEditorDataContext context, Set<String> languageTags) implements CmsArgs {

}
