/*
 * Finds the environment of a process by asking each registered ProcessEnvironmentProvider in turn
 * and taking the first non-null answer. If no provider answers, it falls back to a volatile
 * environment.
 */
package ch.veltavan.ivy.process.model.env;

import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.process.store.ElementAttributeStore;

import java.util.Objects;

public class ProcessEnvironments
{
  public static ProcessEnvironmentProvider.ProcessEnv of(ch.veltavan.ivy.process.model.Process p)
  {
    // Providers are asked in the order the extension manager returns them, and the first non-null
    // answer wins.
    return IIvyExtensionPointManager.instance().getExtensions(ProcessEnvironmentProvider.class).stream()
            .map(provider -> provider.of(p))
            .filter(Objects::nonNull)
            .findFirst().orElse(new VolatileEnv());
  }

  /**
   * Every getter creates a new object, so nothing written to its facade or attribute store is kept
   * between calls; the path is empty.
   */
  private static class VolatileEnv implements ProcessEnvironmentProvider.ProcessEnv
  {
    @Override
    public ZFacade getZFacade()
    {
      return new ZFacade();
    }

    @Override
    public String getPath()
    {
      return "";
    }

    @Override
    public ElementAttributeStore getAttributeRepo()
    {
      return new ElementAttributeStore();
    }
  }
}
