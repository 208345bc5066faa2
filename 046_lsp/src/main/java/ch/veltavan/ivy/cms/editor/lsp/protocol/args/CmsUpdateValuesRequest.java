/*
 * One content URI with a map of string values to set on it.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.args;

import java.util.Map;

public record CmsUpdateValuesRequest(String uri, Map<String, String> values) {
}
