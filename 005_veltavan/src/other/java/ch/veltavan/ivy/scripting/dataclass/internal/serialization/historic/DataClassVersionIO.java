/*
 * Reads and writes a data class's version through its "$schema" property. Reading parses the
 * reference with the project schema ref and falls back to DataClassVersion.FIRST. Writing picks
 * the older standalone "data-class.json" ref for versions before JsonSchemaRef.FIRST_VERSION and
 * the "project.json" sub-ref for all others.
 */
package ch.veltavan.ivy.scripting.dataclass.internal.serialization.historic;

import ch.veltavan.ivy.json.history.JsonSchemaRef;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.json.history.JsonVersioned;
import ch.veltavan.ivy.json.history.Resource;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassVersion;

import java.util.Optional;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.node.ObjectNode;
import tools.jackson.databind.node.StringNode;

public class DataClassVersionIO implements JsonVersioned
{

  public static final JsonSchemaRef DATA_CLASS_REF_LTS12 = new JsonSchemaRef(new Resource("data-class.json"));

  public static final JsonSchemaRef DATA_CLASS_REF = new JsonSchemaRef(new Resource("project.json").addSub("data-class.json"));

  
  private final ObjectNode dataClass;

  public DataClassVersionIO(JsonNode dataClass)
  {
    // The root must be a JSON object; any other node fails this cast when the wrapper is built.
    this.dataClass = (ObjectNode) dataClass;
  }

  @Override
  public JsonNode root()
  {
    return dataClass;
  }

  @Override
  public JsonVersion read()
  {
    // A missing or non-string "$schema", or one DATA_CLASS_REF cannot parse, is read as FIRST.
    if (dataClass.get("$schema") instanceof StringNode ref)
    {
      Optional<JsonVersion> version = DATA_CLASS_REF.parse(ref.asString());
      return version.orElse(DataClassVersion.FIRST);
    }
    return DataClassVersion.FIRST;
  }

  @Override
  public void write(JsonVersion version)
  {
    // Overwrites any existing "$schema" value on the wrapped object.
    dataClass.put("$schema", toRef(version));
  }
  
  private String toRef(JsonVersion version)
  {
    if (version.isOlderThan(JsonSchemaRef.FIRST_VERSION))
    {
      return DATA_CLASS_REF_LTS12.toRef(version);
    }
    return DATA_CLASS_REF.toRef(version);    
  }
}
