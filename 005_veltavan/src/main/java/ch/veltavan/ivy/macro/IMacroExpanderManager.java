/*
 * Contract for a manager that registers, unregisters and looks up named macros and hands out the
 * macro expander. Guice binds it to MacroExpanderManager by default, and instance() resolves it
 * from the global injector.
 */
package ch.veltavan.ivy.macro;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.macro.internal.MacroExpanderManager;
import ch.veltavan.ivy.manager.IManager;

import com.google.inject.ImplementedBy;

/**
 * Manages {@link IMacro}s and provides the macro expander.
 */
@ImplementedBy(MacroExpanderManager.class)
public interface IMacroExpanderManager extends IManager {

  IMacroExpander getMacroExpanderInstance();

  void registerMacro(IMacro macro);

  void unregisterMacro(IMacro macro);

  IMacro getMacro(String name);

  static IMacroExpanderManager instance() {
    return DiCore.getGlobalInjector().getInstance(IMacroExpanderManager.class);
  }
}
