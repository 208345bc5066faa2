/*
 * Reduces a JSON tree against a tree of defaults with JsonMerge, with "map" declared as a map, and
 * expects the nested map to stay whole.
 */
package ch.veltavan.ivy.json.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class JsonMergeTest
{
  private static final ObjectMapper MAPPER = new ObjectMapper();

  @Test
  void nestedMapIsNotReducedKeyByKey() throws Exception
  {
    JsonNode main = MAPPER.readTree("{\"call\":{\"code\":\"x\",\"out\":{\"map\":{\"a\":\"1\",\"b\":\"2\"}}}}");
    // The map {"a":"1"} matches only part of main's map; reduced key by key, "a" would be dropped
    // and only "b" kept, whereas the expected result is main unchanged.
    JsonNode defaults = MAPPER.readTree("{\"call\":{\"code\":\"\",\"out\":{\"map\":{\"a\":\"1\"}}}}");

    JsonNode reduced = new JsonMerge().map("map").reduce(main, defaults);

    assertEquals(MAPPER.readTree("{\"call\":{\"code\":\"x\",\"out\":{\"map\":{\"a\":\"1\",\"b\":\"2\"}}}}"), reduced);
  }
}
