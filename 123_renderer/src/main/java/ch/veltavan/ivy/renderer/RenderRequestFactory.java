package ch.veltavan.ivy.renderer;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.renderer.internal.InlineRenderRequest;
import ch.veltavan.ivy.security.ISession;

import java.util.Map;

public class RenderRequestFactory
{
  /**
   * Creates an inline request for the following parameters:
   * <ul>
   * <li>The current process model version ({@link IProcessModelVersion#current()}) will be used
   * <li>For context free rendering use {@link #createRootInlineRenderRequest(IProcessModelVersion, Map, ISession, ContentObject)}.
   * <li>The session will be the current session ({@link ISession#current()})
   * </ul>
   *
   * @param co renders this object
   * @return never <code>null<code>
   */
  public static IInlineRenderRequest createInlineRenderRequest(ContentObject co)
  {
    // Uses the current process model version and session with an empty, unmodifiable parameter
    // map, so calling threads need both of them set. The content object must not be null, because
    // its URI becomes the request path.
    return new InlineRenderRequest(
            IProcessModelVersion.current(),
            Map.of(),
            ISession.current(),
            co);
  }
  
  /**
   * Creates a root request for rendering.
   * 
   * @param pmv used to find the {@link ContentManagement}
   * @param parameters that may be interpreted by the future implementation of the rendering request scope 
   * @param session decides which content object value is to be displayed
   * @param co renders this object
   * @return never <code>null<code>
   */
  public static IInlineRenderRequest createRootInlineRenderRequest(IProcessModelVersion pmv, Map<String,Object> parameters, ISession session, ContentObject co)
  {
    // Nothing is taken from the current thread here; all context comes from the arguments.
    return new InlineRenderRequest(pmv, parameters, session, co);
  }
}
