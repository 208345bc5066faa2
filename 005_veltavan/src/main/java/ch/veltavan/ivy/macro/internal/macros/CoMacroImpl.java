/*
 * Content management macro that renders a content object inline and returns its output, optionally
 * formatted with arguments. It also expands embedded scripts in a text, using the current
 * request's script context and engine. Rendering failures are logged, not thrown, and the output
 * is still read from the response afterwards. A failed script expansion is logged as well, and the
 * unexpanded text is returned.
 */
package ch.veltavan.ivy.macro.internal.macros;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.impl.ICmMacro;
import ch.veltavan.ivy.renderer.IInlineRenderRequest;
import ch.veltavan.ivy.renderer.IInlineRenderResponse;
import ch.veltavan.ivy.renderer.IRenderEngine;
import ch.veltavan.ivy.renderer.RenderRequestFactory;
import ch.veltavan.ivy.renderer.RenderResponseFactory;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.restricted.IIvyScriptContextRequest;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.expander.EmbeddedScriptExpanderFactory;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.log.Logger;

import java.util.List;

public class CoMacroImpl implements ICmMacro
{

  /**
   * The default maximum iteration limit for resolving script variables.
   */
  private static final int MAX_ITERATIONS = 50;
  private static final Logger LOGGER = Logger.getPackageLogger(CoMacroImpl.class);

  @Override
  public String execute(ContentObject co, Object... arguments)
  {
    IInlineRenderResponse response = RenderResponseFactory.createInlineRenderResponse();

    try
    {
      IInlineRenderRequest request = RenderRequestFactory.createInlineRenderRequest(co);
      IRenderEngine.inline().handleRequest(request, response);
    }
    catch (Exception ex)
    {
      // Swallowed so one bad content object does not abort the surrounding expansion; formatOutput
      // still runs on the same response.
      LOGGER.error("Rendering content object fails", ex);
    }

    return formatOutput(response, arguments);
  }

  private static String formatOutput(IInlineRenderResponse response, Object... arguments)
  {
    // With a null or empty argument array, the raw render output is returned unformatted.
    if (arguments == null || arguments.length < 1)
    {
      return response.getRenderOutput();
    }
    // Only the first argument is used, and it must be a List of values to format into the output;
    // any other type throws ClassCastException.
    List<?> objects = (List<?>)arguments[0];
    return IIvyScriptObjectEnvironment.current().format(response.getRenderOutput(), objects);
  }

  @Override
  public String expandEmbedded(String scriptPart)
  {
    IIvyScriptContextRequest request = getIvyScriptContextRequest();
    try
    {
      return EmbeddedScriptExpanderFactory.createExpander()
              .expandEmbeddedScripts(scriptPart, request.getContext(null), request.getScriptEngine(), MAX_ITERATIONS);
    }
    catch (IvyScriptException ex)
    {
      LOGGER.error("expansion of macros failed in '"+scriptPart+"'.", ex);
      // Returns the original text, so a failing script leaves its source visible in the result.
      return scriptPart;
    }
  }

  /**
   * Throws IllegalStateException when the current request is not a script context request; a null
   * current request also fails the instanceof check.
   */
  private static IIvyScriptContextRequest getIvyScriptContextRequest()
  {
    IRequest request = IRequest.current();
    if (request instanceof IIvyScriptContextRequest)
    {
      return (IIvyScriptContextRequest)request;
    }
    throw new IllegalStateException("Request '"+request+"' is not of kind '"+IIvyScriptContextRequest.class.getSimpleName()+"'.");
  }

}
