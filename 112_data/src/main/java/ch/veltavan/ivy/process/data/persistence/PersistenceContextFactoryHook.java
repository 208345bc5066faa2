/*
 * Holds a mutable static switch that makes the factory lookup return null.
 */
package ch.veltavan.ivy.process.data.persistence;

public class PersistenceContextFactoryHook
{
  public static boolean DISABLED = false;
}
