/*
 * Turns a REST client URI template into a readable preview string. preview first rewrites "${" to
 * "{" so IvyScript-style markers become JAX-RS templates. It then fills the engine templates from
 * the local engine URI, and fills path templates from the client properties by evaluating each
 * mapping's right side as IvyScript. Finally it renders the template and drops a trailing slash.
 * Templates that stay unresolved remain as "{name}" in the output.
 */
package ch.veltavan.ivy.inscription.lsp.meta.rest.impl;

import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.rest.client.config.restricted.ClientProperties;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.execution.IvyScriptExecutor;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.security.context.BaseUrlPath;

import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.UriBuilder;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class RestTargetUrlPreviewer
{
  private final IIvyScriptEngine engine;
  private final Map<String, Object> pathProperties;

  public RestTargetUrlPreviewer(IIvyScriptEngine engine, Map<String, Object> pathProperties)
  {
    this.engine = engine;
    this.pathProperties = pathProperties;
  }

  public String preview(String clientPath)
  {
    var templated = fixJaxRsTemplates(clientPath);
    // The rewrite must come before UriBuilder parses the string, or "${x}" would not be read as
    // the template "x".
    var uri = UriBuilder.fromUri(templated);
    resolveIvyTemplates(uri);
    resolveTemplateParams(uri, ClientProperties.toMappings(pathProperties));
    return Strings.CS.removeEnd(uri.toTemplate(), "/");
  }

  private void resolveIvyTemplates(UriBuilder uri)
  {
    try
    {
      URI local = EngineUriResolver.instance().local();
      // All steps share one try. An IllegalArgumentException from any of them leaves the templates
      // after it unresolved.
      uri.resolveTemplate("ivy.request.application", "designer");
      uri.resolveTemplate("ivy.engine.context", BaseUrlPath.BASE_CONTEXT_NAME);
      uri.resolveTemplate("ivy.engine.host", local.getHost());
      uri.resolveTemplate("ivy.engine.http.port", local.getPort());
      var appUri = local.resolve("/")
              .resolve(BaseUrlPath.BASE_CONTEXT_NAME)
              .resolve("designer");

      // Passing false keeps the slashes inside the app base URL unencoded, so it stays a real
      // path.
      uri.resolveTemplate("ivy.app.baseurl", appUri, false);

    }
    catch (IllegalArgumentException e)
    {
      // optional value behind unknown context
      // http://localhost:9090/calc/soap/{ivy.app.baseurl}
    }
  }

  private void resolveTemplateParams(UriBuilder uri, List<Mapping> templates)
  {
    for (Mapping param : templates)
    {
      try
      {
        // The right side runs as an IvyScript expression. An empty result leaves the template in
        // place, and any error skips only this parameter.
        var value = expand(param.getRightSide());
        if (StringUtils.isNotEmpty(value))
        {
          // The "PATH." prefix is stripped to get the template name, so "PATH.id" resolves "{id}".
          // Braces are removed from the value so it cannot read as another template.
          uri.resolveTemplate(Strings.CS.removeStart(param.getLeftSide(), "PATH."), removeTemplateMarks(value));
        }
      }
      catch (Exception e)
      {
        // pathparam has errors, drop it for preview
      }
    }
  }

  private String removeTemplateMarks(String value)
  {
    return Strings.CS.remove(Strings.CS.remove(fixJaxRsTemplates(value), "{"), "}");
  }

  private String fixJaxRsTemplates(String url)
  {
    // For example, "${ivy.engine.host}" becomes "{ivy.engine.host}".
    return url.replace("${", "{");
  }

  private String expand(String expression)
  {
    // If the result is null, toString throws here, and resolveTemplateParams then drops that
    // parameter.
    return new IvyScriptExecutor(engine)
            .forScript(new IvyScriptCode(expression))
            .execute()
            .getResultAs(Object.class)
            .toString();
    
  }
}
