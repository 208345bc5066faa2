/*
 * Keeps the macro expander manager passed at construction and hands it to subclasses, which
 * implement execute to turn a content object and arguments into text.
 */
package ch.veltavan.ivy.macro.internal.macros;

import ch.veltavan.ivy.cm.IContentObject;
import ch.veltavan.ivy.cm.impl.ICmMacro;
import ch.veltavan.ivy.macro.IMacroExpanderManager;

/**
 * Base class for content management macros that keeps the macro expander manager.
 **/
public abstract class AbstractCmMacro implements ICmMacro
{
  /**
   * Assigned only in the constructor; no null check is made.
   */
  private IMacroExpanderManager fMacroExpanderManager;
  
  public AbstractCmMacro(IMacroExpanderManager macroExpanderManager)
  {
    fMacroExpanderManager = macroExpanderManager;
  }

  protected IMacroExpanderManager getMacroExpanderManager()
  {
    return fMacroExpanderManager;
  }

  /**
   * Arguments may be empty because the parameter is varargs.
   */
  public abstract String execute(IContentObject contentObject, Object... arguments);
  
}
