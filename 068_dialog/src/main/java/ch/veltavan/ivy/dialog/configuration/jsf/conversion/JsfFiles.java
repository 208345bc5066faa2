/*
 * Finds every xhtml file under the project root and converts each one with a fresh JsfFile, so
 * rename tracking starts over for each file; an exception from one file is logged with its path
 * and the loop continues with the rest.
 */
package ch.veltavan.ivy.dialog.configuration.jsf.conversion;

import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.conversion.file.FileCollector;
import ch.veltavan.util.io.resource.FileResource;

import java.util.List;

public class JsfFiles
{
  private final ProjectConversionContext context;
  private final JsfRefactorings refactorings;

  public JsfFiles(ProjectConversionContext context, JsfRefactorings refactorings)
  {
    this.context = context;
    this.refactorings = refactorings;
  }

  public void convert() throws Exception
  {
    List<FileResource> jsfFiles = new FileCollector(context.project().fs().root(), "xhtml").collect();
    for (FileResource file : jsfFiles)
    {
      try
      {
        new JsfFile(file, context.log(), refactorings).convert();
      }
      catch (Exception ex)
      {
        context.log().error("Failed to convert HTML dialog view file '"+file.path()+"'", ex);
      }
    }
  }
}
