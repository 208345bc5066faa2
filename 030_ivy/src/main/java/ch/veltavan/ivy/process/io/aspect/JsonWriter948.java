package ch.veltavan.ivy.process.io.aspect;

import ch.veltavan.ivy.process.io.JsonProc;
import ch.veltavan.ivy.process.io.JsonVersion;
import ch.veltavan.ivy.process.io.acl.historic.JsonProcessMigrator;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Writes a process in the first JSON format of process files ({@link JsonVersion#FIRST_JSON}),
 * the format that *.mod files are converted to.
 */
public class JsonWriter948 {

  private JsonWriter948() {
  }

  public static ObjectNode toJson(ch.veltavan.ivy.process.model.Process process) {
    ObjectNode root = JsonProc.writeJson(process);
    // Stamped and migrated only to FIRST_JSON. Newer formats are left to later conversions.
    root.set("format", root.textNode(JsonVersion.FIRST_JSON.toString()));
    new JsonProcessMigrator(root).migrateTo(JsonVersion.FIRST_JSON);
    return root;
  }
}
