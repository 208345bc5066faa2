/*
 * Mutable holder for an activator's type and name, accessed directly through its public fields.
 */
package ch.veltavan.ivy.process.schema.wf;

public class ActivatorSchema
{
  public ActivatorTypeSchema type;
  public String activator;
}
