/*
 * Configures JSF for the root web application: the faces servlet, base filters for the named
 * security context, PrimeFaces, then the EL expression parser.
 */
package ch.veltavan.ivy.webserver.restricted.jsf;

import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;

public class IvyRootFacesConfig
{
  public static void configure(WebApplicationConfigurator cfg, String securityContextName)
  {
    IvyFacesConfig.configureFacesServlet(cfg);
    IvyFacesConfig.configureFiltersBase(cfg, securityContextName);
    IvyFacesConfig.configurePrimeFaces(cfg);
    IvyFacesConfig.configureElExpressionParser();
  }
}
