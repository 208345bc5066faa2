/*
 * Runs Jersey's CsrfProtectionFilter and replaces its BadRequestException with one whose message
 * names the missing X-Requested-By header; the original exception is not chained.
 */
package ch.veltavan.ivy.engine.rest.service.jersey.security;

import java.io.IOException;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.container.ContainerRequestContext;

import org.glassfish.jersey.server.filter.CsrfProtectionFilter;

public class CsrfProtectionExtension extends CsrfProtectionFilter {
  @Override
  public void filter(ContainerRequestContext rc) throws IOException {
    try {
      super.filter(rc);
    } catch (BadRequestException ex) {
      throw new BadRequestException("Header 'X-Requested-By' is missing but it is required for modifying operations (such as POST/PUT).");
    }
  }
}
