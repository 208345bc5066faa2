/*
 * Fills gaps in an OpenAPI model with engine defaults. It adds a global security requirement
 * naming HTTP basic and JWT bearer schemes, and a server entry pointing at the engine's external
 * API base. Each public method leaves the model alone when that part is already set, so security
 * or servers supplied by the caller are kept. The server URL combines the external engine URI with
 * the current context path, and the port becomes a {port} template variable.
 */
package ch.veltavan.ivy.engine.rest.service.jersey.api;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.security.ISecurityContext;

import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.security.SecurityRequirement;
import io.swagger.v3.oas.models.security.SecurityScheme;
import io.swagger.v3.oas.models.servers.Server;
import io.swagger.v3.oas.models.servers.ServerVariable;
import io.swagger.v3.oas.models.servers.ServerVariables;

import java.net.URI;
import java.util.Map;

import org.apache.commons.lang3.Strings;

class EngineHttpFilter {

  private static final Map<String, SecurityScheme> AUTHS = Map.of(
          "basicAuth", httpBasic(),
          "bearerAuth", jwtBearer()
          );

  static void addAuth(OpenAPI openAPI) {
    // Any existing security list, even an empty one, stops the defaults from being added.
    if (openAPI.getSecurity() != null) {
      return;
    }
    var require = new SecurityRequirement();
    // Both scheme names go into one requirement object; Map.of has no fixed iteration order, so
    // their order may differ between runs.
    AUTHS.keySet().stream().forEach(require::addList);
    openAPI.addSecurityItem(require);
    // Components must exist before schemes are registered, since the next statement calls
    // getComponents() without a null check.
    if (openAPI.getComponents() == null) {
      openAPI.setComponents(new Components());
    }
    AUTHS.entrySet().forEach(auth -> openAPI.getComponents()
            .addSecuritySchemes(auth.getKey(), auth.getValue()));
  }

  private static SecurityScheme httpBasic() {
    var scheme = new SecurityScheme();
    scheme.setType(SecurityScheme.Type.HTTP);
    scheme.setScheme("basic");
    return scheme;
  }

  private static SecurityScheme jwtBearer() {
    var jwt = new SecurityScheme();
    jwt.setType(SecurityScheme.Type.HTTP);
    jwt.setScheme("bearer");
    jwt.setBearerFormat("JWT");
    return jwt;
  }

  static void addEngineServer(OpenAPI openAPI) {
    if (openAPI.getServers() != null) {
      return;
    }
    var ivyHost = new Server();
    var port = String.valueOf(engineUri().getPort());
    var baseUri = Strings.CS.replaceOnce(baseUri(), ":" + port + "/", ":{port}/");
    ivyHost.setUrl(baseUri);
    var serverVar = new ServerVariable();
    serverVar.setDefault(port);
    var serverVars = new ServerVariables();
    serverVars.addServerVariable("port", serverVar);
    ivyHost.setVariables(serverVars);
    openAPI.addServersItem(ivyHost);
  }

  private static String baseUri() {
    String baseUri = engineUri()
            .resolve(basePath())
            .toASCIIString();
    baseUri = Strings.CS.appendIfMissing(baseUri, "/");
    return baseUri+"api";
  }

  private static String basePath() {
    // Falls back to the security context's context path when no application is current.
    IApplication app = IApplication.current();
    if (app != null) {
      return app.getContextPath();
    }
    return ISecurityContext.current().contextPath();
  }


  private static URI engineUri() {
    return EngineUriResolver.instance().external();
  }
}
