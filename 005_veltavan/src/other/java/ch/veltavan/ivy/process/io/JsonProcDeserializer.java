/*
 * Reads a whole process JSON stream into memory once, detects its line feed from the raw bytes and
 * parses the same bytes into a Jackson tree, returning both together.
 */
package ch.veltavan.ivy.process.io;

import ch.veltavan.ivy.process.io.mapper.LightMapper;
import ch.veltavan.util.serialization.SerializationUtil;

import java.io.IOException;
import java.io.InputStream;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.ObjectMapper;

public class JsonProcDeserializer
{
  private static final ObjectMapper MAPPER = new LightMapper().mapper();

  public ReadResult readJson(InputStream processJson) throws IOException
  {
    // Buffering first lets the line-feed check and the parser both see the full content; the
    // stream is read to its end but not closed here.
    byte[] bytes = processJson.readAllBytes();
    var lineFeed = SerializationUtil.evalLineFeed(bytes);
    JsonNode process = MAPPER.readTree(bytes);
    return new ReadResult(process, lineFeed);
  }

  public static class ReadResult
  {
    public ReadResult(JsonNode process, String lineFeed)
    {
      this.process = process;
      this.lineFeed = lineFeed;
    }

    public final JsonNode process;
    public final String lineFeed;
  }
}
