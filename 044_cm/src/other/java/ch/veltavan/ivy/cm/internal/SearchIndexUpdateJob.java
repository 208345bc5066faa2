/*
 * Background Eclipse job that builds the search index of one content management system and passes
 * the job's progress monitor to it.
 */
package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.search.restricted.exceptions.IndexException;
import ch.veltavan.log.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SearchIndexUpdateJob extends Job
{
  /**
   * Matched by identity; callers can give this token to the job manager to find, wait for or
   * cancel all index jobs.
   */
  public static final Object INDEX_JOB_FAMILY = new Object();

  private IContentManagementSystem cms;

  private static final Logger LOGGER = Logger.getPackageLogger(SearchIndexUpdateJob.class);

  public SearchIndexUpdateJob(IContentManagementSystem cms)
  {
    super("Create CMS search index");
    this.cms = cms;
  }
  
  @Override
  protected IStatus run( IProgressMonitor monitor )
  {
    try
    {
      cms.createSearchIndex(monitor);
    }
    catch (IndexException ex)
    {
      // Index failures are only logged; the job still returns OK, so the job framework reports no
      // error.
      LOGGER.warn("Could not create CMS search index", ex);
    }
    return Status.OK_STATUS;
  }
  
  /* 
   * (non-Javadoc)
   * 
   * @see org.eclipse.core.runtime.jobs.Job#belongsTo(java.lang.Object)
   */
  @Override
  public boolean belongsTo(Object family)
  {
    if (family == INDEX_JOB_FAMILY)
    {
      return true;
    }
    return false;
  }
  
}
