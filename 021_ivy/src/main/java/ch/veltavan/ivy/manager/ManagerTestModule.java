/*
 * Guice module whose configure method adds no bindings at all.
 */
package ch.veltavan.ivy.manager;

import com.google.inject.AbstractModule;

public class ManagerTestModule extends AbstractModule
{
  @Override
  protected void configure()
  {
  }
}
