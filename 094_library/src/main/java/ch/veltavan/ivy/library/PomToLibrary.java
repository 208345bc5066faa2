/*
 * Reads a project's pom.xml with a Maven loader, translates the resulting model into a library and
 * returns that library's id and version as a Load record. Read, Eclipse and XML parsing failures
 * are all rethrown wrapped in a RuntimeException.
 */
package ch.veltavan.ivy.library;

import ch.veltavan.ivy.library.internal.PomModelTranslator;
import ch.veltavan.ivy.library.internal.model.Library;
import ch.veltavan.ivy.library.internal.model.MavenPomLoader;
import ch.veltavan.ivy.library.internal.model.ModelIdAdapter;
import ch.veltavan.ivy.library.internal.model.ModelVersionAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.apache.maven.model.Model;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class PomToLibrary {

  public record Load(ID id, Version version) {}

  public static Load toLibraryConfiguration(IProject project) {
    IFile file = project.getFile(ILibraryConfiguration.POM_FILE_NAME);
    try {
      // The try-with-resources closes the pom stream even when loading or translation fails.
      try (InputStream in = file.getContents()) {
        Model model = new MavenPomLoader().load(in);
        Library lib = new PomModelTranslator(model).toLibrary();
        return new Load(ModelIdAdapter.adapt(lib), ModelVersionAdapter.adapt(lib));
      }
    } catch (IOException | CoreException | XmlPullParserException ex) {
      throw new RuntimeException(ex);
    }
  }
}
