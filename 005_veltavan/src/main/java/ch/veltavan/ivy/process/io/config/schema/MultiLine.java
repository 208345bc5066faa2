/*
 * Runs the multiline handling of JsonMultilineFields over configuration values, chosen by the
 * value's top-level key. apply and flatten are the two directions. For the root keys "code" and
 * "userConfig" the whole value is converted and returned in place of the original. For keys in the
 * field table, only the listed fields of the given node are handled, and that same node is
 * returned. Any other key passes its value through unchanged.
 */
package ch.veltavan.ivy.process.io.config.schema;

import ch.veltavan.ivy.process.io.merge.JsonMultilineFields;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.fasterxml.jackson.databind.JsonNode;

public class MultiLine
{
  /**
   * Values under these keys are converted as a whole rather than through named fields.
   */
  private static final Set<String> ROOTS = Set.of("code", "userConfig");

  /**
   * Built once at class load and wrapped unmodifiable, so the shared table cannot change at
   * runtime.
   */
  private static final Map<String, JsonMultilineFields> MULTI = Collections.unmodifiableMap(create());

  private static Map<String, JsonMultilineFields> create()
  {
    Map<String, JsonMultilineFields> multi = new HashMap<>();
    multi.put("call", new JsonMultilineFields().field("code"));
    multi.put("message", new JsonMultilineFields().field("body"));
    multi.put("input", new JsonMultilineFields().field("code"));
    multi.put("result", new JsonMultilineFields().field("code"));
    multi.put("output", new JsonMultilineFields().field("code"));
    // Only "tasks" sets processRootArray; "task" lists the same three fields without it.
    multi.put("tasks", new JsonMultilineFields()
            .processRootArray()
            .field("name")
            .field("description")
            .field("code")
    );
    multi.put("task", new JsonMultilineFields()
            .field("name")
            .field("description")
            .field("code"));
    multi.put("case", new JsonMultilineFields()
            .field("name")
            .field("description"));
    multi.put("query", new JsonMultilineFields()
            .field("sql.stmt")
            .field("sql.condition"));

    multi.put("body", new JsonMultilineFields()
            .field("entity.code")
            .field("raw"));
    multi.put("response", new JsonMultilineFields()
            .field("entity.code"));
    multi.put("request", new JsonMultilineFields()
            .field("description"));
    return multi;
  }

  private static Optional<JsonMultilineFields> of(String key)
  {
    return Optional.ofNullable(MULTI.get(key));
  }

  public static JsonNode apply(String key, JsonNode value)
  {
    if (ROOTS.contains(key))
    {
      // An empty result from arraify keeps the original value.
      return JsonMultilineFields.arraify(value)
              .orElse(value);
    }
    // The return of arrayify is ignored, so the given node itself is what is returned.
    of(key).ifPresent(ml -> ml.arrayify(value));
    return value;
  }

  public static JsonNode flatten(String key, JsonNode value)
  {
    if (ROOTS.contains(key))
    {
      // An empty result from flatten keeps the original value.
      return JsonMultilineFields.flatten(value)
              .orElse(value);
    }
    of(key).ifPresent(ml -> ml.textify(value));
    return value;
  }
}
