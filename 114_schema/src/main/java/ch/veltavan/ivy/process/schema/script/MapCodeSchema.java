package ch.veltavan.ivy.process.schema.script;

import ch.veltavan.ivy.process.schema.hint.MultiLine;

/**
 * Describes a mapping that uses plain Java code, incorporating constructs such as loops and conditional branches to manage
 * the transformation.
 */
public class MapCodeSchema
{
  /**
   * Defines the mapping between process attributes (keys) and Java local variables (values)
   */
  public MappingsSchema map;
  /**
   * Provides the Java code that combines local variables to perform the mapping.
   * The result of the mapping is implicitly specified by the returned java object of the code.
   */
  @MultiLine
  public String code;
}
