/*
 * One node in the known-variables tree, holding child nodes of the same shape.
 */
package ch.veltavan.ivy.variables.editor.lsp.meta.known.variables;

import java.util.List;

public record KnownVariables(String name, String namespace, String value, String description, BaseMetaData metaData, List<KnownVariables> children) {}
