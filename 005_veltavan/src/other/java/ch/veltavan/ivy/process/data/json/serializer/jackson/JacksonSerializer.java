/*
 * Serializes and deserializes one declared type to and from JSON through a Jackson mapper that is
 * cached per class loader and serializer version. Each call runs with the chosen class loader as
 * the thread context loader and with the type registered as ReferenceByIdModule's root type hint.
 */
package ch.veltavan.ivy.process.data.json.serializer.jackson;

import ch.veltavan.ivy.process.data.json.serializer.Serializer;
import ch.veltavan.ivy.process.data.json.serializer.restricted.jackson.modules.ReferenceByIdModule;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import java.util.concurrent.Callable;

import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.ObjectWriter;

public class JacksonSerializer<T> implements Serializer<T> {
  private final Class<T> type;
  private ClassLoader classLoader;
  private boolean pretty = false;
  int serializerVersion;

  public static <T> JacksonSerializer<T> forType(Class<T> type) {
    return new JacksonSerializer<>(type);
  }

  public JacksonSerializer(Class<T> type) {
    this.type = type;
    // Defaults to the type's own loader and the latest version. The with methods change these on
    // this instance and return it for chaining.
    classLoader = type.getClassLoader();
    this.serializerVersion = MapperFactory.SerializerVersion.LATEST;
  }

  public JacksonSerializer<T> withContextClassLoader(ClassLoader contextClassLoader) {
    this.classLoader = contextClassLoader;
    return this;
  }

  public JacksonSerializer<T> withVersion(int version) {
    this.serializerVersion = version;
    return this;
  }

  public JacksonSerializer<T> withPrettyPrinter() {
    this.pretty = true;
    return this;
  }

  @Override
  public String serialize(T obj) {
    // The round-trip check is on only when isDevModeNullSafe returns true.
    return serialize(obj, ISecurityContext.isDevModeNullSafe());
  }
  
  public String serialize(T obj, boolean checkDeserializable) {
    return runInContext(() -> {
      var json = getWriter().writeValueAsString(obj);
      if (checkDeserializable) {
        checkDeserializable(obj, json);
      }
      return json;
    });
  }

  private void checkDeserializable(T obj, String json) {
    try {
      // Calls deserializeInternal, not deserialize, so the check runs inside the context already
      // set up by serialize. Any failure is rethrown as IllegalArgumentException carrying the
      // object and the cause.
      deserializeInternal(json);
    } catch (Exception ex) {
      throw new IllegalArgumentException("Serialized JSON object '"+obj+"' will not be de-serializable.", ex);
    }
  }

  private ObjectWriter getWriter() {
    if (pretty) {
      return getMapper().writerWithDefaultPrettyPrinter().forType(type);
    } else {
      return getMapper().writerFor(type);
    }
  }

  @Override
  public T deserialize(String json) {
    return runInContext(() -> deserializeInternal(json));
  }

  private T deserializeInternal(String json) {
    return getMapper().readerFor(type).readValue(json);
  }

  private ObjectMapper getMapper() {
    return ObjectMapperProvider.get(classLoader, serializerVersion);
  }
  
  private <OUT> OUT runInContext(Callable<OUT> callable) {
    try {
      return new ThreadContextClassLoaderContext(classLoader).callUncheckedInContext(() -> {
        ReferenceByIdModule.setRootTypeHint(type);
        return callable.call();
      });
    } finally {
      // The hint is cleared in finally, even when the call throws, so it does not leak to later
      // work on this thread. It is set to null, not back to any value it held before.
      ReferenceByIdModule.setRootTypeHint(null);
    }
  }
}
