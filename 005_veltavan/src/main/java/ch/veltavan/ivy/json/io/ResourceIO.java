/*
 * Contract for a resource that is loaded from a stream, saved to a stream and supplies a
 * JsonResourceMigrator.
 */
package ch.veltavan.ivy.json.io;

import ch.veltavan.ivy.json.history.JsonResourceMigrator;

import java.io.InputStream;
import java.io.OutputStream;

public interface ResourceIO
{
  public void read(@SuppressWarnings("hiding") InputStream in);

  public void write(OutputStream out);

  public JsonResourceMigrator migrator();
}
