/*
 * Context handed to each program execution, bundling its read-only config, its element info and a
 * scripting service.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.program.executor;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.bpm.exec.internal.activity.program.ProgramInterfaceExecutorConfig;
import ch.veltavan.ivy.process.program.element.ProgramElementInfo;
import ch.veltavan.ivy.process.program.exec.ProgramConfig;
import ch.veltavan.ivy.process.program.exec.ProgramContext;
import ch.veltavan.ivy.process.program.script.ScriptingService;

public class ProgramContextImpl implements ProgramContext {

  final ProgramConfig config;
  /**
   * Fetched from the global injector when each context is built.
   */
  final ScriptingServiceImpl scripting = DiCore.getGlobalInjector().getInstance(ScriptingServiceImpl.class);
  final ProgramElementInfo element;

  public ProgramContextImpl(ProgramConfig config, ProgramInterfaceExecutorConfig.ElementInfoConfig element) {
    // The raw record is wrapped so programs see only the ProgramElementInfo interface.
    this.element = new ProgramElementInfoImpl(element);
    this.config = config;
  }

  @Override
  public ProgramConfig config() {
    return config;
  }

  @Override
  public ScriptingService script() {
    return scripting;
  }

  @Override
  public ProgramElementInfo element() {
    return element;
  }
}
