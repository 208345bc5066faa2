/*
 * Kinds of artifact an import option can request for one table.
 */
package ch.veltavan.ivy.database.editor.lsp;

public enum ImportOptions {
  EntityClass,
  FormDialog,
  Process,
  Repository,
  Enum
}
