/*
 * Copies the facade that ProcessModelInternas.facadeOf derives from a project process manager into
 * a memory process environment builder, under the key "zFacade".
 */
package ch.veltavan.ivy.process.rdm;

import ch.veltavan.ivy.process.model.memory.MemoryProcessFactory;

/**
 * Inject context of project process manager
 */
public class ProcessEnvironmentInternas
{
  public static void apply(MemoryProcessFactory.MemoryProcessEnvironment.Builder builder, IProjectProcessManager mgr)
  {
    builder.env("zFacade", ProcessModelInternas.facadeOf(mgr));
  }

}
