package ch.veltavan.ivy.scripting.types.lsp.meta;

/**
 * A class from existing Java deps
 */
public record JavaType(String simpleName, String packageName, String fullQualifiedName) {}
