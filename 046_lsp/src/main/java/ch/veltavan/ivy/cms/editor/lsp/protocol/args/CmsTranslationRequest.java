/*
 * Translation request with content URIs, one source language tag and a set of target language
 * tags.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.args;

import java.util.Set;

public record CmsTranslationRequest(Set<String> uris, String sourceLanguageTag, Set<String> targetLanguageTags) {
}
