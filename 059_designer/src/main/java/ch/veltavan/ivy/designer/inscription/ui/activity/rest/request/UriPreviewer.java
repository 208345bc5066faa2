/*
 * Renders a preview of a REST call's full URI for display. preview puts the client base URI and
 * the target path into a UriBuilder, adds query parameters with evaluated and shortened values,
 * fills engine-related ivy templates, then fills path templates from the call merged with client
 * defaults. Expressions that fail to evaluate leave raw text or an unresolved template rather than
 * an error. target and uri are overwritten on each preview call, and the static
 * lastResolvedRegions records where template values were inserted by the latest preview across all
 * instances.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.rest.request;

import ch.veltavan.ivy.application.restricted.ApplicationConstants;
import ch.veltavan.ivy.process.model.element.activity.value.rest.RestTarget;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.rest.client.config.JaxRsUri;
import ch.veltavan.ivy.rest.client.config.JaxRsUri.TemplateRegion;
import ch.veltavan.ivy.rest.client.config.restricted.ClientProperties;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.restricted.execution.IvyScriptExecutor;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ws.rs.core.UriBuilder;

import org.apache.commons.lang3.StringUtils;

public class UriPreviewer
{
  /**
   * Shared by every instance and cleared at the start of each resolveTemplateParams, so it
   * reflects only the latest preview.
   */
  private static List<TemplateRegion> lastResolvedRegions = new ArrayList<>();

  private final IIvyScriptEngine engine;
  private RestTarget target;
  private UriBuilder uri;
  private boolean abbreviate = true;
  private Map<String, Object> pathProperties;

  public UriPreviewer(IIvyScriptEngine engine, Map<String, Object> pathProperties)
  {
    this.engine = engine;
    this.pathProperties = pathProperties;
  }

  public void abbreviate(boolean doAbbreviate)
  {
    abbreviate = doAbbreviate;
  }

  public String preview(String clientPath, RestTarget restTarget)
  {
    target = restTarget;
    String templated = clientPath.replace("${", "{"); // make ${} correct template style
    uri = UriBuilder.fromUri(templated);
    uri.path(target.getPath());
    resolveQueryParams();
    resolveIvyTemplates();
    // merge file path defaults with call-specific
    Mappings pathParams = ClientProperties.merge(target.getTemplateParams(), pathProperties);
    resolveTemplateParams(pathParams);
    return uri.toTemplate();
  }

  private void resolveQueryParams()
  {
    // A parameter with an empty value is not added to the URI at all; one whose expression fails
    // to evaluate is added with its raw text.
    for (Mapping param : target.getQueryParams())
    {
      if (StringUtils.isEmpty(param.getRightSide()))
      {
        continue;
      }
      String expression = param.getRightSide();
        try
        {
          expression = expand(expression);
        }
        catch (Exception ex)
        {
          // can not render expression.... use raw
        }
      expression = abbreviate(expression);
      uri.queryParam(param.getLeftSide(), expression);
    }
  }

  private String abbreviate(String expression)
  {
    // Limit 15 characters, or 10 for expressions starting with ivy. or containing a space;
    // ivy.session.getUser() becomes ivy.ses... (7 characters plus the ellipsis).
    if (StringUtils.isBlank(expression) || !abbreviate)
    {
      return expression;
    }
    int maxLength = 15;
    if (expression.startsWith("ivy.") || expression.contains(" "))
    {
      maxLength = 10;
    }
    return StringUtils.abbreviate(expression, maxLength);
  }

  protected void resolveIvyTemplates()
  {
    try
    {
      // Any IllegalArgumentException here skips the remaining substitutions, while templates
      // already resolved stay resolved.
      URI local = EngineUriResolver.instance().local();
      uri.resolveTemplate("ivy.request.application", "designer");
      uri.resolveTemplate("ivy.engine.context", ApplicationConstants.baseContextName());
      uri.resolveTemplate("ivy.engine.host", local.getHost());
      uri.resolveTemplate("ivy.engine.http.port", local.getPort());
      URI appUri = local.resolve("/").resolve(ApplicationConstants.baseContextName() + "/").resolve("designer");
      uri.resolveTemplate("ivy.app.baseurl", appUri, false); // must be false as we call .toTemplate()
    }
    catch (IllegalArgumentException ex)
    {
      // no local uri can be found -> skip substitution and leave template unresolved
    }
  }

  private void resolveTemplateParams(Mappings templates)
  {
    // Each uri is captured before its substitution so positions are computed against text still
    // holding the braces; empty values and failed expressions leave the template in place.
    lastResolvedRegions.clear();
    for (Mapping param : templates)
    {
      String uriBefore = uri.toTemplate();
      try
      {
        String value = expand(param.getRightSide());
        if (StringUtils.isNotEmpty(value))
        {
          value = abbreviate(value);
          uri.resolveTemplate(param.getLeftSide(), value);
          storeResolvePositions(param.getLeftSide(), uriBefore, value);
        }
      }
      catch (Exception ex)
      {
        // unresolvable value: leave the template as it is
      }
    }
  }

  /**
   * Regions include the braces, so the name is the text inside them. For /a/{id}/b/{id} with value
   * 42, the first region 3 to 7 yields 3 to 5, later regions shift by minus 2, and the second, 10
   * to 14, becomes 8 to 12 and yields 8 to 10.
   */
  private static void storeResolvePositions(String template, String uri, String value)
  {
    List<TemplateRegion> untouchedRegions = Collections.unmodifiableList(new JaxRsUri(uri).getTemplateRegions());
    List<TemplateRegion> templateRegions = new ArrayList<>(untouchedRegions);
    for (int i=0; i < templateRegions.size() ; i++)
    {
      TemplateRegion region = untouchedRegions.get(i);
      String templateNameInRegion = uri.substring(region.start + 1, region.end - 1);
      if (template.equals(templateNameInRegion))
      {
        region = templateRegions.get(i);
        int newEnd = region.start + value.length();
        lastResolvedRegions.add(new TemplateRegion(region.start, newEnd));
        templateRegions = shiftPositionsBy(templateRegions, newEnd - region.end);
      }
    }
  }

  private static List<TemplateRegion> shiftPositionsBy(List<TemplateRegion> regions, int delta)
  {
    return regions.stream()
            .map(region -> new TemplateRegion(region.start + delta, region.end + delta))
            .collect(Collectors.toList());
  }

  /**
   * The unmodifiable list is a view, so a later preview changes what an earlier caller holds.
   */
  public static List<TemplateRegion> getLastResolvedTemplateRegions()
  {
    return Collections.unmodifiableList(lastResolvedRegions);
  }

  protected String expand(String expression)
  {
    // Runs the expression as IvyScript on this engine; a null result throws a NullPointerException
    // on toString, which both callers catch like any other failure.
    var executor = new IvyScriptExecutor(engine);
    Object result = executor.forScript(new IvyScriptCode(expression))
            .execute()
            .getResultAs(Object.class);
    return result.toString();
  }

}
