/*
 * Writes a Swagger UI YAML config listing one OpenAPI JSON URL for each application and each
 * security context, the system context included, and is served at "/api-browser/config.yaml".
 */
package ch.veltavan.ivy.webserver.internal.servlet.apibrowser;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.servlet.AbstractServlet;

import jakarta.inject.Inject;

import java.io.PrintWriter;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ApiBrowserConfigServlet extends AbstractServlet {

  public static final String API_BROWSER = "api-browser";

  @Inject
  private IApplicationRepository apps;
  @Inject
  private ISecurityContextRepository securityContexts;

  public static void configureServlet(WebApplicationConfigurator cfg) {
    // Mapped to a single fixed path, not a path prefix.
    cfg.addServlet(ApiBrowserConfigServlet.class, "/" + API_BROWSER + "/config.yaml");
  }

  @Override
  protected void doService(HttpRequestContext ctxt) throws Exception {
    ctxt.response().setContentType("application/yaml");
    // Output is a small YAML document: a "---" start marker, then a "urls" array of flow-style
    // entries.
    writeSwaggerUiConfig(ctxt.response().getWriter());
  }

  /**
   * The finally block flushes whatever was written, even if reading a repository throws.
   */
  private void writeSwaggerUiConfig(PrintWriter writer) {
    try {
      writer.println("---");
      writer.println("urls: [ ");
      Stream<String> appStream = apps.all().stream().map(ApiBrowserConfigServlet::toUri);
      Stream<String> ctxStream = securityContexts.allWithSystem().stream().map(ApiBrowserConfigServlet::toUri);
      // Entries are joined with a comma and two spaces. With no applications and no contexts, the
      // array holds only an empty line.
      String uris = Stream.concat(appStream, ctxStream).collect(Collectors.joining(",  "));
      writer.println(uris);
      writer.println("]");
    } finally {
      writer.flush();
    }
  }

  private static String toUri(IApplication app) {
    return toUri(app.getContextPath(), app.getName());
  }

  private static String toUri(ISecurityContext ctx) {
    return toUri(ctx.contextPath(), ctx.getName());
  }

  /**
   * For path "/demo" and name "demo", this yields url "/demo/api/openapi.json" with name "demo",
   * and both are inserted verbatim between quotes.
   */
  private static String toUri(String path, String name) {
    String p = path + "/api/openapi.json";
    return PATTERN
            .replace(PATH_CALL, p)
            .replace(NAME_CALL, name);
  }

  /**
   * The template holds "${path}" and "${name}" placeholders that toUri replaces with plain text
   * substitution.
   */
  private static final String PATTERN = """
          {
            url: "${path}",
            name: "${name}"
          }
          """;
  private static final String PATH_CALL = "${path}";
  private static final String NAME_CALL = "${name}";

}
