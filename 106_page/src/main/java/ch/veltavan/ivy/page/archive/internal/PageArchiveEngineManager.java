/*
 * Creates one page archive engine per process model version from that version's page engine, its
 * BPM engine and the shared macro expander, and runs a cleanup job every minute while the manager
 * is started. doStart creates the RemoveUnusedArchivedTaskJob after the base start and schedules
 * it, and doStop cancels that same instance, so stop relies on an earlier start.
 * getPageContentFromArchive rebuilds the base path the archived page was served from and hands it,
 * with the stored content and form data, to PageContentFormDataExpander, which returns the page
 * with the saved inputs filled back in.
 */
package ch.veltavan.ivy.page.archive.internal;

import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.enginemanagerbase.AbstractEngineManager;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.page.archive.IPageArchiveEngine;
import ch.veltavan.ivy.page.archive.IPageArchiveEngineManager;
import ch.veltavan.ivy.page.engine.IPageEngineManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.request.RequestPrefixPath;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.service.IServiceManager;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.workflow.IPageArchive;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.runtime.SubMonitor;

/**
 * Provides the {@link IPageArchiveEngine} instances per process model version and periodically removes unused
 * archived pages.
 */
@Singleton
public class PageArchiveEngineManager extends AbstractEngineManager<IPageArchiveEngine> implements
        IPageArchiveEngineManager {
  /** Period between two execution of the job, which removes the unused task. */
  public static final long ARCHIVE_TASK_REMOVE_JOB = 60 * 1000;

  private final IJobManager jobManager;
  private final IBpmEngineManager bpmEngineManager;
  private final IPageEngineManager pageEngineManager;
  /**
   * Set by doStart and read by doStop to cancel the scheduled job; it is null until the first
   * start.
   */
  private RemoveUnusedArchivedTaskJob cleanupPagesPerTaskMap;

  @Inject
  public PageArchiveEngineManager(IServiceManager serviceManager,
          IApplicationConfigurationManager applicationConfigurationManager, ISecurityManager securityManager,
          IPageEngineManager pageEngineManager, IBpmEngineManager bpmEngineManager, IJobManager jobManager) {
    super(applicationConfigurationManager, serviceManager, securityManager);
    this.pageEngineManager = pageEngineManager;
    this.bpmEngineManager = bpmEngineManager;
    this.jobManager = jobManager;
  }

  @Override
  protected IPageArchiveEngine createEngine(IProcessModelVersion processModelVersion) throws PersistencyException {
    try {
      // Both engines are looked up for the same process model version, so the archive engine works
      // on that version's pages and workflow.
      return new PageArchiveEngine(this,
              pageEngineManager.getPageEngine(processModelVersion),
              bpmEngineManager.getBpmEngine(processModelVersion),
              pageEngineManager.getMacroExpander(),
              processModelVersion);
    }
    catch (ServiceException ex) {
      // A ServiceException is logged as fatal and turned into a null engine instead of being
      // thrown; RemoveUnusedArchivedTaskJob checks for that null before cleaning up.
      BASE_LOGGER.fatal("Can't create Page Archive Engine.", ex);
      return null;
    }
  }

  @Override
  public void doStart(SubMonitor monitor) throws Exception {
    super.doStart(monitor);
    cleanupPagesPerTaskMap = new RemoveUnusedArchivedTaskJob(this);
    // The period is 60 * 1000 ms, so the job runs once a minute at a fixed rate.
    jobManager.executePeriodicallyAtFixedRate(cleanupPagesPerTaskMap, ARCHIVE_TASK_REMOVE_JOB);
  }

  @Override
  public void doStop(SubMonitor monitor) {
    super.doStop(monitor);
    jobManager.cancelJob(cleanupPagesPerTaskMap);
  }

  @Override
  public IPageArchiveEngine getPageArchiveEngine(IProcessModelVersion processModelVersion) throws PersistencyException,
          ServiceException {
    return (IPageArchiveEngine) getEngine(processModelVersion);
  }

  public String getName() {
    return "Page Archive Engine Manager";
  }

  @Override
  public String getPageContentFromArchive(String replaceUri, String servletBaseUri, IPageArchive pageArchive)
          throws IOException, PersistencyException {
    StringBuilder redirectUriBuilder = new StringBuilder(200);
    // The path is built as servletBaseUri/prefix/application/version, e.g. /ivy/<prefix>/App/1,
    // with the template directory appended below.
    redirectUriBuilder.append(servletBaseUri).append('/').append(RequestPrefixPath.PROCESS.getPrefixPath()).append('/');
    redirectUriBuilder.append(pageArchive.getTask().getCase().getProcessModel().getApplication().getName());
    // The application name comes from the case's process model, while the version name comes from
    // the process model version of the case's process start.
    redirectUriBuilder.append('/').append(
            pageArchive.getTask().getCase().getProcessStart().getProcessModelVersion().getVersionName());
    if (pageArchive.getOriginalTemplateUri() != null) {
      // Only the directory part of the template URI is kept: forms/Page.html adds /forms, a URI
      // without a slash adds nothing, and /Page.html gives substring(0, 0), so a bare / is
      // appended.
      int index = pageArchive.getOriginalTemplateUri().lastIndexOf("/");
      if (index >= 0) {
        redirectUriBuilder.append("/").append(pageArchive.getOriginalTemplateUri().substring(0, index));
      }
    }

    // replaceUri becomes the target of form actions and link hrefs, while the built path is the
    // base for relative image and stylesheet references.
    return PageContentFormDataExpander.expand(replaceUri,
            redirectUriBuilder.toString(),
            pageArchive.getPageContent(),
            pageArchive.getFormData());
  }

}
