/*
 * One table with its derived entity class name and its columns.
 */
package ch.veltavan.ivy.database.editor.lsp;

import java.util.List;

public record DatabaseTable(String name, String entityClassName, List<DatabaseColumn> columns) {}
