/*
 * Hands out configured Jackson mappers that are built once per class loader and format version and
 * then reused. A shared class-loader cache holds one table per loader that maps version numbers to
 * mappers. A missing mapper is built by the factory that MapperFactory picks for the version, and
 * the latest format is built by the nested factory here.
 */
package ch.veltavan.ivy.process.data.json.serializer.jackson;

import ch.veltavan.ivy.java.restricted.ClassLoaderCache;
import ch.veltavan.ivy.process.data.json.serializer.restricted.jackson.modules.JavaTypeModule;
import ch.veltavan.ivy.process.data.json.serializer.restricted.jackson.modules.ReferenceByIdModule;
import ch.veltavan.ivy.scripting.objects.jackson.IvyListModule;
import ch.veltavan.ivy.scripting.objects.jackson.IvyTypeIdResolver;
import ch.veltavan.ivy.scripting.objects.jackson.IvyTypesModule;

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
  static ClassLoaderCache mappers = new ClassLoaderCache();

  private ObjectMapperProvider() {}


  public static ObjectMapper get(ClassLoader classLoader, int version)
  {
    // The loader picks the table, which is computed on first use, and the version then picks or
    // builds the mapper. A second call with the same pair returns the same instance.
    return mappers.getOrCompute(classLoader, MapperCache::new).forVersion(version);
  }

  private static class MapperCache
  {
    private final Map<Integer, ObjectMapper> version2Mapper = new ConcurrentHashMap<>();

    public ObjectMapper forVersion(Integer version)
    {
      // computeIfAbsent on the concurrent map runs the build at most once per version key, even
      // with concurrent callers.
      return version2Mapper.computeIfAbsent(version,
              formatVersion -> MapperFactory.forVersion(formatVersion).create());
    }
  }

  public static class LatestMapperFactory implements MapperFactory
  {
    @Override
    public ObjectMapper create()
    {
      ObjectMapper objectMapper = new ObjectMapper()
              .registerModule(new ReferenceByIdModule())
              .registerModule(new IvyTypesModule())
              .registerModule(new IvyListModule())
              .registerModule(JavaTypeModule.create())
              .registerModule(new Jdk8Module())
              .registerModule(new JavaTimeModule())
              .registerModules(IvyProjectModuleDetector.detectModules());

      // On read, unknown JSON properties are skipped; on write, beans without properties are
      // written as empty objects instead of failing.
      objectMapper.setDefaultTyping(IvyTypeIdResolver.create())
              .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
              .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
              // never write "timestamps"
              .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);

      // The ZZ pattern writes the zone offset, such as +0100, after the milliseconds.
      var iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
      configureDateFormat(objectMapper, iso8601);
      return objectMapper;
    }

    private static void configureDateFormat(ObjectMapper objectMapper, DateFormat iso8601)
    {
      SerializationConfig serCfg = objectMapper.getSerializationConfig().with(iso8601);
      objectMapper.setConfig(serCfg);
    }
  }
}
