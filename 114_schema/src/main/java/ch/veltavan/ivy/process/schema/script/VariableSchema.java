package ch.veltavan.ivy.process.schema.script;

/**
 * Represents a variable within the process with additional details.
 *
 * @param name  the name of the variable
 * @param type  the type of the variable
 * @param desc  a description of the variable
 */
public record VariableSchema(String name, String type, String desc)
{}
