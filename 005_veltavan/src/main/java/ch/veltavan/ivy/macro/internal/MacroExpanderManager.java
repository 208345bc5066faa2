/*
 * Manager that keeps a name-keyed registry of macros and installs the macro plumbing at start. It
 * registers the content object macro under "co" with content management and binds the simple macro
 * expander class. It starts only after ContentManagementManager, as declared by StartAfter, so
 * that registration target is already running. Expander instances come from MacroExpanderFactory,
 * not from the registry.
 */
package ch.veltavan.ivy.macro.internal;

import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.macro.IMacro;
import ch.veltavan.ivy.macro.IMacroExpander;
import ch.veltavan.ivy.macro.IMacroExpanderManager;
import ch.veltavan.ivy.macro.MacroExpanderFactory;
import ch.veltavan.ivy.macro.SimpleMacroExpander;
import ch.veltavan.ivy.macro.internal.macros.CoMacroImpl;
import ch.veltavan.ivy.macro.simple.SimpleMacroExpanderProvider;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.HashMap;
import java.util.Map;

@Singleton
@StartAfter(ContentManagementManager.class)
public class MacroExpanderManager extends AbstractManager implements IMacroExpanderManager
{
  /**
   * Keyed by macro name: registering a second macro with the same name replaces the first.
   * Unregistering removes whatever macro is stored under that name, even a different object.
   */
  private final Map<String, IMacro> macros = new HashMap<>();
  private final ContentManagementManager contentManagement;
  @Inject
  public MacroExpanderManager(ContentManagementManager contentManagement)
  {
    this.contentManagement = contentManagement;
  }

  @Override
  public IMacroExpander getMacroExpanderInstance()
  {
    return MacroExpanderFactory.getInstance();
  }

  @Override
  public void registerMacro(IMacro macro)
  {
    macros.put(macro.getName(), macro);
  }

  @Override
  public void unregisterMacro(IMacro macro)
  {
    macros.remove(macro.getName());
  }


  @Override
  public IMacro getMacro(String macroName)
  {
    return macros.get(macroName);
  }

  @Override
  protected void doStart()
  {
    contentManagement.registerMacro("co", new CoMacroImpl());
    // Until this runs, ISimpleMacroExpander lookups receive the pass-through default expander.
    SimpleMacroExpanderProvider.bind(SimpleMacroExpander.class);
  }

  @Override
  protected void doStop()
  {
    contentManagement.unregisterMacro("co");
    contentManagement.unregisterMacro("cr");
    // Restores the pass-through default for every later ISimpleMacroExpander lookup.
    SimpleMacroExpanderProvider.unbind();
  }

  @Override
  public String getName()
  {
    return "Macro Expander Manager";
  }
}
