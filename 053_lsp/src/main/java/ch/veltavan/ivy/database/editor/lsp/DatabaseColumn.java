/*
 * One database column with its mapped entity attribute and generation flags.
 */
package ch.veltavan.ivy.database.editor.lsp;

public record DatabaseColumn(String name, String type, String entityAttributeName, String entityAttributeType, boolean primaryKey, boolean autoIncrement, boolean generate) {}
