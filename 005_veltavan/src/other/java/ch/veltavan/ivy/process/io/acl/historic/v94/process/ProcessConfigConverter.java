package ch.veltavan.ivy.process.io.acl.historic.v94.process;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.process.io.NodeWriter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

/**
 * Process data of the process is configured in the root-process config now.
 * Web-Service specific process-config has also moved from the root-level to
 * the process-config.
 */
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
    // An existing config is cast to an object node. If none exists, an empty one is created on the
    // root.
    ObjectNode jConfig = (ObjectNode) Optional.ofNullable(jProc.get("config"))
      .orElseGet(() -> jProc.putObject("config"));
    NodeWriter conf = new NodeWriter(jConfig);
    // Each property is removed from the root and written to the config only if it was present.
    // Absent properties add nothing.
    move("data", jProc, conf);
    move("wsTypeName", jProc, conf);
    move("wsAuth", jProc, conf);
  }
  
  private void move(String prop, ObjectNode process, NodeWriter config) {
    Optional.ofNullable(process.remove(prop))
      .ifPresent(config.field(prop)::write);
  }
  
}
