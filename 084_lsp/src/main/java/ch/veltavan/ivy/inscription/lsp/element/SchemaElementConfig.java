/*
 * Reads and writes an element's configuration as JSON through an ElementConfig built for that
 * element. Reading turns the schema into a tree with LightMapper. Writing keeps only keys with a
 * non-null default for the element and merges each value with its default JSON, or, for arrays
 * with an item default, each item with that item default. It then converts the result to the
 * default's class before writing the schema.
 */
package ch.veltavan.ivy.inscription.lsp.element;

import ch.veltavan.ivy.json.merge.JsonMerge;
import ch.veltavan.ivy.process.io.config.schema.DefaultValues;
import ch.veltavan.ivy.process.io.config.schema.SchemaMapJson;
import ch.veltavan.ivy.process.io.mapper.LightMapper;
import ch.veltavan.ivy.process.io.merge.ArrayMergeDefault;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.schema.element.ElementConfig;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

class SchemaElementConfig
{
  private final BaseElement element;
  private final ElementConfig schemaMapper;

  SchemaElementConfig(BaseElement element)
  {
    this.element = element;
    this.schemaMapper = elementConfig(element);
  }

  public static ElementConfig elementConfig(BaseElement node)
  {
    return new ElementConfig(node);
  }

  public Optional<JsonNode> readJson()
  {
    var config = schemaMapper.readSchema();
    var jConfig = new LightMapper().valueToTree(config);
    return Optional.ofNullable(jConfig);
  }

  public void writeJson(ObjectNode jConfig)
  {
    var config = toSchema(element, jConfig);
    schemaMapper.writeSchema(config);
  }

  private static Map<String, Object> toSchema(BaseElement node, ObjectNode jConfig)
  {
    var config = new HashMap<String, Object>();
    var def = DefaultValues.INSTANCE.of(node, SchemaElementConfig::elementConfig);
    jConfig.properties().forEach(entry ->
    {
      Object defaultValue = def.schema().get(entry.getKey());
      // The default value supplies the target class below, so a key without a non-null default
      // cannot be converted and is dropped.
      if (defaultValue == null)
      {
        // ignore unknown config
        return; // CONTINUE
      }
      var jDefault = def.json().get(entry.getKey());
      var jFull = appendDefaults(entry, jDefault);
      // The written value takes the runtime class of the default; a null conversion result leaves
      // the key out of the schema.
      var value = new LightMapper().readValue(jFull, defaultValue.getClass());
      if (value != null)
      {
        config.put(entry.getKey(), value);
      }
    });
    return config;
  }

  private static JsonNode appendDefaults(Map.Entry<String, JsonNode> entry, JsonNode jDefault)
  {
    // Keys listed here are taken exactly as sent, with no default fields filled in.
    if (AVOID_MERGE_DEFAULT.contains(entry.getKey()))
    {
      return entry.getValue();
    }
    Optional<JsonNode> arrayItem = DefaultValues.INSTANCE.arrayItemOf(entry.getKey());
    if (arrayItem.isPresent() && entry.getValue() instanceof ArrayNode array)
    {
      // merge the array items with the item default
      return new ArrayMergeDefault(new JsonMerge()).merge(array, arrayItem.get());
    }
    // overwrite default with user config
    return JsonMerge.mergeFields(jDefault, entry.getValue());
  }

  private static final Set<String> AVOID_MERGE_DEFAULT = createAvoidMerge();

  private static Set<String> createAvoidMerge()
  {
    // Starts from SchemaMapJson.KEEP_DEFAULT and adds four keys whose incoming values replace the
    // default as a whole.
    var avoidMerge = new HashSet<>(SchemaMapJson.KEEP_DEFAULT);
    avoidMerge.add("conditions");
    avoidMerge.add("exceptionHandler");
    avoidMerge.add("wsAuth");
    avoidMerge.add("method");
    return avoidMerge;
  }
}
