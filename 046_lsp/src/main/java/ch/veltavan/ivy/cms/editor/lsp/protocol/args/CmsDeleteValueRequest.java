/*
 * Identifies one value to delete by content URI and language tag.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.args;

public record CmsDeleteValueRequest(String uri, String languageTag) {}
