/*
 * Records a description of the remote client for the duration of the remaining filter chain. It
 * pushes the description onto an Ivy thread-local stack named "client" and pops it again
 * afterwards. The description is built from the servlet request's remote host and address.
 */
package ch.veltavan.ivy.webserver.internal.filter;

import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import javax.servlet.http.HttpServletRequest;

public final class RemoteClientFilter extends AbstractFilter {

  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception {
    String remoteClient = getRemoteClient(requestContext);

    new RemoteClientContext(remoteClient).executeInContext(chain::next);
  }

  private String getRemoteClient(HttpRequestContext requestContext) {
    HttpServletRequest request = requestContext.request();

    String remoteClient = request.getRemoteAddr();
    String host = request.getRemoteHost();

    if (host != null && !host.equals(remoteClient)) {
      return host + " (" + remoteClient + ")";
    }
    return remoteClient;
  }

  private static final class RemoteClientContext extends AbstractExecutionContext {

    private static final IIvyThreadLocalStack<String> currentRemoteClient =
            IvyThreadContext.createNewIvyThreadLocalStack("client", true);
    
    private final String remoteClient;

    private RemoteClientContext(String remoteClient) {
      this.remoteClient = remoteClient;
    }

    @Override
    protected void pushContext() {
      currentRemoteClient.push(remoteClient);
    }

    @Override
    protected void popContext() {
      currentRemoteClient.pop();
    }
  }
}
