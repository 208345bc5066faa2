/*
 * Builds inline render requests for a content object.
 */
package ch.veltavan.ivy.renderer;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.renderer.internal.InlineRenderRequest;
import ch.veltavan.ivy.security.ISession;

import java.util.Map;

public class RenderRequestFactory {

  public static IInlineRenderRequest createInlineRenderRequest(ContentObject co) {
    // Takes project and session from Project.current() and ISession.current() and passes an empty
    // immutable parameter map.
    return new InlineRenderRequest(Project.current(), Map.of(), ISession.current(), co);
  }
  
  /**
   * The caller supplies every part explicitly; the parameter map is passed on as given.
   */
  public static IInlineRenderRequest createRootInlineRenderRequest(
          Project project, 
          Map<String, Object> parameters,
          ISession session, 
          ContentObject co) {
    return new InlineRenderRequest(project, parameters, session, co);
  }
}
