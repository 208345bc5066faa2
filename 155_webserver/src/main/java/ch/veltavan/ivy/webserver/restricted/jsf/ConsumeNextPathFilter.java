package ch.veltavan.ivy.webserver.restricted.jsf;

import ch.veltavan.ivy.webserver.internal.filter.AbstractFilter;
import ch.veltavan.ivy.webserver.internal.filter.FilterChain;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

/**
 * This filter removes a single path part before passing on the
 * request to the next filter(s).
 */
public class ConsumeNextPathFilter extends AbstractFilter{

  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception {
    requestContext.path().getNextPart(); // removes pathpart;
    chain.next();
  }

}
