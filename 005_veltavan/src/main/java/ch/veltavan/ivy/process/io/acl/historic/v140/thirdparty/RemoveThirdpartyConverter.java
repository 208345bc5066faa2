/*
 * Turns the ThirdParty element types into their generic counterparts for version 14.0.1 "dev".
 * convert finds elements whose type is a key of CONVERT and makeGeneric rewrites each one in
 * place.
 */
package ch.veltavan.ivy.process.io.acl.historic.v140.thirdparty;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.restricted.search.JCondition;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class RemoveThirdpartyConverter implements JsonConverter
{
  /**
   * Maps each old type to its new one, for example ThirdPartyWaitEvent to WaitEvent; the key set
   * also drives the search filter.
   */
  private final static Map<String, String> CONVERT = Map.of(
          "ThirdPartyProgramStart", "ProgramStart",
          "ThirdPartyProgramInterface", "ProgramInterface",
          "ThirdPartyWaitEvent", "WaitEvent");

  @Override
  public JsonVersion version()
  {
    return new JsonVersion("14.0.1", "dev");
  }

  @Override
  public void convert(JsonNode root)
  {
    // Filtering on the CONVERT keys means makeGeneric only sees elements whose type has a mapping.
    new JsonProcessSearch(root).filter(JCondition.isType(CONVERT.keySet()))
            .findElements().stream()
            .map(ObjectNode.class::cast)
            .forEach(RemoveThirdpartyConverter::makeGeneric);
  }

  private static void makeGeneric(ObjectNode elem)
  {
    // The "impl" entry is dropped along with the type change.
    elem.put("type", CONVERT.get(elem.get("type").asText()));
    elem.remove("impl");
  }
}
