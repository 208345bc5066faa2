/*
 * Resolves the runtime context of one process. The module is read directly from the stored
 * ZObject. The facade, the path and the attribute store are fetched again through the supplier on
 * every call.
 */
package ch.veltavan.ivy.process.model.env;

import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.style.ElementStyle;
import ch.veltavan.ivy.process.model.zimpl.LegacyAPI;
import ch.veltavan.ivy.process.store.ElementAttributeStore;

import java.util.function.Supplier;

/**
 * Context of a single model that is running within one ZFacade.
 *
 */
public class ProcessEnvironmentZ
{
  private final ZObject zo;
  private Supplier<ProcessEnvironmentProvider.ProcessEnv> env;

  public ProcessEnvironmentZ(ch.veltavan.ivy.process.model.Process process)
  {
    // Resolves the ZObject once through LegacyAPI, but looks up the environment through
    // ProcessEnvironments each time a getter is called.
    this(LegacyAPI.of(process).getZObject(), () -> ProcessEnvironments.of(process));
  }

  public ProcessEnvironmentZ(ZObject zo, Supplier<ProcessEnvironmentProvider.ProcessEnv> env)
  {
    this.zo = zo;
    this.env = env;
  }

  private ProcessEnvironmentProvider.ProcessEnv env()
  {
    // No caching: if the lookup falls back to a volatile environment, each call can return a new
    // facade or store.
    return env.get();
  }

  public ZFacade getZFacade()
  {
    return env().getZFacade();
  }

  public String getPath()
  {
    return env().getPath();
  }

  public ComponentModule getMod()
  {
    // Comes from the ZObject itself and does not depend on the supplier.
    return zo.getModule();
  }

  public ElementAttributeStore getAttributeRepo()
  {
    return env().getAttributeRepo();
  }

  /**
   * Processes are drawn in BPMN styling.
   */
  public ElementStyle getStyle()
  {
    return ElementStyle.BPMN_STYLING;
  }
}
