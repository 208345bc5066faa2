/*
 * Request arguments naming the locale tags to add to the CMS selected by the context.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.args;

import ch.veltavan.ivy.cms.editor.lsp.protocol.data.CmsEditorDataContext;

import java.util.Set;

public record CmsAddLocalesArgs(CmsEditorDataContext context, Set<String> locales) implements CmsArgs {}
