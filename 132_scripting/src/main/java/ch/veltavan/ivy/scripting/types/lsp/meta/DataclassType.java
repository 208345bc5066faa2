package ch.veltavan.ivy.scripting.types.lsp.meta;

/**
 * A data class definition.
 * 
 * @param name the name of this type
 * @param fullQualifiedName the full qualified type 
 * @param packageName name of the package the type is located in
 * @param path the path to the type file
 */
public record DataclassType(String name, String fullQualifiedName, String packageName, String path) {}
