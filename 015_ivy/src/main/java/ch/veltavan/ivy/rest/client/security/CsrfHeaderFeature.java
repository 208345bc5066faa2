/*
 * Client feature that registers Jersey's CsrfProtectionFilter, built with the value "ivy", at
 * header-decorator priority so it runs among the filters that add request headers.
 */
package ch.veltavan.ivy.rest.client.security;

import ch.veltavan.api.PublicAPI;

import javax.ws.rs.Priorities;
import javax.ws.rs.core.Feature;
import javax.ws.rs.core.FeatureContext;

import org.glassfish.jersey.client.filter.CsrfProtectionFilter;

@PublicAPI
public class CsrfHeaderFeature implements Feature {

  private static final String IVY = "ivy";

  @Override
  public boolean configure(FeatureContext context) {
    context.register(new CsrfProtectionFilter(IVY), Priorities.HEADER_DECORATOR);
    // Returning true tells JAX-RS the feature is enabled.
    return true;
  }

}
