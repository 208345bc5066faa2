/*
 * Single-method callback that takes and returns nothing, so a lambda can implement it.
 */
package ch.veltavan.ivy.java.internal;

@FunctionalInterface
public interface IClassLoaderDeprecationListener
{
  
  void classLoaderDeprecated();
  
}
