/*
 * Serves a swagger-ui configuration in YAML that lists one OpenAPI document for each application
 * in the injected repository. configureServlet registers the servlet at /api-browser/config.yaml.
 * Each request sets the YAML content type and writes a urls array. Every entry points at an
 * application's context path plus /api/openapi.json and is labelled with that application's name.
 */
package ch.veltavan.ivy.webserver.internal.rest.api;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.servlet.AbstractServlet;

import java.io.PrintWriter;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * Provides a swagger-ui configuration.
 */
public class ApiBrowserConfigServlet extends AbstractServlet {

  public static final String API_BROWSER = "api-browser";
  private static final String API_BROWSER_PATH = "/" + API_BROWSER + "/";
  private static final String CONFIG_YAML_PATH = API_BROWSER_PATH + "config.yaml";

  @Inject
  private IApplicationRepository apps;
  
  public static void configureServlet(WebApplicationConfigurator cfg) {
    cfg.addServlet(ApiBrowserConfigServlet.class, CONFIG_YAML_PATH);
  }

  @Override
  protected void doService(HttpRequestContext ctxt) throws Exception {
    ctxt.response().setContentType("application/yaml");
    writeSwaggerUiConfig(ctxt.response().getWriter());
  }

  private void writeSwaggerUiConfig(PrintWriter writer) {
    try {
      writer.println("---");
      writer.println("urls: [ ");
      // Entries are joined with a comma, so an empty repository gives an empty list; for context
      // path /ivy/demo and name demo the entry reads {url: "/ivy/demo/api/openapi.json", name:
      // "demo"}.
      String uris = apps.all().stream()
              .map(ApiBrowserConfigServlet::toUri)
              .collect(Collectors.joining(",  "));
      writer.println(uris);
      writer.println("]");
    } finally {
      // Flushing in finally pushes out whatever was already written, even when reading the
      // applications throws.
      writer.flush();
    }
  }

  private static String toUri(IApplication app) {
    return new StringBuilder()
            .append("{url: \"")
            .append(app.getContextPath())
            .append("/api/openapi.json\", name: \"")
            .append(app.getName())
            .append("\"}")
            .toString();
  }

}
