/*
 * Turns a JSON schema into a commented YAML example. Each property becomes "#" lines for its
 * description, enum, examples and promoted format, then "key: default", then its children indented
 * by two spaces. Refs of the form "#/$defs/<name>" are inlined from the root schema. Other refs
 * are loaded through the RemoteLoader and rendered by a copy of the generator rooted at the loaded
 * document. An additionalProperties $ref becomes one example entry whose key, comment and
 * commenting come from ExampleOptions.
 */
package ch.veltavan.ivy.config.schema.renderer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Very simple generator for a rather simple yml generation use case of a default configuration example.
 * For example: it does not support referenced sub object lists ('$ref' to arrays) or similar weirdness.
 * It does support remote lookups and simple examples.
 */
public class YamlRefGenerator {

  /**
   * Only formats in this set produce a "# [format]" doc line.
   */
  private static final Set<String> PROMOTED_FORMAT = Set.of("password");

  private final JsonNode schema;
  /**
   * By default no remote ref is found, so such properties render without children; the example
   * options use the interface defaults.
   */
  private RemoteLoader loader = ref -> null;
  private ExampleOptions example = new ExampleOptions() {};

  public YamlRefGenerator(JsonNode schema) {
    this.schema = schema;
  }

  public YamlRefGenerator remoteLoader(RemoteLoader remoteLoader) {
    this.loader = remoteLoader;
    return this;
  }

  /**
   * The copy keeps the loader but not the example options, so remote documents render dictionaries
   * with the defaults.
   */
  public YamlRefGenerator copyForRoot(JsonNode remoteRoot) {
    return new YamlRefGenerator(remoteRoot).remoteLoader(loader);
  }

  public YamlRefGenerator examples(ExampleOptions opts) {
    this.example = opts;
    return this;
  }

  public String render() {
    // Top-level properties get no indent, and a final newline ends the document.
    return propsOf(schema, "") + '\n';
  }

  private String propsOf(JsonNode obj, String indent) {
    List<String> lines = propLines(obj, indent);
    return lines.stream().collect(Collectors.joining("\n"));
  }

  /**
   * If the object also has an additionalProperties $ref, the dictionary example replaces its
   * property blocks entirely. Those lines come back without the caller's indent, carrying their
   * own "  " or "#  " prefix.
   */
  private List<String> propLines(JsonNode obj, String indent) {
    List<String> lines = new ArrayList<>();
    var props = obj.get("properties");
    if (props instanceof ObjectNode) {
      props.properties().forEach(prop -> lines.addAll(describe(prop)));
    }
    var add = addPropsDictionary(obj);
    if (add.isPresent()) {
      return add.get().lines().toList();
    }
    return lines.stream().map(line -> indent + line).toList();
  }

  /**
   * When a local ref resolves to an object, that definition supplies type, enum, examples, format
   * and children. Description and default are still read from the property itself.
   */
  private List<String> describe(Map.Entry<String, JsonNode> property) {
    List<String> lines = new ArrayList<>();
    var value = property.getValue();
    JsonNode typeInfo = value;
    if (value.get("$ref") instanceof TextNode ref && ref.asText().startsWith("#")) {
      var val = resolve(ref.asText());
      if (val instanceof ObjectNode) {
        typeInfo = val; // inline it for a simple pragmatic example - doing nothing against recursions!
      }
    }
    lines.addAll(docsOf(typeInfo, value));
    var key = new StringBuilder(property.getKey()).append(":");
    // Example: {"type":"boolean"} without a default gives "key: false", {"type":"string"} gives
    // key: "", and an integer without a default gives a bare "key:".
    var def = defaultValue(value, typeInfo.get("type"));
    if (def != null) {
      key.append(" ").append(def);
    }
    var full = key.toString();
    lines.add(full);
    lines.addAll(separated(childrenOf(typeInfo)));
    return lines;
  }

  /**
   * A non-empty child list ends with exactly one "" line: a last line blank after trimming is
   * replaced, so ["  a: 1", "  "] becomes ["  a: 1", ""]. An empty list stays empty, so leaf
   * properties get no blank line.
   */
  private static List<String> separated(List<String> nodes) {
    List<String> children = new ArrayList<>(nodes);
    int last = children.size() - 1;
    if (!children.isEmpty()) {
      if (children.get(last).trim().isBlank()) {
        children.remove(last); // only keep last blank line
      }
      children.add("");
    }
    return children;
  }

  /**
   * Precedence: a non-local $ref comes first. Next is a textual "type", where only "object" has
   * children (the dictionary example, otherwise its properties indented by two). Then come the
   * allOf members that have "properties", concatenated. Anything else has no children.
   */
  private List<String> childrenOf(JsonNode typeInfo) {
    var fetched = fetchRemote(typeInfo);
    if (fetched.isPresent()) {
      return fetched.get().lines().toList();
    }
    if (typeInfo.get("type") instanceof TextNode type) {
      if (!Objects.equals(type.asText(), "object")) {
        return List.of();
      }
      var addProps = addPropsDictionary(typeInfo);
      if (addProps.isPresent()) {
        return addProps.get().lines().toList();
      }
      return propsOf(typeInfo, "  ").lines().toList();
    }
    if (typeInfo.get("allOf") instanceof ArrayNode allOf) {
      List<JsonNode> nodes = new ArrayList<>();
      allOf.elements().forEachRemaining(nodes::add);
      return nodes.stream()
              .filter(m -> m.get("properties") instanceof ObjectNode)
              .flatMap(m -> propLines(m, "  ").stream())
              .toList();
    }
    return List.of();
  }

  /**
   * The part before "#" is loaded, and a fragment such as "#/$defs/Foo" is walked key by key
   * ("$defs", then "Foo"). The remote generator renders that node so its own local refs resolve
   * against the loaded document. An unloadable resource gives empty, and childrenOf falls through
   * to its type checks.
   */
  private Optional<String> fetchRemote(JsonNode typeInfo) {
    if (typeInfo.get("$ref") instanceof TextNode ref && !ref.asText().startsWith("#")) {
      String fullRef = ref.asText();
      String resource = StringUtils.substringBefore(fullRef, "#");
      var remote = loader.loadRef(resource);
      if (remote == null) {
        return Optional.empty();
      }
      var remoteGen = copyForRoot(remote);
      if (fullRef.contains("#")) {
        for (var part : StringUtils.substringAfter(fullRef, "#/").split("/")) {
          remote = remote.get(part);
        }
      }
      return Optional.of(remoteGen.propsOf(remote, "  "));
    }
    return Optional.empty();
  }

  private Optional<String> addPropsDictionary(JsonNode typeInfo) {
    // Only an additionalProperties object carrying a $ref produces an example. The "#" prefix
    // comments out the whole entry, including its nested lines.
    if (typeInfo.get("additionalProperties") instanceof ObjectNode addProps) {
      if (addProps.get("$ref") instanceof TextNode ref) {
        var exNode = toExampleProperty(addProps);
        var prefix = "  ";
        if (example.commented(ref.asText())) {
          prefix = "#" + prefix;
        }
        return Optional.of(propsOf(exNode, prefix));
      }
    }
    return Optional.empty();
  }

  /**
   * Wraps the additionalProperties node as the single property of a synthetic object. Setting the
   * description changes that schema node itself, and that description becomes the entry's "#" doc
   * line.
   */
  private ObjectNode toExampleProperty(ObjectNode addProps) {
    ObjectNode virtual = JsonNodeFactory.instance.objectNode();
    if (addProps.get("$ref") instanceof TextNode ref) {
      ObjectNode vProps = virtual.putObject("properties");
      // clobber the ref with our example node to make nested lookups succeed :)
      // and avoid infinite recursions => do not use nested dictionaries :)
      var comment = example.nodeComment(ref.asText());
      if (comment != null) {
        addProps.put("description", comment);
      }
      vProps.set(example.nodeName(ref.asText()), addProps);
    }
    return virtual;
  }

  /**
   * Description lines are trimmed and prefixed with "# ". Enum and examples values are joined by
   * ", ", so ["a","b"] gives "# [enum: a, b]".
   */
  private static List<String> docsOf(JsonNode typeInfo, JsonNode value) {
    List<String> lines = new ArrayList<>();

    if (value.get("description") instanceof TextNode docs) {
      lines.addAll(docs.asText().lines()
              .map(line -> "# " + line.trim())
              .toList());
    }
    if (typeInfo.get("enum") instanceof ArrayNode arr) {
      String values = toListComma(elementsOf(arr));
      lines.add("# [enum: " + values + "]");
    }
    if (typeInfo.get("examples") instanceof ArrayNode arr) {
      String examples = toListComma(elementsOf(arr));
      lines.add("# [examples: " + examples + "]");
    }
    if (typeInfo.get("format") instanceof TextNode formatNode) {
      var format = formatNode.asText();
      if (PROMOTED_FORMAT.contains(format)) {
        lines.add("# [" + format + "]");
      }
    }

    return lines;
  }

  private static String toListComma(ArrayList<JsonNode> elements) {
    return elements.stream()
            .map(JsonNode::asText)
            .collect(Collectors.joining(", "));
  }

  private static ArrayList<JsonNode> elementsOf(ArrayNode arr) {
    ArrayList<JsonNode> elements = new ArrayList<>();
    arr.elements().forEachRemaining(elements::add);
    return elements;
  }

  private static String defaultValue(JsonNode value, JsonNode type) {
    // Only string-valued defaults are read from the schema; other kinds fall through to the
    // type-based values.
    if (value.get("default") instanceof TextNode defVal) {
      String def = defVal.asText();
      if (Objects.equals(def, "null")) {
        return null; // avoid clobbering of actual null via simple solution
      }
      return def;
    }
    if (type instanceof TextNode txt) {
      String typeRaw = txt.asText();
      if (Objects.equals(typeRaw, "boolean")) {
        return Boolean.FALSE.toString();
      }
      if (Objects.equals(typeRaw, "string")) {
        return "\"\"";
      }
    }
    return null;
  }

  /**
   * The text after "#/$defs/" is looked up as one key in the root's $defs. A missing $defs or key
   * gives null, and describe then keeps the property's own node.
   */
  private JsonNode resolve(String ref) {
    String path = StringUtils.substringAfter(ref, "#/$defs/");
    var defs = schema.get("$defs");
    if (defs == null) {
      return null;
    }
    return defs.get(path);
  }

  /**
   * Receives a ref's resource part without its fragment; a null return means nothing was found.
   */
  public interface RemoteLoader {
    JsonNode loadRef(String ref);
  }

  /**
   * Hooks for each additionalProperties $ref: whether the example entry is commented out, its key
   * and its description.
   */
  public interface ExampleOptions {
    default boolean commented(String ref) {
      return true;
    }

    default String nodeName(String ref) {
      var refType = shortRef(ref);
      return "example" + refType;
    }

    /**
     * Example: "./role.json" gives "role.json", then "role", then "Role", so nodeName is
     * "exampleRole". "#/$defs/Role" keeps "Role" as it is.
     */
    static String shortRef(String ref) {
      var refType = StringUtils.substringAfterLast(ref, "/");
      if (!ref.startsWith("#")) {
        refType = StringUtils.substringBeforeLast(refType, ".");
        refType = StringUtils.capitalize(refType);
      }
      return refType;
    }

    default String nodeComment(String ref) {
      return "example " + shortRef(ref);
    }
  }
}
