// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.internal.embedder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.model.io.xpp3.MavenXpp3Writer;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.m2e.core.embedder.IMaven;

/** Reads and writes pom models with the Maven model library. */
public class MavenImpl implements IMaven
{
  @Override
  public Model readModel(InputStream in) throws CoreException
  {
    try
    {
      return new MavenXpp3Reader().read(in, false);
    }
    catch (IOException | XmlPullParserException ex)
    {
      throw new CoreException(Status.error("Cannot read the pom model", ex));
    }
  }

  @Override
  public void writeModel(Model model, OutputStream out) throws CoreException
  {
    try
    {
      new MavenXpp3Writer().write(out, model);
    }
    catch (IOException ex)
    {
      throw new CoreException(Status.error("Cannot write the pom model", ex));
    }
  }
}
