/*
 * Migrates the config of ProgramStart elements for version 11.1.21. It reuses the shared
 * permission mapping from RequestStartConverter and the Java settings mapping from
 * ProgramInterfaceConverter, then moves outLink to link.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.starts;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.acl.historic.v111.java.ProgramInterfaceConverter;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

public class ProgramStartConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("11.1.21");
  }

  @Override
  public void convert(JsonNode process) {
    new JsonProcessSearch(process)
      .type("ProgramStart")
      .findElements()
      .stream()
      .map(element -> element.get("config"))
      .filter(ObjectNode.class::isInstance)
      .map(ObjectNode.class::cast)
      .forEach(ProgramStartConverter::config);
  }

  /**
   * Public and static so that other converters can apply the same steps to a single config.
   */
  public static void config(ObjectNode config) {
    RequestStartConverter.permission(config);
    ProgramInterfaceConverter.javaCommon(config);

    // A missing or non-text outLink still ends up as a link, with the default value. For example,
    // {} gets "link":"eventLink.ivp", and {"outLink":"start.ivp"} gets "link":"start.ivp".
    var link = Optional.ofNullable(config.remove("outLink"))
      .filter(TextNode.class::isInstance)
      .orElse(config.textNode("eventLink.ivp"));

    config.set("link", link);
  }

}
