package ch.veltavan.ivy.json.history;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A converter to modify a json {@link JsonVersioned}
 */
public interface JsonConverter
{
  /**
   * @return the name used in migration log lines: the simple class name
   */
  default String name()
  {
    return this.getClass().getSimpleName();
  }

  /**
   * @return the version this converter has to be applied to
   */
  JsonVersion version();

  /**
   * Modify the root of a {@link JsonVersioned}
   * to match the {@link #version()}
   */
  void convert(JsonNode json);
}
