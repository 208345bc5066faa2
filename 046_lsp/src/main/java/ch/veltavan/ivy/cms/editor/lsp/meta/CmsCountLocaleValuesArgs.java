/*
 * Request arguments for counting stored values per locale tag in the CMS chosen by the context.
 */
package ch.veltavan.ivy.cms.editor.lsp.meta;

import ch.veltavan.ivy.cms.editor.lsp.protocol.args.CmsArgs;
import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsEditorDataContext;

import java.util.Set;

public record CmsCountLocaleValuesArgs(CmsEditorDataContext context, Set<String> locales) implements CmsArgs {}
