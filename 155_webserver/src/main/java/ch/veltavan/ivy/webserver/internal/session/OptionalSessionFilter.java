package ch.veltavan.ivy.webserver.internal.session;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

/**
 * {@link SessionFilter} that does not require a SecurityContext. Without one the request
 * continues without a session.
 */
public final class OptionalSessionFilter extends SessionFilter
{
  @Override
  protected boolean canProvideSession(HttpRequestContext requestContext)
  {
    // Without a SecurityContext the chain runs with no session, instead of failing in getOrThrow.
    return requestContext.get(ISecurityContext.class).isPresent();
  }
}
