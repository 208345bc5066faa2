/*
 * Lists the cardinalities that an entity class field can have.
 */
package ch.veltavan.ivy.scripting.dataclass;

public enum EntityClassFieldAssociation
{
  ONE_TO_ONE,
  ONE_TO_MANY,
  MANY_TO_ONE;
}
