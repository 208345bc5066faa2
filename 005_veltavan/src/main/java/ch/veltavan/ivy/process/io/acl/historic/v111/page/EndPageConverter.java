/*
 * Renames the text-valued template key in a config to page, for every element the search yields
 * that is not of type WebPage.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.page;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JCondition;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.function.Predicate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

public class EndPageConverter implements JsonConverter
{

  @Override
  public JsonVersion version()
  {
    return new JsonVersion("11.1.14");
  }

  @Override
  public void convert(JsonNode process)
  {
    new JsonProcessSearch(process)
            .filter(Predicate.not(JCondition.isType("WebPage")))
            .config(c -> c.get("template") instanceof TextNode)
            .findConfigs()
            .forEach(EndPageConverter::rename);
  }

  private static void rename(ObjectNode config)
  {
    // The config predicate in convert selects text-valued templates, so remove hands back that
    // text. page ends up last in the field order.
    config.set("page", config.remove("template"));
  }
}
