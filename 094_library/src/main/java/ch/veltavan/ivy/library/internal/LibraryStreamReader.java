/*
 * Parses a pom stream with Maven's reader and translates the resulting model into the internal
 * library model.
 */
package ch.veltavan.ivy.library.internal;

import ch.veltavan.ivy.library.internal.model.Library;

import java.io.InputStream;

import org.apache.maven.model.io.xpp3.MavenXpp3Reader;

public class LibraryStreamReader
{
  public static Library readMavenLibrary(InputStream pomStream) throws Exception
  {
    var mavenModel = new MavenXpp3Reader().read(pomStream);
    return new PomModelTranslator(mavenModel).toLibrary();
  }
}
