/*
 * Bundles two Jackson tweaks for plain Java types: a mix-in that hides the location property of
 * Point, and a key deserializer that reads map keys as Integers.
 */
package ch.veltavan.ivy.process.data.json.serializer.restricted.jackson.modules;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.awt.Point;
import java.io.IOException;

public class JavaTypeModule extends SimpleModule
{
  public static SimpleModule create()
  {
    return new SimpleModule()
            .setMixInAnnotation(Point.class, PointMixin.class)
            // key = Integer
            .addKeyDeserializer(Integer.class, new MapIntegerKeyDeserializer());
  }

  @SuppressWarnings("unused")
  private JavaTypeModule()
  {
  }

  /**
   * Point.getLocation returns a Point again, so ignoring it keeps that property out of the JSON.
   */
  protected abstract static class PointMixin
  {
    @JsonIgnore
    public abstract Point getLocation();
  }

  protected static class MapIntegerKeyDeserializer extends KeyDeserializer
  {
    @Override
    public Object deserializeKey(String key, DeserializationContext ctxt) throws IOException, JsonProcessingException
    {
      // A key such as "42" becomes 42, and a non-numeric key throws NumberFormatException.
      return Integer.valueOf(key);
    }
  }
}
