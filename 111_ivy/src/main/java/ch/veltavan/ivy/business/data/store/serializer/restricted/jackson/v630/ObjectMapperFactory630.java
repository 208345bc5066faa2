/*
 * Builds a new ObjectMapper on each call, registering the Ivy and standard Jackson modules and
 * turning on default typing through IvyTypeIdResolver. It also relaxes the unknown-property and
 * empty-bean checks and has dates written as text in an ISO 8601 style pattern.
 */
package ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.v630;

import ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.IvyTypeIdResolver;
import ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.MapperFactory;
import ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.modules.JavaTypeModule;
import ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.modules.ReferenceByIdModule;
import ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.modules.scripting.IvyListModule;
import ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.v630.scripting.IvyTypesModule630;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

@Deprecated
public class ObjectMapperFactory630 implements MapperFactory 
{
  @Override
  public ObjectMapper create()
  {
    // Jackson consults serializers from later-registered modules first, so this order decides
    // which module wins for a type several of them handle.
    ObjectMapper objectMapper = new ObjectMapper()
            .registerModule(new ReferenceByIdModule())
            .registerModule(new IvyTypesModule630())
            .registerModule(new IvyListModule())
            .registerModule(JavaTypeModule.create())
            .registerModule(new Jdk8Module())
            .registerModule(new JavaTimeModule())
            .registerModules(IvyProjectModuleDetector630.detectModules())
            .registerModules(new JaxbAnnotationModule());
    // Default typing adds type ids to the output, which is what calls the serializeWithType
    // methods. Unknown JSON properties are ignored instead of failing, and beans without
    // properties are written as {} instead of throwing.
    objectMapper.
      setDefaultTyping(IvyTypeIdResolver.create()).
      configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).
      configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false).
      configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
    
    // The ZZ zone letters give an offset without a colon, such as +0100.
    DateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
    configureDateFormat(objectMapper, iso8601);
    return objectMapper;
  }
  
  private static void configureDateFormat(ObjectMapper objectMapper,
          DateFormat iso8601)
  {
    // SerializationConfig is immutable: with() returns a copy that must be set back on the mapper.
    // Only the serialization side is replaced, so this pattern controls how dates are written.
    SerializationConfig serCfg = objectMapper.getSerializationConfig().with(iso8601);
    objectMapper.setConfig(serCfg);
  }
}
