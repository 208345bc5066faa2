/*
 * Where nulls go when ordering: database default, first or last.
 */
package ch.veltavan.ivy.persistence.restricted.query.order;

public enum NullOrder
{
  DEFAULT,
  NULL_FIRST,
  NULL_LAST
}
