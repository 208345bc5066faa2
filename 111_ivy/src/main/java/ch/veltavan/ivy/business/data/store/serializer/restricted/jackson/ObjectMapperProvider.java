/*
 * Supplies ObjectMapper instances cached first by class loader and then by format version. Each
 * mapper is built once by the factory that MapperFactory.forVersion returns for that version.
 * LatestMapperFactory builds one with the reference, scripting, Java type, JDK 8, java.time and
 * detected project modules. It also applies wrapped class type ids, ignores unknown properties,
 * allows empty beans and writes dates as ISO 8601 text rather than as timestamps.
 */
package ch.veltavan.ivy.business.data.store.serializer.restricted.jackson;

import ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.modules.JavaTypeModule;
import ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.modules.ReferenceByIdModule;
import ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.modules.scripting.IvyListModule;
import ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.modules.scripting.IvyTypesModule;
import ch.veltavan.ivy.java.restricted.ClassLoaderCache;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ObjectMapperProvider
{
  /**
   * Static, so every provider instance shares the same mappers per class loader.
   */
  static ClassLoaderCache mappers = new ClassLoaderCache();

  public ObjectMapper get(ClassLoader classLoader, int version)
  {
    return mappers.getOrCompute(classLoader, MapperCache::new).forVersion(version);
  }

  private static class MapperCache
  {
    private final Map<Integer, ObjectMapper> version2Mapper = new ConcurrentHashMap<>();

    public ObjectMapper forVersion(Integer version)
    {
      // computeIfAbsent builds the mapper for a version at most once per class loader cache and
      // reuses it afterwards.
      return version2Mapper.computeIfAbsent(version,
              formatVersion -> MapperFactory.forVersion(formatVersion).create());
    }

  }

  public static class LatestMapperFactory implements MapperFactory
  {
    @Override
    public ObjectMapper create()
    {
      var objectMapper = new ObjectMapper()
              .registerModule(new ReferenceByIdModule())
              .registerModule(new IvyTypesModule())
              .registerModule(new IvyListModule())
              .registerModule(JavaTypeModule.create())
              .registerModule(new Jdk8Module())
              .registerModule(new JavaTimeModule())
              .registerModules(IvyProjectModuleDetector.detectModules());
      // Default typing stores the Class<name> wrapped type in the "@class" property of Object and
      // non-concrete values.
      objectMapper.setDefaultTyping(IvyTypeIdResolver.create())
              .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
              .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
              .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
      // The pattern includes milliseconds and the numeric zone offset.
      var iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
      configureDateFormat(objectMapper, iso8601);
      return objectMapper;
    }
    
    private static void configureDateFormat(ObjectMapper objectMapper, DateFormat iso8601)
    {
      // with returns a new configuration, so it has to be set back on the mapper or the date
      // format would be lost.
      SerializationConfig serCfg = objectMapper.getSerializationConfig().with(iso8601);
      objectMapper.setConfig(serCfg);
    }
  }
}
