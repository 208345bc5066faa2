/*
 * Holds the request, response and content object value of one render call and lazily builds the
 * scripting helpers that renderers need from them. These are a runtime logger, the script engine
 * of the request's project, the request's script context and an embedded script expander. Each
 * helper is created on first use and cached in a field for later calls. Expanding embedded scripts
 * combines the expander, the context and the engine, and reports any script failure as an internal
 * server error for the held request and response.
 */
package ch.veltavan.ivy.renderer.internal.renderer;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.request.restricted.IIvyScriptContextRequest;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.expander.EmbeddedScriptExpanderFactory;
import ch.veltavan.ivy.scripting.expander.IEmbeddedScriptExpander;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.log.Logger;

/**
 * Info object used while rendering content objects. 
 */
public class RenderInfo
{
  private  IRequest request;
  private  IResponse response;
  private  IContentObjectValue coValue;
  private  Logger runtimeLogger;
  private  IEmbeddedScriptExpander macroExpander;
  private  IIvyScriptContext scriptContext;
  private  IIvyScriptEngine scriptEngine;

  public RenderInfo( IRequest _request,
                     IResponse _response,
                     IContentObjectValue _coValue)
  {
    request = _request;
    response = _response;
    coValue = _coValue;
  }
  
  public String coUri()
  {
    try
    {
      return coValue.getContentObject().getUri();
    }
    catch( PersistencyException ex)
    {
      // A persistence failure yields an empty string instead of an exception, so callers can use
      // the URI in messages without extra handling.
      return "";
    }
  }

  public Logger getRuntimeLogger()
  {
    if (runtimeLogger == null)
    {
       runtimeLogger = MetaData.getRuntimeLog(RuntimeLogCategory.HTML);
    }
    return runtimeLogger;
  }

  public IIvyScriptEngine getIvyScriptEngine() throws RequestException
  {
    if (scriptEngine == null)
    {
      // Only process model version requests have a project. For any other request the engine stays
      // null, null is returned, and the lookup is repeated on every call.
      if (request instanceof IProcessModelVersionRequest)
      {
        try
        {
          scriptEngine = ((IProcessModelVersionRequest)request).getProject().getIvyScriptEngine();
        }
        catch( PersistencyException ex)
        {
          throw RequestException.internalServerError(ex, request, response).build();
        }
      }
    }
    return scriptEngine;
  }

  public IIvyScriptContext getIvyScriptContext() throws RequestException
  {
    try
    {
      if (scriptContext == null)
      {
        // The request must implement the script context request interface; otherwise the cast
        // throws ClassCastException.
        scriptContext = ((IIvyScriptContextRequest)request).getContext(response);
        if (scriptContext == null)
        {
          // A null context from the request is not cached: a fresh empty context is returned this
          // time, and the request is asked again on the next call.
          return IvyScriptContextFactory.createIvyScriptContext();
        }
      }
      return scriptContext;
    }
    catch( PersistencyException ex)
    {
      throw RequestException.internalServerError(ex, request, response).build();
    }
    catch( IvyScriptException ex)
    {
      throw RequestException.internalServerError(ex, request, response).build();
    }
  }

  public IIvyScriptClassRepository getIvyScriptClassRepository() throws RequestException
  {
    // Needs a non-null engine, so this works only for process model version requests.
    return getIvyScriptEngine().getClassRepository();
  }

  public IEmbeddedScriptExpander getScriptExpander()
  {
    if (macroExpander == null)
    {
      macroExpander = EmbeddedScriptExpanderFactory.createExpander();
    }
    return macroExpander;
  }
  
  public String expandEmbeddedScripts(String template) throws RequestException
  {
    return expandEmbeddedScripts(template, getIvyScriptContext());
  }

  public String expandEmbeddedScripts(String template, IIvyScriptContext context) throws RequestException
  {
    try 
    {
      return getScriptExpander().expandEmbeddedScripts(template, context, getIvyScriptEngine(), false);
    }
    catch( IvyScriptParserException ex )
    {
      throw RequestException.internalServerError(ex, request, response).build();
    }
    catch( IvyScriptException ex )
    {
      throw RequestException.internalServerError(ex, request, response).build();
    }
  }
  
}
