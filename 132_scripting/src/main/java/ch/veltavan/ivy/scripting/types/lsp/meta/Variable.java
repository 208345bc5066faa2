package ch.veltavan.ivy.scripting.types.lsp.meta;

/**
 * Represents a Variable/attribute of an Ivy class.
 * 
 * @param attribute the name of the variable
 * @param type the java class name of the object, like "java.lang.String"
 * @param simpleType the simple name of the type, like "String"
 * @param description the description of the element
 */
public record Variable(String attribute, String type, String simpleType, String description) {}
