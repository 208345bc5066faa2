/*
 * Accumulates messages, dependencies and bidirectional dependencies for one validated resource and
 * converts them into a WST ValidationResult. Dependencies are stored as suppliers and resolved
 * only at conversion. Null and the validated resource itself are filtered out when resources are
 * added and again when suppliers are resolved. Bidirectional resources are also kept in a separate
 * set, which AbstractIvyValidator registers in the dependency index. Each message becomes a
 * ValidatorMessage on the validated resource, typed with the marker id when one was given.
 */
package ch.veltavan.ivy.resource.validation.restricted;

import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.validation.ValidatorMessage;

/**
 * Collects validation messages and dependencies of a validated resource and converts them into a WST
 * {@link ValidationResult} with {@link ValidatorMessage}s.
 *
 */
@SuppressWarnings("restriction")
public class IvyValidationResult
{

  /**
   * May be null, as the one-argument constructor passes; in that case setType is never called on
   * the messages.
   */
  private final String markerId;
  private final IResource validationResource;
  private final List<IvyValidationMessage> validationMessages;
  /**
   * Held as suppliers so that resources added through addDependencySuppliers are resolved only
   * when the result is converted.
   */
  private final List<Supplier<IResource>> dependencySuppliers;
  private final Set<IResource> bidirectionalDependencies;

  public static IvyValidationResult create(IResource validationResource, String markerId)
  {
    return new IvyValidationResult(validationResource, markerId);
  }

  IvyValidationResult(IResource validationResource, String markerId)
  {
    this(validationResource, markerId, new ArrayList<>(), new ArrayList<>(), new HashSet<>());
  }

  IvyValidationResult(IResource validationResource)
  {
    this(validationResource, null);
  }

  /**
   * Shares the source's collections instead of copying them. Messages or dependencies added
   * through either object appear in both.
   */
  protected IvyValidationResult(IvyValidationResult source)
  {
    this(source.validationResource, source.markerId,
            source.validationMessages, source.dependencySuppliers, source.bidirectionalDependencies);
  }

  /**
   * Keeps the given collections as they are. They must be mutable for the add methods to work.
   */
  IvyValidationResult(IResource resource, String markerId, List<IvyValidationMessage> messages,
          List<Supplier<IResource>> depSuppliers, Set<IResource> bidiDeps)
  {
    this.validationResource = resource;
    this.markerId = markerId;
    this.validationMessages = messages;
    this.dependencySuppliers = depSuppliers;
    this.bidirectionalDependencies = bidiDeps;
  }

  public String getMarkerId()
  {
    return this.markerId;
  }

  /**
   * Converts messages in insertion order, then resolves every dependency supplier. Duplicates
   * collapse in the set, so the dependsOn array lists each resource once, in no fixed order.
   */
  public ValidationResult toValidationResult()
  {
    ValidationResult validationResult = new ValidationResult();
    for (IvyValidationMessage message : getValidationMessages())
    {
      ValidatorMessage wstValidationMessage = toWstValidationMessage(message);
      validationResult.add(wstValidationMessage);
    }
    Set<IResource> deps = getDependencies();
    validationResult.setDependsOn(deps.toArray(new IResource[deps.size()]));
    return validationResult;
  }

  private ValidatorMessage toWstValidationMessage(IvyValidationMessage message)
  {
    // Every message is attached to the validated resource, never to a dependency.
    ValidatorMessage wstValidationMessage = ValidatorMessage.create(message.getMessage(), getValidationResource());
    if (markerId != null)
    {
      wstValidationMessage.setType(markerId);
    }
    for (Map.Entry<String, Object> entry : message.getAttributes().entrySet())
    {
      wstValidationMessage.setAttribute(entry.getKey(), entry.getValue());
    }
    return wstValidationMessage;
  }

  /**
   * Ignores null and the validated resource itself, so a resource never depends on itself.
   */
  public void addDependency(IResource resource)
  {
    if (isValid(resource))
    {
      this.dependencySuppliers.add(() -> resource);
    }
  }

  private boolean isValid(IResource resource)
  {
    if (resource == null || resource.equals(validationResource))
    {
      return false;
    }
    return true;
  }

  /**
   * A null model adds nothing. A model whose resource is null is rejected by isValid.
   */
  public void addDependency(IResourceDataModel dataModel)
  {
    if (dataModel != null)
    {
      addDependency(dataModel.getResource());
    }
  }

  public void addDependenies(Collection<IResource> resources)
  {
    for (IResource dependentResource : resources)
    {
      addDependency(dependentResource);
    }
  }

  /**
   * Suppliers are added unchecked. One that returns null or the validated resource is dropped
   * later, in getDependencies.
   */
  public void addDependencySuppliers(List<Supplier<IResource>> suppliers)
  {
    this.dependencySuppliers.addAll(suppliers);
  }

  public void addDependencies(Collection<? extends IResourceDataModel> dataModels)
  {
    for (IResourceDataModel dataModel : dataModels)
    {
      addDependency(dataModel);
    }
  }

  /**
   * Calls every supplier anew on each invocation, so the set reflects the state at the time of
   * conversion.
   */
  protected final Set<IResource> getDependencies()
  {
    return dependencySuppliers.stream()
            .map(Supplier::get)
            .filter(this::isValid)
            .collect(Collectors.toSet());
  }

  /**
   * Adds the provided resource as dependent resource and remembers it, so that the validated resource can also be
   * registered as dependency of the provided resource.
   *
   * @param resource
   */
  public void addBidirectionalDependency(IResource resource)
  {
    // Applies the same filter as isValid. An accepted resource goes both into the ordinary
    // dependencies and into the set that is later registered in the dependency index.
    if (resource == null || resource.equals(validationResource))
    {
      return;
    }
    this.dependencySuppliers.add(() -> resource);
    this.bidirectionalDependencies.add(resource);
  }

  /**
   * Returns the live set, not a copy.
   */
  protected final Set<IResource> getBidirectionalDependency()
  {
    return bidirectionalDependencies;
  }

  /**
   * The message and its arguments are stored as given. AbstractIvyValidator, for example, passes a
   * pattern with {0}, {1} and {2} placeholders and three arguments.
   */
  public IvyValidationMessage addValidationError(String message, Object... messageArguments)
  {
    return addValidationMessage(IMarker.SEVERITY_ERROR, message, messageArguments);
  }

  public IvyValidationMessage addValidationWarning(String message, Object... messageArguments)
  {
    return addValidationMessage(IMarker.SEVERITY_WARNING, message, messageArguments);
  }

  public IvyValidationMessage addValidationInfo(String message, Object... messageArguments)
  {
    return addValidationMessage(IMarker.SEVERITY_INFO, message, messageArguments);
  }

  protected IvyValidationMessage addValidationMessage(int severity, String message, Object... messageArguments)
  {
    IvyValidationMessage validatorMessage = new IvyValidationMessage(severity, message, messageArguments);
    this.validationMessages.add(validatorMessage);
    return validatorMessage;
  }

  public void addValidationMessages(List<IvyValidationMessage> messages)
  {
    this.validationMessages.addAll(messages);
  }

  /**
   * Unlike getValidationMessages, this gives subclasses the mutable list itself.
   */
  protected final List<IvyValidationMessage> getMessages()
  {
    return this.validationMessages;
  }

  public List<IvyValidationMessage> getValidationMessages()
  {
    return Collections.unmodifiableList(this.validationMessages);
  }

  public List<IvyValidationMessage> getWarnings()
  {
    return getMessageWithSeverity(IMarker.SEVERITY_WARNING);
  }

  public List<IvyValidationMessage> getErrors()
  {
    return getMessageWithSeverity(IMarker.SEVERITY_ERROR);
  }

  /**
   * True as soon as one message has error severity; an empty result has none.
   */
  public boolean hasErrors()
  {
    return this.validationMessages.stream()
            .filter(msg -> msg.getSeverity() == IMarker.SEVERITY_ERROR)
            .findAny()
            .isPresent();
  }

  /**
   * Builds a new filtered list on each call. Later additions to the result do not change a list
   * already returned.
   */
  private List<IvyValidationMessage> getMessageWithSeverity(int severity)
  {
    return this.validationMessages.stream()
            .filter(msg -> msg.getSeverity() == severity)
            .collect(Collectors.toList());
  }

  public IResource getValidationResource()
  {
    return this.validationResource;
  }

}
