/*
 * Reads and writes the schema version of a data class JSON object through its "$schema" member,
 * giving the migrator a JsonVersioned view of the tree. Writing changes the wrapped node in place.
 */
package ch.veltavan.ivy.scripting.dataclass.internal.serialization.historic;

import ch.veltavan.ivy.json.history.JsonSchemaRef;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.json.history.JsonVersioned;
import ch.veltavan.ivy.json.history.Resource;
import ch.veltavan.ivy.scripting.dataclass.model.DataClassVersion;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.Optional;

public class DataClassVersionIO implements JsonVersioned {

    public static final JsonSchemaRef DATA_CLASS_REF = new JsonSchemaRef(new Resource("project.json").addSub("data-class.json"));

    private final ObjectNode dataClass;

    /**
     * The node must be a JSON object, otherwise the cast throws ClassCastException.
     */
    public DataClassVersionIO(JsonNode dataClass) {
        this.dataClass = (ObjectNode) dataClass;
    }

    @Override
    public JsonNode root() {
        return this.dataClass;
    }

    @Override
    public JsonVersion read() {
        // A missing or non-text "$schema", or one that does not parse to a version, counts as
        // DataClassVersion.FIRST.
        if (dataClass.get("$schema") instanceof TextNode ref) {
            Optional<JsonVersion> version = JsonSchemaRef.parse(ref.asText());
            return version.orElse(DataClassVersion.FIRST);
        }
        return DataClassVersion.FIRST;
    }

    @Override
    public void write(JsonVersion version) {
        var ref = JsonSchemaRef.toRef(version, new Resource("data-class.json"));
        dataClass.put("$schema", ref);
    }
}
