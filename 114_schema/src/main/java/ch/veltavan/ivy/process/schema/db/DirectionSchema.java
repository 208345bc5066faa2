/*
 * Sort direction enum with exactly two values, ascending and descending.
 */
package ch.veltavan.ivy.process.schema.db;

public enum DirectionSchema
{
  ASCENDING,
  DESCENDING
}
