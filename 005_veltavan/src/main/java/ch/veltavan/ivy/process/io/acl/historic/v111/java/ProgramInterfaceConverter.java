/*
 * Reshapes the config of ProgramInterface elements for version 11.1.23. config moves outerBean and
 * beanConfig to javaClass and userConfig, folds timeout and timeoutExceptionHandler into a timeout
 * object, and sets exceptionHandler again. config and javaCommon are public, and
 * ThirdpartyElementConverter runs config on ThirdPartyProgramInterface configs.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.java;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

public class ProgramInterfaceConverter implements JsonConverter {
  @Override
  public JsonVersion version() {
    return new JsonVersion("11.1.23");
  }

  @Override
  public void convert(JsonNode process) {
    new JsonProcessSearch(process)
      .type("ProgramInterface")
      .findElements().stream()
      .map(element -> element.get("config"))
      .filter(ObjectNode.class::isInstance)
      .map(ObjectNode.class::cast)
      .forEach(ProgramInterfaceConverter::config);
  }

  public static void config(ObjectNode config) {
    javaCommon(config);
    // timeout removes the old text timeout before this set places the new object under the same
    // key.
    timeout(config).ifPresent(timeout -> config.set("timeout", timeout));
    moveException(config);
  }

  public static void javaCommon(ObjectNode config) {
    Optional.ofNullable(config.remove("outerBean"))
    .filter(TextNode.class::isInstance)
      .ifPresent(javaClass -> config.set("javaClass", javaClass));
    Optional.ofNullable(config.remove("beanConfig"))
      .ifPresent(userconfig -> config.set("userConfig", userconfig));
  }

  private static Optional<JsonNode> timeout(ObjectNode config) {
      var timeout = new NodeWriter();
      Optional.ofNullable(config.remove("timeout"))
        .filter(TextNode.class::isInstance)
        .filter(time -> !time.asText().isBlank())
        .ifPresent(timeout.field("seconds")::write);
      Optional.ofNullable(config.remove("timeoutExceptionHandler"))
        .filter(TextNode.class::isInstance)
        .ifPresent(timeout.field("error")::write);
      return timeout.getJson();
  }

  private static void moveException(ObjectNode config) {
    // Removing and setting again moves exceptionHandler behind the new timeout field; a non-text
    // value is dropped.
    Optional.ofNullable(config.remove("exceptionHandler"))
    .filter(TextNode.class::isInstance)
    .ifPresent(ex -> config.set("exceptionHandler", ex));
  }
}
