/*
 * Generates Java source files for the web service processes of a project into its src_wsproc
 * folder. build takes every process of kind WEB_SERVICE from the process manager and skips any
 * process that already has a hand-written bean. For the others it writes the generated source,
 * either updating the existing file or creating a new one flagged as derived. clean deletes
 * everything inside src_wsproc. The static helpers resolve the process model and class name that
 * both generation and lookup depend on.
 */
package ch.veltavan.ivy.webservice.process.restricted;

import ch.veltavan.eclipse.util.EclipseResourceUtil;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.builder.IIvyBuilder;
import ch.veltavan.ivy.process.config.event.start.JavaSourceFinder;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Build java sources.
 *
 */
public class WebServiceProcessClassBuilder implements IIvyBuilder
{
  /**
   * Project-relative folder that receives the generated sources; generation and clean both work
   * only inside it.
   */
  private static final IPath WS_PROCESS_SRC = new Path("src_wsproc");
  private static final Logger LOGGER = Logger.getClassLogger(WebServiceProcessClassBuilder.class);

  private final IProjectProcessManager projectProcessManager;

  public WebServiceProcessClassBuilder(IProjectProcessManager projectProcessManager)
  {
    this.projectProcessManager = projectProcessManager;
  }

  @Override
  public void build(IProgressMonitor monitor) throws CoreException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    monitor.beginTask("Build web services classes", 10);
    try
    {
      Set<IProcess> allProcesses = findAllWebServiceProcesses();
      // When there are no web service processes, nothing is generated and files already in
      // src_wsproc are left as they are.
      if (allProcesses.isEmpty())
      {
        LOGGER.info("Skipping java source generation for Webservice Processes. No Webservice Process found!");
        return;
      }
      LOGGER.info("Generating java sources for " + allProcesses.size() + " Webservice Process to [" + WS_PROCESS_SRC + "]");

      buildWebServiceProcesses(allProcesses, MonitorUtil.newSub(monitor, 10));
    }
    finally
    {
      monitor.done();
    }
  }

  private void buildWebServiceProcesses(Set<IProcess> wsProcesses, IProgressMonitor monitor) throws CoreException
  {
    // Each process gets one unit. A process skipped because it has a hand-written source uses no
    // unit, so the bar can stop short of full before done() is called.
    monitor.beginTask("Build Web Service classes", wsProcesses.size());
    try
    {
      for (IProcess process : wsProcesses)
      {
        IFile manualCreatedSourceFile = findManualCreatedJavaSourceCodeFor(process);
        // A hand-written bean with the same class name takes precedence, so no generated source is
        // written or updated for that process.
        if (manualCreatedSourceFile.exists())
        {
          LOGGER.debug(" + skipped " + manualCreatedSourceFile.getProjectRelativePath().toPortableString(), ", because a manual created source files exists");
          continue;
        }
        IFile sourceFile = createWebServiceSourceCodeFor(process, MonitorUtil.newSub(monitor, 1));
        LOGGER.debug(" + wrote " + sourceFile.getProjectRelativePath().toPortableString());
      }
    }
    finally
    {
      monitor.done();
    }
  }

  /**
   * Narrows every process known to the manager down to those of kind WEB_SERVICE; an empty result
   * means there is nothing to build.
   */
  private Set<IProcess> findAllWebServiceProcesses()
  {
    Set<IProcess> wsProcesses = new HashSet<>();
    Set<IProcess> allProcesses = projectProcessManager.getAllProcesses();
    for (IProcess process : allProcesses)
    {
      if (process.getKind() == ProcessKind.WEB_SERVICE)
      {
        wsProcesses.add(process);
      }
    }
    return wsProcesses;
  }
  
  @Override
  public void clean(IProgressMonitor monitor) throws CoreException
  {
    cleanWebServiceSources(projectProcessManager.getProject(), monitor);
  }

  /**
   * Creates a source code for a web service process.
   *
   * @return the source code file which was created or updated
   */
  public static IFile createWebServiceSourceCodeFor(IProcess webServiceProcess, IProgressMonitor monitor)
          throws CoreException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    // 100 units are reserved, but only 10 (update) or 15 (create) are passed to sub-monitors;
    // done() in the finally block completes the rest.
    monitor.beginTask(webServiceProcess.getPath(), 100);
    try
    {
      // The source is generated before the target file is touched, so a generator failure leaves
      // any existing file unchanged.
      String source = new WebserviceSourceGenerator(getProcessModelFor(webServiceProcess)).generateSource(monitor);
      IFile sourceFile = findWebServiceJavaSourceCodeFor(webServiceProcess);
      if (sourceFile.exists())
      {
        // The text is encoded with the JVM default charset, so the bytes written depend on the
        // platform the build runs on.
        try (ByteArrayInputStream in = new ByteArrayInputStream(source.getBytes(Charset.defaultCharset())))
        {
          // force=true writes even if the workspace is out of sync with the disk;
          // keepHistory=false keeps no local history copy of the old content.
          sourceFile.setContents(in, true, false, MonitorUtil.newSub(monitor, 10));
        }
        catch (IOException ex)
        {
          // Only closing the in-memory stream can raise IOException here; it is rethrown unchecked
          // so the method declares CoreException alone.
          throw new RuntimeException(ex);
        }
      }
      else
      {
        // remove existing files whose names differ only in case
        EclipseResourceUtil.createParents(sourceFile, true, true, MonitorUtil.newSub(monitor, 5));
        // Parents are created first so that the parent folder exists and members() can list it.
        // Every case-insensitive match is deleted before the create, e.g. an older FooService.java
        // when writing FOOService.java.
        List<IResource> caseInsensitiveMatch = EclipseResourceUtil.filterResourcesCaseInsensitive(sourceFile.getName(),
                sourceFile.getParent().members());
        if (caseInsensitiveMatch.size() > 0)
        {
          for (IResource one : caseInsensitiveMatch)
          {
            one.delete(true, new NullProgressMonitor());
          }
        }
        try (ByteArrayInputStream in = new ByteArrayInputStream(source.getBytes(Charset.defaultCharset())))
        {
          sourceFile.create(in, true, MonitorUtil.newSub(monitor, 5));
        }
        catch (IOException ex)
        {
          throw new RuntimeException(ex);
        }

        // Only newly created files are flagged as derived; an existing file updated above keeps
        // whatever derived flag it already had.
        sourceFile.setDerived(true, MonitorUtil.newSub(monitor, 5));
      }
      return sourceFile;
    }
    finally
    {
      monitor.done();
    }

  }

  /**
   * Finds the java source file of this web service process in the web service process source folder.
   */
  public static IFile findWebServiceJavaSourceCodeFor(IProcess webServiceProcess)
  {
    // The folder is taken from the process's own storage project, not the builder's manager, so
    // this static helper works for any process.
    IFolder sourceFolder = webServiceProcess.getStorage().getProject().getFolder(WS_PROCESS_SRC);
    QualifiedType wsClassName = getWebServiceJavaFileName(webServiceProcess);
    return JavaSourceFinder.findJavaSourceIn(sourceFolder, wsClassName);
  }

  public static IFile findManualCreatedJavaSourceCodeFor(IProcess webServiceProcess)
  {
    QualifiedType wsClassName = getWebServiceJavaFileName(webServiceProcess);
    // Searches the storage project for a customized JAX-WS bean under the same qualified type
    // name, instead of looking only in src_wsproc.
    return JavaSourceFinder.findCustomizedJaxWsBean(webServiceProcess.getStorage().getProject(), wsClassName);
  }

  public static QualifiedType getWebServiceJavaFileName(IProcess webServiceProcess)
  {
    // The file name comes from the web service name in the process model, so renaming it there
    // changes which file is written.
    return getProcessModelFor(webServiceProcess).getWebserviceName();
  }

  private static WebserviceProcess getProcessModelFor(IProcess webServiceProcess)
  {
    // A null process yields a null model, and any kind other than WEB_SERVICE is rejected before
    // the cast to WebserviceProcess.
    if (webServiceProcess == null)
    {
      return null;
    }
    if (webServiceProcess.getKind() != ProcessKind.WEB_SERVICE)
    {
      throw new IllegalArgumentException("Process '" + webServiceProcess.getKind() + "' is not a WebService process");
    }
    return (WebserviceProcess) webServiceProcess.getModel();
  }

  public static void cleanWebServiceSources(IProject project, IProgressMonitor monitor) throws CoreException
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    try
    {
      IFolder wsSources = project.getFolder(WS_PROCESS_SRC);
      // A missing folder means nothing to do. Otherwise each member is deleted for one progress
      // unit, and the folder itself is kept.
      if (wsSources.exists())
      {
        IResource[] members = wsSources.members();
        monitor.beginTask("Clean web service sources...", members.length);
        for (IResource member : members)
        {
          member.delete(true, MonitorUtil.newSub(monitor, 1));
        }

      }
    }
    finally
    {
      monitor.done();
    }
  }
}
