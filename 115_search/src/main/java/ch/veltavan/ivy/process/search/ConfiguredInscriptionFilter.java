/*
 * Selects process elements whose configuration contains text matching a regular expression. A node
 * element's schema-mapped JSON, or a whole process's root JSON, is walked one top-level property
 * at a time, collecting each dotted path to a matching text; elements of any other type give an
 * empty map and never match. The protected matches overload makes the final decision and, by
 * default, accepts any non-empty result.
 */
package ch.veltavan.ivy.process.search;

import ch.veltavan.ivy.process.io.acl.RootProcessIO;
import ch.veltavan.ivy.process.io.config.schema.SchemaMapJson;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.search.By;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

public class ConfiguredInscriptionFilter implements By.Filter<BaseElement>
{
  private final Pattern inscribedValueToFind;

  public ConfiguredInscriptionFilter(Pattern inscribedValueToFind)
  {
    this.inscribedValueToFind = inscribedValueToFind;
  }

  public ConfiguredInscriptionFilter(String regexForInscription)
  {
    // Compiled without flags, so the expression is case sensitive, and an invalid expression
    // throws PatternSyntaxException here.
    this(Pattern.compile(regexForInscription));
  }

  @Override
  public boolean matches(BaseElement element)
  {
    Map<String, String> matches = matchJson(element);
    return matches(element, matches);
  }

  private Map<String, String> matchJson(BaseElement element)
  {
    Map<String, String> matches = new HashMap<>();
    if (element instanceof NodeElement node)
    {
      Optional<JsonNode> json = new SchemaMapJson(node).getAsJson();
      if (json.isPresent())
      {
        var jNode = json.get();
        findMatches(matches, jNode);
      }
    }
    else if (element instanceof ch.veltavan.ivy.process.model.Process proc)
    {
      ObjectNode root = RootProcessIO.writeRoot(proc);
      findMatches(matches, root);
    }
    return matches;
  }

  private void findMatches(Map<String, String> matches, JsonNode jNode)
  {
    for (Map.Entry<String, JsonNode> entry : jNode.properties())
    {
      // A fresh finder per top-level property seeds its path with that property's key, so a hit
      // below "output" is reported with a path starting "output.".
      JsonConfigFinder finder = new JsonConfigFinder(entry.getKey(), inscribedValueToFind);
      finder.visitNode(entry.getValue());
      matches.putAll(finder.matchingConfigs);
    }
  }

  protected boolean matches(BaseElement element, Map<String, String> matchingAspects)
  {
    return !matchingAspects.isEmpty();
  }

}
