package ch.veltavan.swt.table;

/**
 * Whether the rows of a table are changed in place by an edit (MUTABLE) or are values that an edit
 * replaces by a new row (IMMUTABLE).
 */
public enum Mutability
{
  MUTABLE,
  IMMUTABLE
}
