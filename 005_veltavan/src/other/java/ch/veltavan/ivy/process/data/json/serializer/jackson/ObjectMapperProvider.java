/*
 * Supplies Jackson ObjectMappers from a two-level cache, first by class loader and then by
 * serializer version, so each mapper is built once per pair and then reused. New mappers come from
 * the MapperFactory for the version, which builds LatestMapperFactory's configuration.
 */
package ch.veltavan.ivy.process.data.json.serializer.jackson;

import ch.veltavan.ivy.java.restricted.ClassLoaderCache;
import ch.veltavan.ivy.process.data.json.serializer.restricted.jackson.modules.JavaTypeModule;
import ch.veltavan.ivy.process.data.json.serializer.restricted.jackson.modules.ReferenceByIdModule;
import ch.veltavan.ivy.scripting.objects.jackson.IvyListModule;
import ch.veltavan.ivy.scripting.objects.jackson.IvyTypeIdResolver;
import ch.veltavan.ivy.scripting.objects.jackson.IvyTypesModule;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import tools.jackson.databind.DeserializationFeature;
import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.SerializationFeature;
import tools.jackson.databind.cfg.MapperBuilder;
import tools.jackson.databind.json.JsonMapper;

class ObjectMapperProvider {

  /**
   * Static, so one cache is shared by all callers of get.
   */
  static ClassLoaderCache mappers = new ClassLoaderCache();

  private ObjectMapperProvider() {
  }
  
  public static ObjectMapper get(ClassLoader classLoader, int version) {
    return mappers.getOrCompute(classLoader, () -> new MapperCache())
      .forVersion(version, classLoader);
  }
  
  /**
   * Caches one mapper per serializer version.
   */
  private static class MapperCache {
    private final Map<Integer, ObjectMapper> version2Mapper = new ConcurrentHashMap<>();

    public ObjectMapper forVersion(Integer version, ClassLoader classLoader) {
      // computeIfAbsent on the ConcurrentHashMap creates at most one mapper per version key, even
      // under concurrent calls. The class loader is used only when that mapper is first built.
      return version2Mapper.computeIfAbsent(version,
          formatVersion -> MapperFactory.forVersion(formatVersion).create(classLoader));
    }
  }
  
  public static class LatestMapperFactory implements MapperFactory {
    @Override
    public ObjectMapper create(ClassLoader classLoader) {
      var iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
      
      // discovered modules, without the Jakarta XML binding annotation module
      var mods = MapperBuilder.findModules(classLoader);
      // Modules are matched by class name, so the filter needs no reference to the Jakarta module
      // class.
      mods.removeIf(m -> Objects.equals("tools.jackson.module.jakarta.xmlbind.JakartaXmlBindAnnotationModule", m.getClass().getName()));

      // The fixed modules are added before the discovered ones. Unknown JSON properties are
      // ignored on read, and beans without properties are written rather than rejected.
      var builder = JsonMapper.builderWithJackson2Defaults()
        .addModule(new ReferenceByIdModule())
        .addModule(new IvyTypesModule())
        .addModule(new IvyListModule())
        .addModule(JavaTypeModule.create())
        .defaultDateFormat(iso8601)
        .setDefaultTyping(IvyTypeIdResolver.create())
        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
      mods.forEach(builder::addModule);
      return builder.build();
    }
  }
  
}
