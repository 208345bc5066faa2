package ch.veltavan.ivy.macro;

import ch.veltavan.ivy.macro.internal.MacroExpander;
import ch.veltavan.ivy.macro.internal.StatefulMacroExpander;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

/**
 * Gives the macro expander.
 */
public final class MacroExpanderFactory
{
  /** The expander holds no state, so one instance serves all threads. */
  private static final IMacroExpander INSTANCE = new MacroExpander();

  private MacroExpanderFactory()
  {
  }

  /**
   * @return the macro expander
   */
  public static IMacroExpander getInstance()
  {
    return INSTANCE;
  }

  /**
   * @param request the request whose script context the macros are evaluated in
   * @param response the response of the request
   * @return an expander bound to the request
   */
  public static IStatefulMacroExpander createMacroExpanderWithState(IRequest request, IResponse response)
  {
    return new StatefulMacroExpander(request, response, INSTANCE);
  }

  /**
   * @param context the script context the macros are evaluated in
   * @param engine the script engine
   * @return an expander bound to the script context
   */
  public static IStatefulMacroExpander createMacroExpanderWithState(IIvyScriptContext context, IIvyScriptEngine engine)
  {
    return new StatefulMacroExpander(context, engine, INSTANCE);
  }
}
