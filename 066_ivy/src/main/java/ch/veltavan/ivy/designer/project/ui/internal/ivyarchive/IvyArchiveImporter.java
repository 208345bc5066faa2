/*
 * Runs one batch import of .iar files through the project manager's importer, in the COPY or LINK
 * mode given at construction. An optional autoUnpack flag, set before run, is passed to
 * unpackIncompatibleArchives; if it is left unset, that call is not made.
 */
package ch.veltavan.ivy.designer.project.ui.internal.ivyarchive;

import ch.veltavan.ivy.project.IIvyProjectImporter;
import ch.veltavan.ivy.project.IIvyProjectManager;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Import multiple ivy archive files
 */
public class IvyArchiveImporter implements IRunnableWithProgress
{
  private final List<Path> archives;
  private final IIvyProjectImporter.ImportType importType;
  /**
   * Boxed, so null means setAutoUnpack was never called.
   */
  private Boolean autoUnpack;

  public IvyArchiveImporter(List<Path> archives, IIvyProjectImporter.ImportType importType)
  {
    this.archives = archives;
    this.importType = importType;
  }

  public void setAutoUnpack(boolean autoUnpack)
  {
    this.autoUnpack = autoUnpack;
  }
  
  @Override
  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
  {
    try
    {
      var importer = IIvyProjectManager.instance().importer();
      if (autoUnpack != null)
      {
        importer.unpackIncompatibleArchives(autoUnpack);
      }
      // The list is stored as passed to the constructor and is copied into an array only here, so
      // changes made to it before run are included.
      importer.ivyArchives(importType, archives.toArray(Path[]::new))
              .run(monitor);
    }
    catch (Exception ex)
    {
      // Every failure, cancellation included, is wrapped in InvocationTargetException, the
      // IRunnableWithProgress way of reporting it; the processor's run catches it and stores it as
      // its status.
      throw new InvocationTargetException(ex);
    }
  }
}
