/*
 * Builds the Jackson mapper for the 6.3 serialization format, which MapperFactory chooses for
 * version 63000. It registers the same modules as the latest factory, except that it uses the 6.3
 * Ivy types module. It keeps every module found in the project loader and adds the JAXB annotation
 * module last. The typing, feature and date settings then match those of the latest mapper.
 */
package ch.veltavan.ivy.process.data.json.serializer.restricted.jackson.v630;

import ch.veltavan.ivy.process.data.json.serializer.jackson.MapperFactory;
import ch.veltavan.ivy.process.data.json.serializer.restricted.jackson.modules.JavaTypeModule;
import ch.veltavan.ivy.process.data.json.serializer.restricted.jackson.modules.ReferenceByIdModule;
import ch.veltavan.ivy.process.data.json.serializer.restricted.jackson.v630.scripting.IvyTypesModule630;
import ch.veltavan.ivy.scripting.objects.jackson.IvyListModule;
import ch.veltavan.ivy.scripting.objects.jackson.IvyTypeIdResolver;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * @deprecated Mapper for the 6.3 serialization format.<br>
 * It is replaced by {@link ch.veltavan.ivy.process.data.json.serializer.jackson.ObjectMapperProvider.LatestMapperFactory}
 */
@Deprecated(since = "6.7")
public class ObjectMapperFactory630 implements MapperFactory
{
  @Override
  public ObjectMapper create()
  {
    // Modules are registered in chain order, so the project modules and the JAXB module come after
    // the built-in ones.
    ObjectMapper objectMapper = new ObjectMapper()
            .registerModule(new ReferenceByIdModule())
            .registerModule(new IvyTypesModule630())
            .registerModule(new IvyListModule())
            .registerModule(JavaTypeModule.create())
            .registerModule(new Jdk8Module())
            .registerModule(new JavaTimeModule())
            .registerModules(IvyProjectModuleDetector630.detectModules())
            .registerModules(new JaxbAnnotationModule());

    // Type ids come from the Ivy resolver. Unknown properties are ignored on read, and empty beans
    // are written as {} instead of failing.
    objectMapper.setDefaultTyping(IvyTypeIdResolver.create())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            // never write "timestamps"
            .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);

    var iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
    configureDateFormat(objectMapper, iso8601);
    return objectMapper;
  }

  /**
   * with(DateFormat) returns a new config, so it must be stored back with setConfig for the format
   * to take effect.
   */
  private static void configureDateFormat(ObjectMapper objectMapper, DateFormat iso8601)
  {
    SerializationConfig serCfg = objectMapper.getSerializationConfig().with(iso8601);
    objectMapper.setConfig(serCfg);
  }
}
