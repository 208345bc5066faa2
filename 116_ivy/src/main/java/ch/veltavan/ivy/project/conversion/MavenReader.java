/*
 * Parses a pom file into a Maven model, closing the input stream afterwards and rethrowing any
 * failure as an unchecked exception naming the file.
 */
package ch.veltavan.ivy.project.conversion;

import ch.veltavan.util.io.resource.FileResource;

import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;

public interface MavenReader
{
  static Model read(FileResource pom)
  {
    try (var in = pom.read().inputStream())
    {
      return new MavenXpp3Reader().read(in);
    }
    catch(Exception ex)
    {
      throw new RuntimeException("Failed to read pom file: "+pom.name(), ex);
    }
  }
}
