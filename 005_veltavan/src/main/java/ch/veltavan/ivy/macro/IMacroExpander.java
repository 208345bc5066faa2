package ch.veltavan.ivy.macro;

import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

/**
 * Expands the macros of a text: every embedded script ({@code <%= ... %>}) is evaluated and
 * replaced by its result.
 */
public interface IMacroExpander
{
  /**
   * Expands the macros with the script context of a request.
   *
   * @param stringToExpand text with macros
   * @param request the request whose script context is used
   * @param response the response of the request
   * @return the expanded text
   * @throws MacroException if a macro cannot be expanded
   */
  public String expandMacros(String stringToExpand, IRequest request, IResponse response) throws MacroException;

  /**
   * Expands the macros with the given script context.
   *
   * @param stringToExpand text with macros
   * @param baseContext the script context the macros are evaluated in
   * @param engine the script engine
   * @return the expanded text
   * @throws MacroException if a macro cannot be expanded
   */
  public String expandMacros(String stringToExpand, IIvyScriptContext baseContext, IIvyScriptEngine engine) throws MacroException;
}
