/*
 * A process model version request that carries the content object to render inline, with the
 * object's URI as the request path. When nested under a request that offers an IvyScript context,
 * it reuses that context instead of building its own.
 */
package ch.veltavan.ivy.renderer.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.renderer.IInlineRenderRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.impl.ProcessModelVersionRequest;
import ch.veltavan.ivy.request.restricted.IIvyScriptContextRequest;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.security.ISession;

import java.util.Map;

public class InlineRenderRequest extends ProcessModelVersionRequest implements IInlineRenderRequest
{

  private final ContentObject co;

  public InlineRenderRequest(IProcessModelVersion pmv, Map<String, Object> parameters, ISession session, ContentObject co)
  {
    // co must not be null, since its URI is read for the superclass before the field is set.
    super(pmv, co.uri(), parameters, session);
    this.co = co;
  }

  @Override
  public ContentObject getContentObject()
  {
    return co;
  }

  @Override
  protected String getDisplayString()
  {
    return "Inline Render: " + co.uri();
  }
  
  @Override
  public IIvyScriptContext getContext(IResponse response) throws IvyScriptException
  {
    var scriptRequest = getParentRequest(IIvyScriptContextRequest.class);
    if (scriptRequest != null)
    {
      // The parent's context is asked for with a null response.
      return scriptRequest.getContext(null);
    }
    return super.getIvyScriptBaseContext();
  }

}
