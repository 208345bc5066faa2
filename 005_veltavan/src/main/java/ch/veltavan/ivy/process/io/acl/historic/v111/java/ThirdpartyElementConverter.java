/*
 * Applies the conversions of three other converters to their third-party counterparts, as the
 * converter for version 11.1.25. ThirdPartyProgramInterface configs go through
 * ProgramInterfaceConverter.config, ThirdPartyProgramStart configs through
 * ProgramStartConverter.config, and ThirdPartyWaitEvent configs through
 * IntermediateWaitEventConverter.config. Each pass skips elements whose config is not an object.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.java;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.acl.historic.v111.starts.ProgramStartConverter;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ThirdpartyElementConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("11.1.25");
  }

  @Override
  public void convert(JsonNode process) {
    // Each pass builds its own JsonProcessSearch, so the process tree is searched three times.
    thirdPartyPI(process);
    thirdPartyStart(process);
    thirdPartyWait(process);
  }

  private static void thirdPartyPI(JsonNode process) {
    new JsonProcessSearch(process)
      .type("ThirdPartyProgramInterface")
      .findElements().stream()
      .map(element -> element.get("config"))
      .filter(ObjectNode.class::isInstance)
      .map(ObjectNode.class::cast)
      .forEach(ProgramInterfaceConverter::config);
  }

  private static void thirdPartyStart(JsonNode process) {
    new JsonProcessSearch(process)
      .type("ThirdPartyProgramStart")
      .findElements().stream()
      .map(element -> element.get("config"))
      .filter(ObjectNode.class::isInstance)
      .map(ObjectNode.class::cast)
      .forEach(ProgramStartConverter::config);
  }

  private static void thirdPartyWait(JsonNode process) {
    new JsonProcessSearch(process)
      .type("ThirdPartyWaitEvent")
      .findElements().stream()
      .map(element -> element.get("config"))
      .filter(ObjectNode.class::isInstance)
      .map(ObjectNode.class::cast)
      .forEach(IntermediateWaitEventConverter::config);
  }

}
