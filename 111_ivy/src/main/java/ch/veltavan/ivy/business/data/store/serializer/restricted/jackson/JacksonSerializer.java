/*
 * Serializes and deserializes objects of one fixed type with a mapper chosen by class loader and
 * format version. Each call runs with that class loader as the thread context loader and with the
 * type set as the root hint of ReferenceByIdModule. The hint is cleared again when the call ends.
 * Builder methods adjust the loader, the version and pretty printing; they must be called before
 * serializing, because the mapper and writer are looked up on every call.
 */
package ch.veltavan.ivy.business.data.store.serializer.restricted.jackson;

import ch.veltavan.ivy.business.data.store.serializer.Serializer;
import ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.modules.ReferenceByIdModule;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;
import java.util.concurrent.Callable;

public class JacksonSerializer<T> implements Serializer<T>
{
  private final Class<T> type;
  private ClassLoader classLoader;
  private boolean pretty = false;

  /**
   * Selects the mapper format; the default is 67000 unless withVersion changes it.
   */
  int serializerVersion;

  public static <T> JacksonSerializer<T> forType(Class<T> type)
  {
    return new JacksonSerializer<>(type);
  }

  public JacksonSerializer(Class<T> type)
  {
    this.type = type;
    // By default the loader of the serialized type is used to find the mapper and to run calls.
    this.classLoader = type.getClassLoader();
    this.serializerVersion = 67000;
  }

  public JacksonSerializer<T> withContextClassLoader(ClassLoader contextClassLoader)
  {
    this.classLoader = contextClassLoader;
    return this;
  }

  public JacksonSerializer<T> withVersion(int version)
  {
    this.serializerVersion = version;
    return this;
  }

  public JacksonSerializer<T> withPrettyPrinter()
  {
    this.pretty = true;
    return this;
  }

  @Override
  public String serialize(T obj)
  {
    // Whether to check that the result can be read back is decided by
    // EngineMode.isEmbeddedInDesigner().
    return serialize(obj, EngineMode.isEmbeddedInDesigner());
  }

  public String serialize(T obj, boolean checkDeserializable)
  {
    return runInContext(() -> {
      String json = getWriter().writeValueAsString(obj);
      if (checkDeserializable)
      {
        // Reads the JSON just written; an IOException from that round trip becomes an
        // IllegalArgumentException that names the object.
        checkDeserializable(obj, json);
      }
      return json;
    });
  }

  private void checkDeserializable(T obj, String json)
  {
    try
    {
      deserializeInternal(json);
    }
    catch (IOException ex)
    {
      throw new IllegalArgumentException(
              "Serialized JSON object '" + obj + "' will not be de-serializable.", ex);
    }
  }

  private ObjectWriter getWriter()
  {
    if (pretty)
    {
      // Both writers are bound to the declared type, so the declared type rather than the runtime
      // class drives typing.
      return getMapper().writerWithDefaultPrettyPrinter().forType(type);
    }
    return getMapper().writerFor(type);
  }

  @Override
  public T deserialize(String json)
  {
    return runInContext(() -> deserializeInternal(json));
  }

  private T deserializeInternal(String json) throws IOException
  {
    return getMapper().readerFor(type).readValue(json);
  }

  private ObjectMapper getMapper()
  {
    // A new provider is cheap here because its cache is static, so mappers are shared per class
    // loader and version.
    return new ObjectMapperProvider().get(classLoader, serializerVersion);
  }

  @SuppressWarnings("unchecked")
  private <OUT> OUT runInContext(Callable<OUT> callable)
  {
    try
    {
      return new ThreadContextClassLoaderContext(classLoader)
              .callUncheckedInContext(() -> {
                ReferenceByIdModule.setRootTypeHint(type);
                return callable.call();
              });
    }
    finally
    {
      // Clearing the hint in finally, even when the call throws, keeps it from leaking into later
      // work on the same thread.
      ReferenceByIdModule.setRootTypeHint(null);
    }
  }
}
