package ch.veltavan.ivy.business.data.store.serializer.restricted.jackson.modules;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.awt.Point;
import java.io.IOException;

/**
 * Builds a Jackson module that hides Point's self-returning getLocation through a mix-in and reads
 * map keys as Integer. create returns a plain SimpleModule, and the private constructor keeps this
 * class from being instantiated elsewhere.
 */
public class JavaTypeModule extends SimpleModule
{

  public static SimpleModule create()
  {
    return new SimpleModule()
      .setMixInAnnotation(Point.class, PointMixin.class)
      .addKeyDeserializer(Integer.class, new MapIntegerKeyDeserializer());
  }
  
  private JavaTypeModule()
  {
  }

  /**
   * java.awt.Point has getLocation() which returns a Point again
   * -> ignoring it prevents an endless recursion (stack overflow) on serialization
   */
  protected static abstract class PointMixin
  {
    @JsonIgnore
    public abstract Point getLocation();
  }

  protected static class MapIntegerKeyDeserializer extends KeyDeserializer
  {
    @Override
    public Object deserializeKey(String key, DeserializationContext ctxt) throws IOException, JsonProcessingException
    {
      // A key of "42" becomes 42; a non-numeric key such as "abc" makes Integer.valueOf throw
      // NumberFormatException.
      return Integer.valueOf(key);
    }
  }
  
}
