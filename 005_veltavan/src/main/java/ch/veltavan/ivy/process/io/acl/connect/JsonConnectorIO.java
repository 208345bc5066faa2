/*
 * Writes a connector schema as compact JSON and reads it back. Writing turns the multi-line label
 * name into array form, reduces fields against the connector defaults, and drops an empty label
 * and an out, data or in output variable. Reading turns the label back into text and merges the
 * defaults back in before mapping into a schema.
 */
package ch.veltavan.ivy.process.io.acl.connect;

import ch.veltavan.ivy.json.merge.JsonMerge;
import ch.veltavan.ivy.process.io.config.schema.DefaultValues;
import ch.veltavan.ivy.process.io.mapper.LightMapper;
import ch.veltavan.ivy.process.io.merge.JsonMultilineFields;
import ch.veltavan.ivy.process.schema.connect.ConnectorSchema;

import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class JsonConnectorIO {

  private static final LightMapper MAPPER = new LightMapper();
  private static final JsonMultilineFields MULTI_LINE = new JsonMultilineFields().field("label.name");
  private static final List<String> OUT_VARS_DEFAULT = List.of("out", "data", "in");

  public static ObjectNode toJson(ConnectorSchema schema) {
    JsonNode jsonConnector = new LightMapper().valueToTree(schema);
    MULTI_LINE.arrayify(jsonConnector);
    var slim = (ObjectNode)JsonMerge.reduceFields(jsonConnector, DefaultValues.INSTANCE.ofConnector());
    // Needs a non-null label; a null or empty name drops the whole label object.
    if (schema.label.name == null || schema.label.name.isEmpty()) {
      slim.remove("label");
    }
    if (OUT_VARS_DEFAULT.contains(schema.outVar)) {
      slim.remove("outVar");
    }
    return slim;
  }
  
  public static ConnectorSchema toSchema(JsonNode jcon) {
    // Changes the caller's node in place before merging.
    MULTI_LINE.textify(jcon);
    var fullJson = (ObjectNode)JsonMerge.mergeFields(DefaultValues.INSTANCE.ofConnector(), jcon);
    return MAPPER.readValue(fullJson, ConnectorSchema.class);
  }
  
  /**
   * Field names of the connector JSON.
   */
  public interface EKey {
    String ID = "id";
    String TO = "to";
    String VIA = "via";
    String LABEL = "label";
    String SEGMENT = "segment";
    String OFFSET = "offset";
    String CONDITION = "condition";
    String VAR = "var";
    String OUT_VAR = "outVar";
  }
  
}
