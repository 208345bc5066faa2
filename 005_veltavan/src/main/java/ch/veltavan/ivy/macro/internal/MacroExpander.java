/*
 * Expands embedded scripts in a string, taking the script context and engine either directly or
 * from a request. The request-based overload only picks a context and engine, then calls the
 * context/engine overload. That overload runs a fresh embedded script expander with a fixed
 * iteration limit. Script and persistence errors are rethrown as MacroException, with the original
 * message in the text and the original exception as the cause.
 */
package ch.veltavan.ivy.macro.internal;

import ch.veltavan.ivy.java.IvyScriptEngineProvider;
import ch.veltavan.ivy.macro.IMacroExpander;
import ch.veltavan.ivy.macro.MacroException;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.ProjectRequest;
import ch.veltavan.ivy.request.restricted.IIvyScriptContextRequest;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.expander.EmbeddedScriptExpanderFactory;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

/**
 * The standard macro expander based on Ivyscript and embedded script language.
 *
 */
public class MacroExpander implements IMacroExpander
{
  /**
   * The default maximum iteration limit for resolving script variables.
   */
  private static final int MAX_ITERATIONS = 50;

  @Override
  public String expandMacros(String stringToExpand, IRequest request, IResponse response) throws MacroException
  {
    try
    {
      // a process request of a process model version is no ProjectRequest: it brings its own context and engine
      if (!(request instanceof ProjectRequest) && request instanceof IIvyScriptContextRequest scriptRequest)
      {
        // A script request that is not a ProjectRequest supplies both its own context and its own
        // engine, so no project model is consulted.
        return expandMacros(stringToExpand, scriptRequest.getContext(response), scriptRequest.getScriptEngine());
      }
      // Precondition: any request reaching here is a ProjectRequest that also implements
      // IIvyScriptContextRequest; otherwise these casts throw ClassCastException, which the catch
      // below does not handle.
      ProjectRequest projectRequest = (ProjectRequest)request;
      IIvyScriptContext baseContext = ((IIvyScriptContextRequest)projectRequest).getContext(response);
      // The engine comes from the project model, not from the request; only the context comes from
      // the request.
      IIvyScriptEngine engine = IvyScriptEngineProvider.of(projectRequest.projectModel());
      return expandMacros(stringToExpand, baseContext, engine);
    }
    catch (PersistencyException | IvyScriptException ex)
    {
      throw new MacroException("Error during macro expansion: "+ex.getMessage(), ex);
    }
  }

  @Override
  public String expandMacros(String stringToExpand, IIvyScriptContext baseContext, IIvyScriptEngine engine) throws MacroException
  {
    try
    {
      // A new expander is created for each call, and MAX_ITERATIONS caps the resolution of script
      // variables at 50 iterations.
      return EmbeddedScriptExpanderFactory.createExpander()
              .expandEmbeddedScripts(stringToExpand, baseContext, engine, MAX_ITERATIONS);
    }
    catch (IvyScriptException ex)
    {
      throw new MacroException("Error during macro expansion: "+ex.getMessage(), ex);
    }
  }
}
