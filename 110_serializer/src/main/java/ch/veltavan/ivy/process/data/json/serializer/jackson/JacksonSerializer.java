package ch.veltavan.ivy.process.data.json.serializer.jackson;

import ch.veltavan.ivy.process.data.json.serializer.Serializer;
import ch.veltavan.ivy.process.data.json.serializer.restricted.jackson.modules.ReferenceByIdModule;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Simple wrapper which addresses:
 * <ul>
 *   <li>Self containment of Serialization format version</li>
 *   <li>Support of custom Thread-Context when bundle-loading is required (de/)serializing objects</li>
 *   <li>Default Formatting (configureable)</li>
 *   <li>Default support of ivy-Objects, Maps (w. Integer Keys), LocalDateTime</li>
 * </ul>
 *
 * JacksonSerializer is threadsafe because the internal used ObjectMapper is not modified after one call - toJson
 *
 * Usage:
 * <pre>
 *   JacksonSerializer&lt;MyObject&gt; simpleSerializer = JacksonSerializer.forType(MyObject.class)
 *        .withVersion(67000)
 *        .withContextClassLoader(getClass().getClassLoader());
 * </pre>
 */
public class JacksonSerializer<T> implements Serializer<T>
{
  private final Class<T> type;
  private ClassLoader classLoader;

  private boolean pretty = false;
  /**
   * Defaults to 67000, the same value as SerializerVersion.LATEST; together with the class loader
   * it picks the cached mapper.
   */
  int serializerVersion;

  public static <T> JacksonSerializer<T> forType(Class<T> type)
  {
    return new JacksonSerializer<>(type);
  }

  public JacksonSerializer(Class<T> type)
  {
    this.type = type;
    // Without withContextClassLoader, the type's own loader is both the mapper cache key and the
    // thread context loader.
    classLoader = type.getClassLoader();
    serializerVersion = 67000;
  }

  public JacksonSerializer<T> withContextClassLoader(ClassLoader contextClassLoader)
  {
    classLoader = contextClassLoader;
    return this;
  }

  public JacksonSerializer<T> withVersion(int version)
  {
    serializerVersion = version;
    return this;
  }

  public JacksonSerializer<T> withPrettyPrinter()
  {
    pretty = true;
    return this;
  }

  @Override
  public String serialize(T obj)
  {
    // When embedded in the designer, every write is read back too, so unreadable JSON fails at
    // serialization time.
    return serialize(obj, EngineMode.isEmbeddedInDesigner());
  }

  /**
   * toJson
   *
   * @param obj
   * @param strictCheck
   *          additionally checks if serialized object is deserializable
   * @return the JSON text
   */
  public String serialize(T obj, boolean strictCheck)
  {
    return runInContext(() -> {
      var json = getWriter().writeValueAsString(obj);
      if (strictCheck)
      {
        // JSON that cannot be read back as T is turned into an IllegalArgumentException and is not
        // returned.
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
      throw new IllegalArgumentException("Serialized JSON object '" + obj + "' will not be de-serializable.", ex);
    }
  }

  private ObjectWriter getWriter()
  {
    if (pretty)
    {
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
    // Mappers are shared per loader and version, so the builder methods only choose a cached
    // mapper and never reconfigure one.
    return ObjectMapperProvider.get(classLoader, serializerVersion);
  }

  private <OUT> OUT runInContext(Callable<OUT> callable)
  {
    try
    {
      return new ThreadContextClassLoaderContext(classLoader).callUncheckedInContext(() -> {
        // The root type hint is set inside the context loader call and cleared in finally, even on
        // failure, so later calls on this thread see no stale type.
        ReferenceByIdModule.setRootTypeHint(type);
        return callable.call();
      });
    }
    finally
    {
      ReferenceByIdModule.setRootTypeHint(null);
    }
  }
}
