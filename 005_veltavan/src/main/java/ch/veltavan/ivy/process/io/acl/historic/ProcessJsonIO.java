/*
 * Registers a JSON resource handler for process files: resourceName hands back a ProcessIO for
 * names ending in .p.json. A ProcessIO must be read first, which parses the stream into a process
 * node and its line feed. write, json and migrator all work on that parsed result, so calling any
 * of them before read hits a null field.
 */
package ch.veltavan.ivy.process.io.acl.historic;

import ch.veltavan.ivy.json.history.JsonResourceMigrator;
import ch.veltavan.ivy.json.io.JsonResourceIO;
import ch.veltavan.ivy.json.io.JsonResourceIOFactory;
import ch.veltavan.ivy.json.io.ResourceIO;
import ch.veltavan.ivy.process.io.JsonProcDeserializer;
import ch.veltavan.ivy.process.io.JsonProcSerializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import com.fasterxml.jackson.databind.JsonNode;

public class ProcessJsonIO implements JsonResourceIOFactory {

  @Override
  public Optional<ResourceIO> resourceName(String fileName) {
    // This is a suffix match, so any resource whose name ends in .p.json is treated as a process.
    if (fileName.endsWith(".p.json")) {
      return Optional.of(new ProcessIO(fileName));
    }
    return Optional.empty();
  }

  private static class ProcessIO implements JsonResourceIO {

    private final String file;
    /**
     * Set only by read; holds the parsed process node together with the lineFeed value that write
     * reuses.
     */
    private JsonProcDeserializer.ReadResult proc;

    private ProcessIO(String file) {
      this.file = file;
    }

    @Override
    public void read(InputStream is) {
      try {
        proc = new JsonProcDeserializer().readJson(is);
      } catch (IOException ex) {
        throw new UncheckedIOException("Failed to read " + this.file, ex);
      }
    }

    @Override
    public void write(OutputStream out) {
      try {
        // The lineFeed captured by read is passed back to the serializer, so reading and writing
        // one resource use the same setting.
        var json = new JsonProcSerializer().lineFeed(proc.lineFeed).serialize(proc.process);
        try (var in = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8))) {
          in.transferTo(out);
        }
      } catch (IOException ex) {
        throw new UncheckedIOException("Failed to write " + this.file, ex);
      }
    }

    @Override
    public JsonNode json() {
      return proc.process;
    }

    @Override
    public JsonResourceMigrator migrator() {
      // The file name becomes the migrator's log name instead of the process id.
      return JsonProcessMigrator.named(proc.process, this.file);
    }
  }

}
