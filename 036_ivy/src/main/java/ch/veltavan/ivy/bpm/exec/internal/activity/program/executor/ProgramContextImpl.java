/*
 * Context handed to a program execution, exposing its read-only configuration, a scripting service
 * and information about the process element.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.program.executor;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.bpm.exec.internal.activity.program.ProgramInterfaceExecutorConfig;
import ch.veltavan.ivy.process.program.element.ProgramElementInfo;
import ch.veltavan.ivy.process.program.exec.ProgramConfig;
import ch.veltavan.ivy.process.program.exec.ProgramContext;
import ch.veltavan.ivy.process.program.script.ScriptingService;

public class ProgramContextImpl implements ProgramContext
{

  final ProgramConfig config;
  /**
   * Fetched from the global injector while the object is built, before the constructor body runs.
   */
  final ScriptingServiceImpl scripting = DiCore.getGlobalInjector().getInstance(ScriptingServiceImpl.class);
  final ProgramElementInfo element;

  public ProgramContextImpl(ProgramConfig config, ProgramInterfaceExecutorConfig.ElementInfoConfig element)
  {
    // The raw element config is wrapped in a ProgramElementInfoImpl.
    this.element = new ProgramElementInfoImpl(element);
    this.config = config;
  }

  public ProgramConfig config()
  {
    return config;
  }

  public ScriptingService script()
  {
    return scripting;
  }

  public ProgramElementInfo element()
  {
    return element;
  }
}
