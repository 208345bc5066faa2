package ch.veltavan.ivy.designer.market.product;

import ch.veltavan.ivy.market.installer.UriResolver;
import ch.veltavan.log.Logger;
import ch.veltavan.text.json.JsonNodeVisitor;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.io.SegmentedStringWriter;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.lang3.Strings;

class ProductJsonDeserializer {
  private static final ObjectMapper MAPPER = new ObjectMapper();

  static {
    // Unknown fields are ignored instead of failing the bind, since ProductJson maps only a few of
    // them.
    MAPPER.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
  }

  static ProductJson parse(String json) {
    try {
      ProductJson product = MAPPER.readValue(json, ProductJson.class);
      // Without properties the first bind is the result and no text is substituted.
      if (product.properties == null || product.properties.isEmpty()) {
        return product;
      }
      for (var entry : product.properties.entrySet()) {
        // Plain text replacement over the whole JSON, properties block included; e.g. properties
        // {"v":"1.0"} turn "version": "@v@" into "version": "1.0". Values are inserted as-is.
        json = Strings.CS.replace(json, "@" + entry.getKey() + "@", entry.getValue());
      }
      // The second bind picks up the substituted values.
      product = MAPPER.readValue(json, ProductJson.class);
      return product;

    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  static String json(URI url, UriResolver uriResolver) {
    try (var in = url.toURL().openStream()) {
      var json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      if (uriResolver == null) {
        // Without a resolver no include can be located, so the raw text is returned.
        return json;
      }
      var nodes = MAPPER.readTree(json);
      var includer = new IncludeVisitor(uriResolver);
      includer.visitNode(nodes);
      if (!includer.modified) {
        // An unmodified document keeps its original formatting; only a changed tree is serialized
        // again, pretty-printed.
        return json;
      }
      return toJson(nodes);
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }

  private static String toJson(JsonNode tree) throws JsonGenerationException, JsonMappingException, IOException {
    SegmentedStringWriter writer = new SegmentedStringWriter(MAPPER.getFactory()._getBufferRecycler());
    MAPPER.writerWithDefaultPrettyPrinter().writeValue(writer, tree);
    return writer.getAndClear();
  }

  private static class IncludeVisitor extends JsonNodeVisitor {
    private static final Logger LOGGER = Logger.getLogger(IncludeVisitor.class);

    /**
     * An object field with this name marks an include; its text value must contain a reference
     * such as <sub/part.json>.
     */
    private static final String INCLUDE_MARKER = "...";
    /**
     * Greedy match: the group runs from the first < to the last .json> in the value.
     */
    private static final Pattern INCLUDE_REF = Pattern.compile("<(.*\\.json)>");

    private final UriResolver resolver;
    /**
     * Set once an include has been spliced in; json uses it to decide whether to serialize the
     * tree again.
     */
    private boolean modified;

    public IncludeVisitor(UriResolver resolver) {
      this.resolver = resolver;
    }

    @Override
    protected boolean visitObjectField(ObjectNode parent, String fieldName, JsonNode node, Iterator<String> fieldIterator) {
      // The whole parent object is replaced by the included content, so fields beside the marker
      // are dropped.
      if (Objects.equals(fieldName, INCLUDE_MARKER)) {
        replace(parent, node.asText());
        return false; // no need to recurse down
      }
      return super.visitObjectField(parent, fieldName, node, fieldIterator);
    }

    private void replace(ObjectNode parent, String value) {
      var matcher = INCLUDE_REF.matcher(value);
      if (!matcher.find()) {
        // A marker value without a <...json> reference leaves the object as it is.
        return;
      }
      var file = matcher.group(1);
      try {
        // Resolved with the same resolver, so includes inside the included file are expanded too,
        // relative to the same base directory.
        var include = ProductJsonDeserializer.json(resolver.resolve(file), resolver);
        var subJson = MAPPER.readTree(include);
        parent.removeAll();
        // The cast requires the included root to be a JSON object; an array or scalar root throws
        // and is reported by the catch below.
        parent.setAll((ObjectNode) subJson);
        modified = true;
      } catch (Exception ex) {
        LOGGER.error("Failed to loaded included "+file, ex);
        // The error is logged and rethrown, which aborts the whole json call.
        throw new RuntimeException("Failed to load included " + file, ex);
      }
    }
  }
}
