/*
 * Project request for inline rendering that keeps its content object and uses the object's URI as
 * the request path. Script evaluation reuses the context of an enclosing script-context request
 * when one exists.
 */
package ch.veltavan.ivy.renderer.internal;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.renderer.IInlineRenderRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.impl.ProjectRequestImpl;
import ch.veltavan.ivy.request.restricted.IIvyScriptContextRequest;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.security.ISession;

import java.util.Map;

public class InlineRenderRequest extends ProjectRequestImpl implements IInlineRenderRequest {
  
  private final ContentObject co;
  
  public InlineRenderRequest(Project project, Map<String, Object> parameters, ISession session, ContentObject co) {
    // co.uri() is read before the field is stored, so a null content object fails here with
    // NullPointerException.
    super(project, co.uri(), parameters, session);
    this.co = co;
  }
  
  @Override
  public ContentObject getContentObject() {
    return co;
  }
  
  @Override
  protected String getDisplayString() {
    return "Inline Render: " + co.uri();
  }
  
  @Override
  public IIvyScriptContext getContext(IResponse response) throws IvyScriptException {
    IIvyScriptContextRequest scriptRequest = getParentRequest(IIvyScriptContextRequest.class);
    if (scriptRequest != null) {
      // Passes null as the response to the parent's getContext; with no such parent, falls back to
      // this project request's base script context.
      return scriptRequest.getContext(null);
    }
    return super.getIvyScriptBaseContext();
  }
}
