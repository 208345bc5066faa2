/*
 * Claims form files by name and wraps each in a FormIO. That FormIO reads the JSON without
 * migration, exposes the node, writes it back pretty-printed and builds a form migrator over the
 * same node. The form field stays null until read runs, so read must come before json, write or
 * migrator.
 */
package ch.veltavan.ivy.dialog.form.io.impl.historic;

import ch.veltavan.ivy.dialog.form.io.DialogFormIO;
import ch.veltavan.ivy.json.history.JsonResourceMigrator;
import ch.veltavan.ivy.json.io.JsonResourceIO;
import ch.veltavan.ivy.json.io.JsonResourceIOFactory;
import ch.veltavan.ivy.json.io.ResourceIO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Optional;

import tools.jackson.databind.JsonNode;

public class FormJsonIOFactory implements JsonResourceIOFactory
{
  @Override
  public Optional<ResourceIO> resourceName(String fileName)
  {
    // The suffix match is case-sensitive: "a.f.json" is claimed, while "a.F.json" and "a.json"
    // yield an empty Optional.
    if (fileName.endsWith(".f.json"))
    {
      return Optional.of(new FormIO(fileName));
    }
    return Optional.empty();
  }

  private static class FormIO implements JsonResourceIO
  {
    private final String file;
    private JsonNode form;

    private FormIO(String file)
    {
      this.file = file;
    }

    @Override
    public void read(InputStream in)
    {
      this.form = DialogFormIO.readJsonUnmigrated(in);
    }

    @Override
    public void write(OutputStream out)
    {
      // Serializes the whole node to a pretty-printed string, then copies its bytes to the
      // caller's stream, which is not closed here.
      try (ByteArrayInputStream in = new ByteArrayInputStream(form.toPrettyString().getBytes()))
      {
        in.transferTo(out);
      }
      catch (IOException ex)
      {
        throw new UncheckedIOException("Failed to write" + file, ex);
      }
    }

    @Override
    public JsonNode json()
    {
      return this.form;
    }

    @Override
    public JsonResourceMigrator migrator()
    {
      // Builds a new migrator on each call, wrapping the node held by this instance.
      return JsonFormMigrator.of(this.form);
    }
  }
}
