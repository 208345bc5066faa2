package ch.veltavan.ivy.designer.m2e;

import ch.veltavan.eclipse.util.EclipseResourceUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.maven.model.Model;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.m2e.core.embedder.IMaven;
import org.eclipse.m2e.core.internal.MavenPluginActivator;

/**
 * Reads and writes {@link Model pom models} through the m2e Maven embedder.
 */
public class M2eMavenModel
{
  /**
   * Parses the POM model from a stream
   * @param pomStream the stream with the file-content
   * @return the POM model
   * @throws IOException if the Maven parser fails
   */
  public static Model readPom(InputStream pomStream) throws IOException
  {
    // CoreException is wrapped so that callers only have to handle IOException.
    try
    {
      return getMaven().readModel(pomStream);
    }
    catch (CoreException ex)
    {
      throw new IOException("Failed to read POM model", ex);
    }
  }

  /**
   * Dumps the POM model into a stream
   * @param pomStream the stream to write
   * @param pomModel the POM model
   * @throws IOException if the Maven writer fails
   */
  public static void writePom(OutputStream pomStream, Model pomModel) throws IOException
  {
    try
    {
      getMaven().writeModel(pomModel, pomStream);
    }
    catch (CoreException ex)
    {
      throw new IOException("Failed to write POM model", ex);
    }
  }

  /**
   * Parses a {@link Model} from a {@link IFile}
   * @param pomFile source file to read
   * @return the POM model
   * @throws IOException if the Maven parser fails
   */
  public static Model readPom(IFile pomFile) throws IOException
  {
    try
    {
      // The CoreException caught below comes from getContents. Parser failures already arrive as
      // IOException.
      return readPom(pomFile.getContents());
    }
    catch (CoreException ex)
    {
      throw new IOException("Failed to read POM model of " + pomFile, ex);
    }
  }

  /**
   * Dumps the POM model directly into a file
   * @param pomFile file to write
   * @param pomModel the POM model
   * @throws IOException if the Maven writer or the file update fails
   */
  public static void writePom(IFile pomFile, Model pomModel) throws IOException
  {
    // The model is fully written to memory before the file is touched, so a writer failure leaves
    // the file as it was.
    try (var bos = new ByteArrayOutputStream())
    {
      writePom(bos, pomModel);
      try (var bis = new ByteArrayInputStream(bos.toByteArray()))
      {
        EclipseResourceUtil.setContent(pomFile, bis);
      }
    }
    catch(CoreException ex)
    {
      throw new IOException("Failed to write POM model to " + pomFile, ex);
    }
  }

  private static IMaven getMaven()
  {
    return MavenPluginActivator.getDefault().getMaven();
  }
}
