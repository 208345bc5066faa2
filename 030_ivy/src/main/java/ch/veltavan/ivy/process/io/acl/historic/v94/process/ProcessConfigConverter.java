/*
 * Upgrades a stored process to the 9.4.21 format. The top-level data, wsTypeName and wsAuth fields
 * are moved into the process's config object, which is created if absent. A null or non-object
 * process is left unchanged.
 */
package ch.veltavan.ivy.process.io.acl.historic.v94.process;

import ch.veltavan.ivy.process.io.JsonVersion;
import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.io.acl.historic.JsonConverter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class ProcessConfigConverter implements JsonConverter {

  @Override
  public JsonVersion version() {
    return new JsonVersion("9.4.21");
  }

  @Override
  public void convert(JsonNode process) {
    if (process == null || !process.isObject()) {
        return;
    }
    ObjectNode jProc = (ObjectNode) process;
    // An existing config is cast to ObjectNode without a type check. A missing config is added as
    // an empty object, so every later move has a target.
    ObjectNode jConfig = (ObjectNode) Optional.ofNullable(jProc.get("config"))
        .orElseGet(() -> jProc.putObject("config"));

    var conf = new NodeWriter(jConfig);
    move("data", jProc, conf);
    move("wsTypeName", jProc, conf);
    move("wsAuth", jProc, conf);
  }

  /**
   * remove returns null for an absent field, so only fields that exist are written; a repeated
   * call finds nothing left to move.
   */
  private void move(String prop, ObjectNode process, NodeWriter config) {
    Optional.ofNullable(process.remove(prop))
        .ifPresent(config.field(prop)::write);
  }
}
