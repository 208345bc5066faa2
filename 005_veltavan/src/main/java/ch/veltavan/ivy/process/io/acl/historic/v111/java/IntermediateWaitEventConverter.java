/*
 * Renames and reshapes the config fields of WaitEvent elements into the layout of version 11.1.24.
 * config runs five steps on one config object: eventBeanClass and eventBeanConfig become javaClass
 * and userConfig, and eventIdConfig becomes eventId. timeoutConfig becomes timeout with its action
 * translated, the task object goes through CustomFieldConverter, and output is moved. config is
 * public and is also run by ThirdpartyElementConverter on ThirdPartyWaitEvent configs.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.java;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.acl.historic.v111.task.CustomFieldConverter;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;
import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeoutAction;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

public class IntermediateWaitEventConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("11.1.24");
  }

  @Override
  public void convert(JsonNode process) {
    new JsonProcessSearch(process).type("WaitEvent").findElements().stream()
      .map(element -> element.get("config"))
      .filter(ObjectNode.class::isInstance)
      .map(ObjectNode.class::cast)
      .forEach(IntermediateWaitEventConverter::config);
  }

  public static void config(ObjectNode config) {
    java(config);
    eventId(config);
    timeout(config);
    task(config);
    output(config);
  }

  private static void java(ObjectNode config) {
    // The old key is removed before the text filter, so a non-text eventBeanClass is dropped
    // rather than kept.
    Optional.ofNullable(config.remove("eventBeanClass"))
    .filter(TextNode.class::isInstance)
    .ifPresent(javaClass -> config.set("javaClass", javaClass));
    
    Optional.ofNullable(config.remove("eventBeanConfig"))
    .ifPresent(userconfig -> config.set("userConfig", userconfig));
  }

  private static void eventId(ObjectNode config) {
    Optional.ofNullable(config.remove("eventIdConfig"))
    .filter(TextNode.class::isInstance)
    .ifPresent(eventId -> config.set("eventId", eventId));
  }

  private static void task(ObjectNode config) {
    Optional.ofNullable(config.remove("task"))
    .filter(ObjectNode.class::isInstance).map(ObjectNode.class::cast)
    .ifPresent(task -> {
      CustomFieldConverter.task(task);
      // Setting the removed key again places it after the fields added by earlier steps, so the
      // call order in config decides the field order.
      config.set("task", task);
    });
  }

  private static void output(ObjectNode config) {
    Optional.ofNullable(config.remove("output"))
    .ifPresent(out -> config.set("output", out));
  }

  private static void timeout(ObjectNode config) {
    var oldTime = Optional.ofNullable(config.remove("timeoutConfig"))
    .filter(ObjectNode.class::isInstance).map(ObjectNode.class::cast);
    if (oldTime.isEmpty()) {
      return;
    }
    ObjectNode timeout = oldTime.get();
    // The action text is looked up among the ACTIONS values, e.g. "destroyTask" becomes
    // DESTROY_TASK; an unknown or non-text action is removed and not written back.
    Optional.ofNullable(timeout.remove("action"))
    .filter(TextNode.class::isInstance).map(TextNode.class::cast)
    .map(TextNode::asText)
    .flatMap(IntermediateWaitEventConverter::forRef)
    .map(Enum::name)
    .ifPresent(action -> timeout.put("action", action));
    config.set("timeout", timeout);
  }

  /**
   * Reverse lookup by a linear scan over the map entries; it returns empty when no value matches
   * exactly.
   */
  private static Optional<IntermediateEventTimeoutAction> forRef(String actionRef) {
    for (var entry : ACTIONS.entrySet()) {
      if (entry.getValue().equals(actionRef)) {
        return Optional.of(entry.getKey());
      }
    }
    return Optional.empty();
  }
  
  /**
   * Maps each timeout action to its old string form and is filled once in the static block below.
   */
  private static final Map<IntermediateEventTimeoutAction, String> ACTIONS = new HashMap<>();
  static {
    ACTIONS.put(IntermediateEventTimeoutAction.NOTHING, "nothing");
    ACTIONS.put(IntermediateEventTimeoutAction.DESTROY_TASK, "destroyTask");
    ACTIONS.put(IntermediateEventTimeoutAction.CONTINUE_WITHOUT_EVENT, "continue");
  }

}
