/*
 * Statement kinds a SqlStatement can take; ANY marks a statement carried as free text in an
 * AnyQuery.
 */
package ch.veltavan.ivy.process.model.element.activity.value.db;

public enum QueryKind
{
  READ, WRITE, UPDATE, DELETE, ANY;
}
