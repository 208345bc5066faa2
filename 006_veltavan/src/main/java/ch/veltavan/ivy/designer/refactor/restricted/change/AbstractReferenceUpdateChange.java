package ch.veltavan.ivy.designer.refactor.restricted.change;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.log.Logger;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Base for changes that replace oldReference with newReference inside one resource. Subclasses do
 * the rewrite, and this class supplies validation and the change metadata.
 */
public abstract class AbstractReferenceUpdateChange extends Change
{
  protected final static Logger LOGGER = Logger.getPackageLogger(AbstractReferenceUpdateChange.class);
  /**
   * Stays OK until initializeValidationData runs, so an earlier isValid reports only the parameter
   * check.
   */
  private RefactoringStatus fInitialStatus = new RefactoringStatus();
  private final String oldReference;
  private final String newReference;
  private final String name;
  private final IResource modifiedResource;

  /**
   * Constructs a change that replaces an old reference with a new one.
   * 
   * @param name name of the change
   * @param oldReference reference to be replaced
   * @param newReference replacement reference
   * @param modifiedResource resource modified by this change
   */
  public AbstractReferenceUpdateChange(String name, String oldReference, String newReference,
          IResource modifiedResource)
  {
    this.name = name;
    this.oldReference = oldReference;
    this.newReference = newReference;
    this.modifiedResource = modifiedResource;
  }

  @Override
  /**
   * Sub-classes should override {@link #prepareChanges()} to customize initialization of validation data.
   */
  public void initializeValidationData(IProgressMonitor monitor)
  {
    // The status is replaced, not merged, so a second call discards the result of the earlier
    // preparation.
    fInitialStatus = prepareChanges();
  }

  /**
   * Prepares changes to be performed
   * 
   * @return status object describing the outcome of the preparation.
   */
  protected RefactoringStatus prepareChanges()
  {
    return RefactoringStatus.create(Status.OK_STATUS);
  }

  @Override
  public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException
  {
    pm = EclipseUtil.ensureProgressMonitor(pm);
    try
    {
      RefactoringStatus status = RefactoringStatus.create(Status.OK_STATUS);
      // Null, empty or whitespace-only references are an error. The message is logged, and the
      // preparation status is still merged so both problems are reported.
      if (StringUtils.isBlank(oldReference) || StringUtils.isBlank(newReference))
      {
        StringBuilder errorMessage = new StringBuilder("Invalid parameters for refactoring file ");
        errorMessage.append(" replace old entry ");
        errorMessage.append(StringUtils.isBlank(oldReference) ? "<not set>" : oldReference); //$NON-NLS-1$ //$NON-NLS-2$
        errorMessage.append(" with new entry ");
        errorMessage.append(StringUtils.isBlank(newReference) ? "<not set>" : newReference); //$NON-NLS-1$ //$NON-NLS-2$
        LOGGER.error(errorMessage.toString());
        status = RefactoringStatus.createErrorStatus(errorMessage.toString());
      }
      status.merge(fInitialStatus);
      return status;
    }
    finally
    {
      pm.done();
    }
  }

  public String getOldReference()
  {
    return oldReference;
  }

  public String getNewReference()
  {
    return newReference;
  }

  public IResource getModifiedResource()
  {
    return modifiedResource;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public Object[] getAffectedObjects()
  {
    return new Object[] { modifiedResource };

  }

  @Override
  public Object getModifiedElement()
  {
    return getModifiedResource();
  }
}
