/*
 * Declares five enum constants: COUNT, MIN, MAX, AVG and SUM.
 */
package ch.veltavan.ivy.persistence.restricted.query;

public enum AggregateFunction
{
  COUNT,
  MIN,
  MAX,
  AVG,
  SUM
}
