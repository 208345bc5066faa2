/*
 * Keeps JSON trees in one concurrent map whose keys are a class simple name, a process kind name,
 * or a class simple name plus "Shape"; Activity, for example, gives "Activity" and
 * "ActivityShape". A creator runs only when its key is absent. The stored tree is returned as is,
 * so callers copy it before changing it.
 */
package ch.veltavan.ivy.process.io.config.schema;

import ch.veltavan.ivy.process.model.ProcessKind;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

import com.fasterxml.jackson.databind.JsonNode;

public final class JsonCache
{
  private static final String SHAPE = "Shape";
  private final Map<String, JsonNode> CACHE = new ConcurrentHashMap<>();

  public JsonNode computeIfAbsent(Class<?> element, Function<Class<?>, JsonNode> creator)
  {
    return computeIfAbsent(element.getSimpleName(), () -> creator.apply(element));
  }

  public JsonNode computeIfAbsent(ProcessKind element, Function<ProcessKind, JsonNode> creator)
  {
    return computeIfAbsent(element.name(), () -> creator.apply(element));
  }

  public JsonNode computeShapeIfAbsent(Class<?> element, Function<Class<?>, JsonNode> creator)
  {
    return computeIfAbsent(element.getSimpleName() + SHAPE, () -> creator.apply(element));
  }

  private JsonNode computeIfAbsent(String what, Supplier<JsonNode> creator)
  {
    return CACHE.computeIfAbsent(what, s -> creator.get());
  }
}
