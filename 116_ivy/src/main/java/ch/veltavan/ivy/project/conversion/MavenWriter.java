/*
 * Serializes a Maven model into an in-memory buffer first and only then writes the bytes to the
 * pom file, so a serialization failure leaves the file unwritten; failures are rethrown unchecked
 * with the file name.
 */
package ch.veltavan.ivy.project.conversion;

import ch.veltavan.util.io.resource.FileResource;

import java.io.ByteArrayOutputStream;

import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Writer;

public interface MavenWriter
{
  static void write(FileResource pom, Model model)
  {
    try(var out = new ByteArrayOutputStream())
    {
      new MavenXpp3Writer().write(out, model);
      pom.write().bytes(out.toByteArray());
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Failed to write pom file: "+pom.name(), ex);
    }
  }
}
