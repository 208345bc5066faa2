/*
 * Reads the whole process JSON stream into memory once, so that the same bytes serve two purposes.
 * They are used to detect the line ending and to parse the tree with Jackson. Both results travel
 * together in a ReadResult.
 */
package ch.veltavan.ivy.process.io;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class JsonProcDeserializer {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  public ReadResult readJson(InputStream processJson) throws IOException {
    byte[] bytes = readEager(processJson);
    String lineFeed = evalLineFeed(bytes);
    ByteArrayInputStream wrapped = new ByteArrayInputStream(bytes);

    JsonNode process = MAPPER.readTree(wrapped);
    return new ReadResult(process, lineFeed);
  }

  private byte[] readEager(InputStream json) throws IOException {
    try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
      IOUtils.copy(json, bos);
      return bos.toByteArray();
    }
  }

  private interface Feed {
    byte LF = '\n', CR = '\r';
  }

  /**
   * Only the first LF decides: "a\r\nb" gives "\r\n", and "a\nb" gives "\n". Input without any LF
   * yields null. last starts at -1, which never equals CR, so an LF as the very first byte counts
   * as a plain LF.
   */
  private static String evalLineFeed(byte[] bytes) {
    // LF
    // CR + LF (MS env)
    byte last = -1;
    for (int i = 0; i < bytes.length; i++) {
      var b = bytes[i];
      if (Feed.LF == b) {
        return (Feed.CR == last) ? "\r\n" : "\n";
      }
      last = b;
    }
    return null;
  }

  public static class ReadResult {
    public final JsonNode process;
    public final String lineFeed;
    public ReadResult(JsonNode process, String lineFeed) {
      this.process = process;
      this.lineFeed = lineFeed;
    }
  }
}
