/*
 * Keeps one page engine per process model version, along with the shared resources those engines
 * draw on: a single macro expander, the servlet context once it is set, and a temporary directory
 * under the work area. Starting creates that directory before the base class start runs. Each
 * engine receives this manager and calls back into it for these resources and for state changes.
 */
package ch.veltavan.ivy.page.engine.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.enginemanagerbase.AbstractEngineManager;
import ch.veltavan.ivy.macro.IMacroExpander;
import ch.veltavan.ivy.macro.IMacroExpanderManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.page.engine.IPageEngine;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.service.restricted.IServiceManager;
import ch.veltavan.ivy.workflow.IWorkflowManager;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.ServletContext;

@Singleton
@StartAfter({IApplicationConfigurationManager.class, IWorkflowManager.class, IProcessManager.class, IBpmEngineManager.class})
public class PageEngineManager extends AbstractEngineManager<IPageEngine> implements IPageEngineManagerInternal
{
  private final IMacroExpander macroExpander;
  private final IFileAccess fileAccess;
  // Null until setServletContext is called; the getter returns whatever was set last.
  private ServletContext ivyServletServletContext;
  // Null until doStart has created the folder.
  private Path temporaryDirectory;

  @Inject
  public PageEngineManager(
          IServiceManager serviceManager,
          IApplicationConfigurationManager applicationConfigurationManager,
          IMacroExpanderManager macroExpander,
          ISecurityManager securityManager,
          IFileAccess fileAccess)
  {
    super(applicationConfigurationManager, serviceManager, securityManager);
    this.fileAccess = fileAccess;
    // Fetches the expander instance once, so every page engine and file page engine shares the
    // same one.
    this.macroExpander = macroExpander.getMacroExpanderInstance();
  }

  @Override
  public void doStart()
  {
    // Must come before super.doStart so the folder exists before any base class start logic runs.
    createTemporaryDirectory();
    super.doStart();
  }

  @Override
  public IPageEngine createEngine(IProcessModelVersion processModelVersion)
  {
    return new PageEngine(this, processModelVersion);
  }

  @Override
  public IPageEngine getPageEngine(IProcessModelVersion processModelVersion)
  {
    return getEngine(processModelVersion);
  }

  public String getName()
  {
    return "Page Engine Manager";
  }

  @Override
  public ServletContext getIvyServletServletContext()
  {
    return ivyServletServletContext;
  }

  @Override
  public Path getTemporaryDirectory()
  {
    return temporaryDirectory;
  }

  @Override
  public IMacroExpander getMacroExpander()
  {
    return macroExpander;
  }
  
  @Override
  public void setServletContext(ServletContext servletContext)
  {
    ivyServletServletContext = servletContext;
  }
  
  // Resolves "page-engine" below the work folder and creates it along with any missing parents; an
  // existing folder is kept, and an IOException is rethrown unchecked so the manager fails to
  // start.
  private void createTemporaryDirectory()
  {
    temporaryDirectory = fileAccess.work().resolve("page-engine");
    try
    {
      Files.createDirectories(temporaryDirectory);
    }
    catch (IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

}
