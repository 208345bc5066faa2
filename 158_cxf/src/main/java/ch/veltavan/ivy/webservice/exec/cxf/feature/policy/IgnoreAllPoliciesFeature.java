/*
 * Switches off WS-Policy handling for a client: initialize puts an empty Policy into the request
 * context under CXF's policy override key, and configure sets a fresh default HTTPClientPolicy on
 * each new HTTP conduit.
 */
package ch.veltavan.ivy.webservice.exec.cxf.feature.policy;

import ch.veltavan.ivy.webservice.exec.feature.WebServiceClientFeature;
import ch.veltavan.ivy.webservice.exec.feature.WebServiceClientFeatureContext;

import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transport.http.HTTPConduitConfigurer;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.apache.neethi.Policy;

public class IgnoreAllPoliciesFeature implements WebServiceClientFeature, HTTPConduitConfigurer
{
  @Override
  public void initialize(WebServiceClientFeatureContext context)
  {
    context.getBindingProvider().getRequestContext().put("org.apache.cxf.ws.policy.override", new Policy());
  }

  @Override
  public void configure(String name, String address, HTTPConduit newConduit)
  {
    // Replaces whatever client settings the conduit had with a default HTTPClientPolicy.
    newConduit.setClient(new HTTPClientPolicy());
  }

}
