/*
 * Fills in defaults on an OpenAPI model: HTTP basic authentication, and a server entry for the
 * engine's external address. Each method returns early when the model already has security
 * requirements or servers, so values from the user's own definition are kept.
 */
package ch.veltavan.ivy.webserver.internal.rest.api;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.request.EngineUriResolver;

import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.security.SecurityRequirement;
import io.swagger.v3.oas.models.security.SecurityScheme;
import io.swagger.v3.oas.models.servers.Server;
import io.swagger.v3.oas.models.servers.ServerVariable;
import io.swagger.v3.oas.models.servers.ServerVariables;

import java.net.URI;

import org.apache.commons.lang3.Strings;

class EngineHttpFilter {

  static void addBasicAuth(OpenAPI openAPI) {
    if (openAPI.getSecurity() != null) {
      return; // keep user config
    }
    
    SecurityRequirement require = new SecurityRequirement();
    String basic = "basicAuth";
    // The requirement and the scheme are registered under the same key, basicAuth, and that shared
    // key is how the requirement refers to the scheme.
    require.addList(basic);
    openAPI.addSecurityItem(require);
    
    if (openAPI.getComponents() == null) {
      openAPI.setComponents(new Components());
    }
    openAPI.getComponents().addSecuritySchemes(basic, httpBasic());
  }

  private static SecurityScheme httpBasic() {
    SecurityScheme scheme = new SecurityScheme();
    scheme.setType(SecurityScheme.Type.HTTP);
    scheme.setScheme("basic");
    return scheme;
  }

  static void addEngineServer(OpenAPI openAPI) {
    if (openAPI.getServers() != null) {
      return; // keep user config
    }

    Server ivyHost = new Server();

    String port = String.valueOf(engineUri().getPort());
    String baseUri = Strings.CS.replaceOnce(baseUri(), ":" + port + "/", ":{port}/");
    ivyHost.setUrl(baseUri);

    ServerVariable serverVar = new ServerVariable();
    serverVar.setDefault(port);

    ServerVariables serverVars = new ServerVariables();
    serverVars.addServerVariable("port", serverVar);

    ivyHost.setVariables(serverVars);

    openAPI.addServersItem(ivyHost);
  }

  private static String baseUri() {
    String appCtxt = DiCore.getGlobalInjector().getInstance(IApplication.class).getContextPath();
    StringBuilder uri = new StringBuilder(engineUri().toASCIIString());
    uri.append(appCtxt);
    uri.append("/api");
    return uri.toString();
  }

  private static URI engineUri() {
    return EngineUriResolver.instance().external();
  }
  
}
