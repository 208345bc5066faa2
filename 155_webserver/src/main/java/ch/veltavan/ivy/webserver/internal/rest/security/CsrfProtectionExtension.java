/*
 * Wraps Jersey's CSRF filter, which rejects modifying requests that lack the X-Requested-By
 * header. Its BadRequestException is replaced by one whose message names that header.
 */
package ch.veltavan.ivy.webserver.internal.rest.security;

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
      throw new BadRequestException("Header 'X-Requested-By' is missing but it is required"
              + " for modifying operations (such as POST/PUT).");
    }
  }

}
