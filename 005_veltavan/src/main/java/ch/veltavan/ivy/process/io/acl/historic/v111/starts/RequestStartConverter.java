/*
 * Migrates RequestStart configs for version 11.1.18. It runs four steps on each config: the shared
 * steps in lts11, then request, then permission, and last two boolean renames. Flat fields are
 * grouped into nested request and permission objects. lts11 and permission have package access, so
 * the other start converters in this package reuse them.
 */
package ch.veltavan.ivy.process.io.acl.historic.v111.starts;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.historic.v111.task.CustomFieldConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.task.PriorityConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.task.ResponsibleConverter;
import ch.veltavan.ivy.process.io.restricted.search.JsonProcessSearch;

import java.util.Objects;
import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

public class RequestStartConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("11.1.18");
  }

  @Override
  public void convert(JsonNode process) {
    new JsonProcessSearch(process)
      .type("RequestStart")
      .findElements()
      .stream()
      .map(element -> element.get("config"))
      .filter(ObjectNode.class::isInstance)
      .map(ObjectNode.class::cast)
      .forEach(RequestStartConverter::config);
  }

  private static void config(ObjectNode config) {
    lts11(config);
    request(config);
    permission(config);

    // Only boolean values are carried over, but the old key is removed either way.
    Optional.ofNullable(config.remove("triggerEnabled"))
      .filter(BooleanNode.class::isInstance)
      .ifPresent(enabled -> config.set("triggerable", enabled));

    Optional.ofNullable(config.remove("persist"))
      .filter(BooleanNode.class::isInstance)
      .ifPresent(persist -> config.set("persistOnStart", persist));
  }

  /**
   * Renames callSignature to signature, then migrates the task object and the case object. It
   * applies only the custom field step to case, while task also gets the priority and responsible
   * steps.
   */
  static void lts11(ObjectNode config) {
    SignatureConverter.rename(config);

    Optional.ofNullable(config.get("task"))
      .filter(ObjectNode.class::isInstance)
      .map(ObjectNode.class::cast)
      .ifPresent(RequestStartConverter::task);

    Optional.ofNullable(config.get("case"))
      .filter(ObjectNode.class::isInstance)
      .map(ObjectNode.class::cast)
      .ifPresent(CustomFieldConverter::task);
  }

  private static void task(ObjectNode task) {
    CustomFieldConverter.task(task);
    PriorityConverter.task(task);
    ResponsibleConverter.task(task);
  }

  /**
   * Each old top-level key is removed and, when its type matches, written into a new request
   * object. The request key is set only if the writer returns JSON.
   */
  private static void request(ObjectNode config) {
    var request = new NodeWriter();

    Optional.ofNullable(config.remove("requestEnabled"))
      .filter(BooleanNode.class::isInstance)
      .ifPresent(request.field("isHttpRequestable")::write);

    Optional.ofNullable(config.remove("startName"))
      .filter(TextNode.class::isInstance)
      .ifPresent(request.field("name")::write);

    // Unlike the other fields, the description is taken over whatever its JSON type.
    Optional.ofNullable(config.remove("startDescription"))
      .ifPresent(request.field("description")::write);

    Optional.ofNullable(config.remove("startCategory"))
      .filter(TextNode.class::isInstance)
      .ifPresent(request.field("category")::write);

    Optional.ofNullable(config.remove("startCustomFields"))
      .filter(ArrayNode.class::isInstance)
      .ifPresent(request.field("customFields")::write);

    Optional.ofNullable(config.remove("showInStartList"))
      .filter(BooleanNode.class::isInstance)
      .ifPresent(request.field("isVisibleOnStartList")::write);

    // This linkName is removed again by RequestLinkConverter, which has the later version 11.1.19.
    Optional.ofNullable(config.remove("outLink"))
      .filter(TextNode.class::isInstance)
      .ifPresent(request.field("linkName")::write);

    request.getJson().ifPresent(newRequest -> config.set("request", newRequest));
  }

  /**
   * Builds a permission object from wfuser, responsible and roleExceptionId. Every old key is
   * removed even when its value is dropped for having the wrong type.
   */
  static void permission(ObjectNode config) {
    var permission = new NodeWriter();

    // The wfuser text "1" gives anonymous false, and any other text, such as "0" or "", gives
    // anonymous true.
    Optional.ofNullable(config.remove("wfuser"))
      .filter(TextNode.class::isInstance)
      .map(JsonNode::asText)
      .map(val -> !Objects.equals("1", val))
      .map(config::booleanNode)
      .ifPresent(permission.field("anonymous")::write);

    Optional.ofNullable(config.remove("responsible"))
      .filter(TextNode.class::isInstance)
      .ifPresent(permission.field("role")::write);

    Optional.ofNullable(config.remove("roleExceptionId"))
      .filter(TextNode.class::isInstance)
      .ifPresent(permission.field("error")::write);

    permission.getJson().ifPresent(newPerm -> config.set("permission", newPerm));
  }

}
