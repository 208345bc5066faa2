/*
 * Converts an element's schema map to compact JSON and back, dropping values that equal the node's
 * defaults on write and filling them in again on read. getAsJson reads the schema through
 * ElementConfig, sorts it with JsonSort, turns it into a tree, then slims and reformats each entry
 * with MultiLine. setFromJson flattens each entry with MultiLine, skips keys absent from the
 * node's default schema, merges defaults back in, and reads each value as the class of its default
 * before writing it through ElementConfig. The mapper and mergers are static and shared by every
 * instance.
 */
package ch.veltavan.ivy.process.io.config.schema;

import static ch.veltavan.ivy.process.io.config.schema.DefaultValues.INSTANCE;

import ch.veltavan.ivy.json.merge.JsonMerge;
import ch.veltavan.ivy.process.io.config.NodeConfigJson;
import ch.veltavan.ivy.process.io.config.schema.DefaultValues.Default;
import ch.veltavan.ivy.process.io.mapper.LightMapper;
import ch.veltavan.ivy.process.io.merge.ArrayMergeDefault;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.schema.element.ElementConfig;
import ch.veltavan.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.TextNode;

/** marshal the schema map of an element to and from a json struct */
public class SchemaMapJson implements NodeConfigJson
{
  private static final Logger LOGGER = Logger.getLogger(SchemaMapJson.class);
  private static final LightMapper MAPPER = new LightMapper();
  /**
   * ARRAY_MERGER wraps this same merger, so array items and plain values are merged with the same
   * settings.
   */
  private static final JsonMerge MERGER = new JsonMerge().map("map");
  private static final ArrayMergeDefault ARRAY_MERGER = new ArrayMergeDefault(MERGER);

  /**
   * Keys here are written even when they equal their default, and on read they are taken as given
   * without merging defaults.
   */
  public static final Set<String> KEEP_DEFAULT = Set.of("signature","guid","link");
  
  private final BaseElement node;
  
  public SchemaMapJson(BaseElement node)
  {
    this.node = node;
  }

  @Override
  public Optional<JsonNode> getAsJson()
  {
    // Sorting through a TreeMap gives the JSON output the key order defined by JsonSort.
    Map<String, Object> config = new TreeMap<>(new JsonSort());
    config.putAll(new ElementConfig(node).readSchema());
    JsonNode slim = toJson(config);
    // toJson returns null when every entry matched its default, which yields an empty Optional.
    return Optional.ofNullable(slim);
  }
  
  @Override
  public void setFromJson(JsonNode json)
  {
    // A null input leaves the element's stored schema unchanged.
    if (json == null)
    {
      return;
    }
    Map<String, Object> config = toSchema(json);
    new ElementConfig(node).writeSchema(config);
  }

  private JsonNode toJson(Map<String, Object> config)
  {
    var def = INSTANCE.of(node);
    var jConfig = MAPPER.valueToTree(config);
    // Both iterator removal and setValue on an entry change jConfig itself, so the tree is slimmed
    // in place.
    var it = jConfig.properties().iterator();
    while (it.hasNext())
    {
      var entry = it.next();
      // jDefault is null when the node has no default for this key.
      var jDefault = def.json().get(entry.getKey());
      var slim = removeDefaults(entry, jDefault);
      if (slim == null)
      {
        it.remove();
        continue;
      }
      var multi = MultiLine.apply(entry.getKey(), slim);
      entry.setValue(multi);
    }
    if (jConfig.isEmpty())
    {
      return null;
    }
    return jConfig;
  }

  private Map<String, Object> toSchema(JsonNode json)
  {
    var def = INSTANCE.of(node);
    Map<String, Object> config = new HashMap<>();
    json.properties().forEach(entry -> 
    {
      var schema = toSchema(def, entry);
      if (schema != null)
      {
        // Unsupported keys and values the mapper failed to read come back as null and are left out
        // of the map.
        config.put(entry.getKey(), schema);
      }
    });
    return config;
  }
  
  private Object toSchema(Default def, Entry<String, JsonNode> entry)
  {
    var flat = MultiLine.flatten(entry.getKey(), entry.getValue());
    if (!def.schema().containsKey(entry.getKey()))
    {
      LOGGER.warn("Ignoring unsupported schema entry '"
              + entry + "' for node " + this.node);
      return null;
    }
    var jDef = def.json().get(entry.getKey());
    var jVal = appendDefaults(Map.entry(entry.getKey(), flat), jDef);
    var defValue = def.schema().get(entry.getKey());
    // The runtime class of the default value is the target type, so each supported key needs a
    // non-null default.
    var type = defValue.getClass();
    return MAPPER.readValue(jVal, type);
  }

  private JsonNode removeDefaults(Entry<String, JsonNode> entry, JsonNode jDef)
  {
    // A value equal to its default is dropped, unless its key is in KEEP_DEFAULT.
    if (Objects.equals(entry.getValue(), jDef) && !KEEP_DEFAULT.contains(entry.getKey()))
    {
      return null;
    }
    // Arrays of keys that have an item default are reduced element by element, "conditions" uses
    // the reverse in-order reduce, and all other values are reduced against the whole default.
    var arrayItem = INSTANCE.arrayItemOf(entry.getKey());
    JsonNode arrayValue;
    if (arrayItem.isPresent() 
            && (arrayValue = entry.getValue()) instanceof ArrayNode array)
    {
      return ARRAY_MERGER.reduce(array, arrayItem.get());
    }
    if ("conditions".equals(entry.getKey()))
    {
      return MERGER.redurceReverseInOrder(entry.getValue(), jDef);
    }
    return MERGER.reduce(entry.getValue(), jDef);
  }

  private JsonNode appendDefaults(Entry<String, JsonNode> entry, JsonNode jDef)
  {
    // Kept keys and "conditions" are returned as read, without defaults.
    if (KEEP_DEFAULT.contains(entry.getKey()))
    {
      return entry.getValue();
    }
    if (Objects.equals(entry.getKey(), "conditions"))
    {
      return entry.getValue();
    }
    var arrayItem = INSTANCE.arrayItemOf(entry.getKey());
    JsonNode arrayValue;
    if (arrayItem.isPresent()
            && (arrayValue = entry.getValue()) instanceof ArrayNode array)
    {
      return ARRAY_MERGER.merge(array, arrayItem.get());
    }
    JsonNode textValue;
    // Non-blank text is returned as is; blank text, objects and other values are merged onto the
    // default, so "" comes back with the default filled in.
    if ((textValue = entry.getValue()) instanceof TextNode txt  
            && !txt.asText().isBlank())
    {
      return entry.getValue();      
    }
    return MERGER.merge(jDef, entry.getValue());
  }
}
