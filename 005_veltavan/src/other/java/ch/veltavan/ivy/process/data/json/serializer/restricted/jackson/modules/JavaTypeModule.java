/*
 * Builds a Jackson module that makes the location property of java.awt.Point ignored, and that
 * turns map keys declared as Integer into Integer values during deserialization.
 */
package ch.veltavan.ivy.process.data.json.serializer.restricted.jackson.modules;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.awt.Point;

import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.KeyDeserializer;
import tools.jackson.databind.module.SimpleModule;

public class JavaTypeModule extends SimpleModule
{
  /**
   * Creates a module for all deserialization that receive java type resources
   */
  public static SimpleModule create()
  {
    // A plain SimpleModule is returned; the private constructor keeps this class itself from being
    // instantiated.
    return new SimpleModule()
            .setMixInAnnotation(Point.class, PointMixin.class)
            .addKeyDeserializer(Integer.class, new MapIntegerKeyDeserializer());
  }

  private JavaTypeModule()
  {}

  protected static abstract class PointMixin
  {
    @JsonIgnore
    public abstract Point getLocation();
  }

  protected static class MapIntegerKeyDeserializer extends KeyDeserializer
  {
    @Override
    public Object deserializeKey(String key, DeserializationContext ctxt)
    {
      // A key such as "42" becomes 42; a key that is not a decimal integer makes Integer.valueOf
      // throw NumberFormatException.
      return Integer.valueOf(key);
    }
  }
}
