/*
 * A request type that can also supply an IvyScript context bound to a given response, and a script
 * engine.
 */
package ch.veltavan.ivy.request.restricted;

import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.internal.di.IvyScriptContextRequestProvider;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

import com.google.inject.ProvidedBy;

/**
 * When no explicit binding exists, Guice obtains instances through
 * IvyScriptContextRequestProvider. RequestModule does not bind this interface itself.
 */
@ProvidedBy(IvyScriptContextRequestProvider.class)
public interface IIvyScriptContextRequest extends IRequest {

  /**
   * The response is passed in so the returned context is built for that specific response.
   */
  IIvyScriptContext getContext(IResponse response) throws IvyScriptException;
  
  IIvyScriptEngine getScriptEngine();
  
}
