/*
 * Provides file-level IO for data class files ending in ".d.json": the raw JSON tree is read
 * without migration, exposed together with a migrator for it, and written back. The line separator
 * found on read is remembered and used again on write. read must run before json, migrator or
 * write, since all of them use the tree it stores.
 */
package ch.veltavan.ivy.scripting.dataclass.internal.serialization.historic;

import ch.veltavan.ivy.json.history.JsonResourceMigrator;
import ch.veltavan.ivy.json.io.JsonResourceIO;
import ch.veltavan.ivy.json.io.JsonResourceIOFactory;
import ch.veltavan.ivy.json.io.ResourceIO;
import ch.veltavan.ivy.scripting.dataclass.internal.serialization.DataClassSerializer;
import ch.veltavan.util.serialization.SerializationUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Optional;

import tools.jackson.databind.JsonNode;

/**
 * Creates a {@link ResourceIO} for Data classes
 */
public class DataClassIOFactory implements JsonResourceIOFactory {

  @Override
  public Optional<ResourceIO> resourceName(String fileName) {
    // Same suffix the project manager uses for data class resources; any other file name gets no
    // IO.
    if (fileName.endsWith(".d.json")) {
      return Optional.of(new DataClassIO(fileName));
    }
    return Optional.empty();
  }

  private static class DataClassIO implements JsonResourceIO {

    private final String file;
    private JsonNode data;
    private String lf;

    public DataClassIO(String file) {
      this.file = file;
    }

    @Override
    public void read(InputStream in) {
      try {
        // All bytes are read first because they are used twice: once to detect the line feed and
        // once to parse.
        var bytes = in.readAllBytes();
        lf = SerializationUtil.evalLineFeed(bytes);
        try (var bytesIn = new ByteArrayInputStream(bytes)) {
          data = DataClassSerializer.loadJsonUnmigrated(bytesIn);
        }
      } catch (IOException ex) {
        throw new UncheckedIOException("Failed to read " + file, ex);
      }
    }

    @Override
    public void write(OutputStream out) {
      // Writes the possibly migrated tree as is, with no default handling, using the line feed
      // detected on read.
      DataClassSerializer.writeJsonRaw(out, data, lf);
    }

    @Override
    public JsonNode json() {
      return data;
    }

    @Override
    public JsonResourceMigrator migrator() {
      // A new migrator is made on each call and wraps the current tree, so migrating changes data
      // in place.
      return JsonDataClassMigrator.of(data);
    }
  }

}
