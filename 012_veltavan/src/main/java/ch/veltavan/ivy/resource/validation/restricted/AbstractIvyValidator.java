/*
 * Adapts the WST validator entry point to the project's own event and result types and runs a
 * subclass's validation on one resource. validate first asks shouldValidate whether to skip. It
 * then calls the abstract validate with a sub-monitor and records, in the framework's dependency
 * index, the reverse dependencies the subclass requested. Failures become an error message in the
 * result instead of propagating, and cancellation returns whatever was collected. Two flags set by
 * subclasses widen which projects get validated.
 */
package ch.veltavan.ivy.resource.validation.restricted;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.ProcessModelVersionMapper;
import ch.veltavan.ivy.project.prefs.IvyProjectPrefs;
import ch.veltavan.log.Logger;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.wst.validation.AbstractValidator;
import org.eclipse.wst.validation.IDependencyIndex;
import org.eclipse.wst.validation.ValidationEvent;
import org.eclipse.wst.validation.ValidationFramework;
import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.validation.ValidationState;
import org.eclipse.wst.validation.Validator;

/**
 * Base class for any validator used in Axon.ivy. This class provides bidirectional dependency annotation between any
 * changed resource and their dependencies.
 *
 */
@SuppressWarnings("restriction")
public abstract class AbstractIvyValidator extends AbstractValidator
{
  /**
   * Identity of the validator as declared to the framework. id keys the dependency index, name
   * appears in progress text and logs, and markerId sets the type of the produced messages.
   */
  public record ValidatorIds(String id, String name, String markerId)
  {}

  private static final Logger LOGGER = Logger.getPackageLogger(AbstractIvyValidator.class);
  /**
   * When true, shouldValidate skips the process model version and library checks.
   */
  private boolean validateWithUnresolvedLibraries;
  /**
   * Only ever switched on, by setValidateOutdatedProjects. It alone decides whether outdated
   * projects are validated.
   */
  private boolean validateOutdateProjects = false;

  @Override
  public final ValidationResult validate(ValidationEvent event, ValidationState state, IProgressMonitor monitor)
  {
    long start = System.nanoTime();
    // The monitor gets 10 units: one for the skip check and nine passed on to the subclass.
    monitor = MonitorUtil.begin(monitor, "",10);
    var identity = identity();
    monitor.setTaskName("Run " + identity.name() + " on '"+event.getResource().getName()+"'");
    // Created before the try, so the skip path and the catch blocks always have a result to fill
    // and return.
    IvyValidationResult ivyResult = IvyValidationResult.create(event.getResource(), identity.markerId());
    try
    {
      IvyValidationEvent ivyEvent = IvyValidationEvent.create(event);
      if (!shouldValidate(ivyEvent))
      {
        return ivyResult.toValidationResult();
      }
      monitor.worked(1);
      // Replaces the initial, still empty result with one bound to the wrapped event's resource.
      ivyResult = IvyValidationResult.create(ivyEvent.getResource(), identity.markerId());
      validate(ivyEvent, ivyResult, MonitorUtil.newSub(monitor, 9));
      // Reached only after the subclass returns normally, so a cancelled run registers no reverse
      // dependencies.
      registerBidirectionalDependency(event.getResource(), ivyResult);
    }
    catch (OperationCanceledException e)
    {
      // cancelled: return what was collected so far
    }
    catch (Throwable t)
    {
      // Any other Throwable, Errors included, is logged and added as an error message. The
      // bidirectional dependencies collected before the failure are still registered.
      IPath resourcePath = event.getResource().getFullPath();
      LOGGER.error("Error during execution of {0} for resource {1}", t, identity().name(), resourcePath);
      ivyResult.addValidationError("Validation with {0} failed for resource {1}: {2}",
              getClass().getSimpleName(), resourcePath, t);
      registerBidirectionalDependency(event.getResource(), ivyResult);
    }
    finally
    {
      // Runs on every path, including the early return for skipped resources.
      monitor.done();
    }
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("Validating ''{0}'' with ''{1}'' found {2} messages and took {3} us",
              event.getResource().getFullPath(),
              getClass().getSimpleName(),
              ivyResult.getValidationMessages().size(),
              Long.toString((System.nanoTime() - start) / 1000));
    }
    return ivyResult.toValidationResult();
  }

  /**
   * Read from the framework's parent descriptor on each call. Subclasses may override it.
   */
  protected ValidatorIds identity()
  {
    Validator.V2 parent = getParent();
    return new ValidatorIds(parent.getId(), parent.getName(), parent.getMarkerId());
  }

  private boolean isVersionOlder(IvyValidationEvent event)
  {
    IvyProjectPrefs prefs = new IvyProjectPrefs(event.getResource().getProject());
    return prefs.isOutdated();
  }

  /**
   * The order of checks decides the outcome. Resources under a top-level "target" folder are never
   * validated. Outdated projects depend only on validateOutdateProjects. The unresolved-libraries
   * flag bypasses the remaining checks. A project without a process model version is skipped, and
   * a version without a library is validated. Otherwise the library's resolved state decides.
   */
  private boolean shouldValidate(IvyValidationEvent ivyValidationEvent)
  {
    // First path segment relative to the project; for example, "target" for target/classes/a.txt.
    String rootDir = ivyValidationEvent.getResource().getProjectRelativePath().segment(0);
    if (Objects.equals(rootDir, "target"))
    {
        return false;
    }
    if (isVersionOlder(ivyValidationEvent))
    {
      if (validateOutdateProjects)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    if (validateWithUnresolvedLibraries)
    {
      return true;
    }
    IProcessModelVersion processModelVersion = ProcessModelVersionMapper.from(ivyValidationEvent.getProject());
    if (processModelVersion == null)
    {
      return false;
    }
    ILibrary library = processModelVersion.getLibrary();
    if (library == null)
    {
      return true;
    }
    return library.isResolved();
  }

  /**
   * Allows to validate an Ivy project even if its libraries are unresolved.
   *
   * @param shouldValidate
   */
  protected final void setValidateWithUnresolvedLibraries(boolean shouldValidate)
  {
    this.validateWithUnresolvedLibraries = shouldValidate;
  }

  /**
   * Allows to validate an Ivy project even if it is outdated.
   */
  protected void setValidateOutdatedProjects()
  {
    this.validateOutdateProjects = true;
  }

  /**
   * Implemented by subclasses to fill ivyResult. Any exception thrown here is caught by the final
   * validate and reported as an error message.
   */
  protected abstract void validate(IvyValidationEvent ivyEvent,
          IvyValidationResult ivyResult, IProgressMonitor monitor)
          throws Exception;

  /**
   * Manually annotate a bidirectional dependency between the validatedResource and its dependencies.
   *
   * @param validatedResource
   * @param ivyResult
   */
  private void registerBidirectionalDependency(IResource validatedResource, IvyValidationResult ivyResult)
  {
    // For each resource the subclass marked as bidirectional, adds the validated resource to that
    // resource's entries in the index under this validator's id. This is the reverse direction of
    // the dependsOn list carried in the result.
    String validatorId = identity().id();
    IDependencyIndex dependencyIndex = ValidationFramework.getDefault().getDependencyIndex();
    for (IResource dependentResource : ivyResult.getBidirectionalDependency())
    {
      IResource[] dependentResources = dependencyIndex.get(validatorId, dependentResource);
      // The lookup prevents the same pair from being added again when a resource is validated
      // repeatedly.
      if (!Arrays.asList(dependentResources).contains(validatedResource))
      {
        dependencyIndex.add(validatorId, dependentResource, validatedResource);
      }
    }
  }

}
