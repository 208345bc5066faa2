/*
 * Gives access to the environment of a process: its ZFacade, its path and its element attribute
 * store, or null when a provider does not handle it.
 */
package ch.veltavan.ivy.process.model.env;

import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.process.store.ElementAttributeStore;

/**
 * Retrieves the currently running process environment
 *
 */
public interface ProcessEnvironmentProvider
{
  ProcessEnv of(ch.veltavan.ivy.process.model.Process p);

  public interface ProcessEnv
  {
    ZFacade getZFacade();

    String getPath();

    ElementAttributeStore getAttributeRepo();
  }
}
