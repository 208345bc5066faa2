/*
 * Immutable description of a content object: name, full path, type, string values and nested
 * children.
 */
package ch.veltavan.ivy.cm.exec.lsp.meta;

import ch.veltavan.ivy.cm.ContentObjectType;

import java.util.List;
import java.util.Map;

public record ContentObject(String name, String fullPath, ContentObjectType type, Map<String, String> values, List<ContentObject> children) {
}
