/*
 * Reads and writes a cache configuration as a JSON object with mode and scope fields and optional
 * group and entry sub-objects. Reading is lenient: a missing or unknown mode falls back to
 * DO_NOT_CACHE and scope to APPLICATION. A missing or non-object artifact becomes
 * CacheArtifact.EMPTY; inside an artifact, a missing name or time becomes
 * IvyScriptExpression.EMPTY and invalidation becomes NONE. Writing always emits mode and scope and
 * leaves out any artifact equal to CacheArtifact.EMPTY, which reading turns back into EMPTY. The
 * key names live in the nested interface C.
 */
package ch.veltavan.ivy.process.io.acl.config.value;

import ch.veltavan.ivy.process.model.element.activity.value.CacheArtifact;
import ch.veltavan.ivy.process.model.element.activity.value.CacheConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Objects;
import java.util.Optional;

public class JCacheConfig implements JsonValueObjectAdapter<CacheConfig> {
  private static final JsonNodeFactory j = JsonNodeFactory.instance;

  public JCacheConfig() {
    // default ctor
  }

  @Override
  public Optional<CacheConfig> toValue(JsonNode json) {
    if (json == null || !json.isObject()) {
      return Optional.empty();
    }
    var mode = valueOf(CacheConfig.Mode.class, json.get(C.MODE)).orElse(CacheConfig.Mode.DO_NOT_CACHE);
    var scope = valueOf(CacheConfig.Scope.class, json.get(C.SCOPE)).orElse(CacheConfig.Scope.APPLICATION);
    var group = artifact(json.get(C.GROUP));
    var entry = artifact(json.get(C.ENTRY));
    var cache = new CacheConfig(mode, scope, group, entry);
    return Optional.of(cache);
  }

  /**
   * The node's text must match a constant name exactly and case-sensitively, so "application" or a
   * number node such as 1 gives an empty result instead of an exception.
   */
  private static <T extends Enum<T>> Optional<T> valueOf(Class<T> enumType, JsonNode val) {
    if (val == null) {
      return Optional.empty();
    }
    try {
      T inst = Enum.valueOf(enumType, val.asText());
      return Optional.of(inst);
    }
    catch (IllegalArgumentException ex) {
      return Optional.empty(); // unknown enum constant
    }
  }

  @Override
  public Optional<JsonNode> toJson(CacheConfig cache) {
    if (cache == null) {
      return Optional.empty();
    }
    var map = j.objectNode();
    // getMode and getScope must not be null here, because name() is called on them.
    map.put(C.MODE, cache.getMode().name());
    map.put(C.SCOPE, cache.getScope().name());
    var artifact = cache.getGroup();
    if (!Objects.equals(CacheArtifact.EMPTY, artifact)) {
      artifact(artifact, map.putObject(C.GROUP));
    }
    var entry = cache.getEntry();
    if (!Objects.equals(CacheArtifact.EMPTY, entry)) {
      artifact(entry, map.putObject(C.ENTRY));
    }
    return Optional.of(map);
  }

  private static void artifact(CacheArtifact art, ObjectNode json) {
    // Writes the raw expression strings and the invalidation constant name under the same three
    // keys that artifact(JsonNode) reads.
    json.put(C.NAME, art.getName().getRawExpression());
    json.put(C.INVALIDATION, art.getInvalidation().name());
    json.put(C.TIME, art.getInvalidationTime().getRawExpression());
  }

  private static CacheArtifact artifact(JsonNode json) {
    if (json == null || !json.isObject()) {
      return CacheArtifact.EMPTY;
    }
    var name = expression(json.get(C.NAME));
    var time = expression(json.get(C.TIME));
    var invalidate = valueOf(CacheArtifact.Invalidation.class, json.get(C.INVALIDATION)).orElse(CacheArtifact.Invalidation.NONE);
    return new CacheArtifact(name, invalidate, time);
  }

  private static IvyScriptExpression expression(JsonNode json) {
    return Optional.ofNullable(json)
            .map(JsonNode::asText)
            .map(IvyScriptExpression::new)
            .orElse(IvyScriptExpression.EMPTY);
  }

  private interface C {
    String MODE = "mode";
    String SCOPE = "scope";
    String GROUP = "group";
    String ENTRY = "entry";

    String NAME ="name";
    String INVALIDATION = "invalidation";
    String TIME = "time";
  }

}
