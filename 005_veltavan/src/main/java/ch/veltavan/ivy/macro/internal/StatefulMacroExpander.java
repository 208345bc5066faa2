/*
 * Binds an IMacroExpander either to a request/response pair or to a script context/engine pair, so
 * callers expand strings by passing only the text. The mime-type variant runs the same expansion
 * while an inline render response of that type is the active response.
 */
package ch.veltavan.ivy.macro.internal;

import ch.veltavan.ivy.macro.IMacroExpander;
import ch.veltavan.ivy.macro.IStatefulMacroExpander;
import ch.veltavan.ivy.macro.MacroException;
import ch.veltavan.ivy.renderer.IInlineRenderResponse;
import ch.veltavan.ivy.renderer.RenderResponseFactory;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.impl.ResponseContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.util.IvyRuntimeException;

/**
 * Hold the current request for the {@link IMacroExpander} interface.
 * 
 *
 */
public class StatefulMacroExpander implements IStatefulMacroExpander
{
  /**
   * Each constructor sets only one pair of these fields; the other pair stays null.
   */
  private IIvyScriptContext context;
  private IIvyScriptEngine engine;
  private IRequest request;
  private IResponse response;
  private final IMacroExpander expander;
  
  public StatefulMacroExpander(IRequest request, IResponse response, IMacroExpander expander)
  {
    this.request = request;
    this.response = response;
    this.expander = expander;
  }
  
  public StatefulMacroExpander(IIvyScriptContext context, IIvyScriptEngine engine, IMacroExpander expander)
  {
    this.context = context;
    this.engine = engine;
    this.expander = expander;
  }

  @Override
  public String expandMacros(String stringToExpand) throws MacroException
  {
    // A non-null request selects the request overload. If the request constructor was given a null
    // request, the call falls through to context and engine, which are then null as well.
    if (request!=null)
    {
      return expander.expandMacros(stringToExpand, request, response);
    }
    else
    {
      return expander.expandMacros(stringToExpand, context, engine);
    }
  }

  @Override
  public String expandMacros(String stringToExpand, String mimeType) throws MacroException
  {
    IInlineRenderResponse renderResponse = RenderResponseFactory.createInlineRenderResponse(mimeType);
    try
    {
      // callInContext makes the new inline render response the current response for the duration
      // of the expansion.
      return new ResponseContext(renderResponse).callInContext(() -> expandMacros(stringToExpand));
    }
    catch (MacroException ex)
    {
      // Rethrown unchanged so callers still get the checked macro error; every other failure from
      // the context call is wrapped in an unchecked IvyRuntimeException.
      throw ex;
    }
    catch (Exception ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }


}
