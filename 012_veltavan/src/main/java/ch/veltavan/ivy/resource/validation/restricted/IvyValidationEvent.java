/*
 * Wraps a WST ValidationEvent and exposes its resource, the resource's project and the delta kind
 * as IvyValidationEventKind. create wraps an event received from the framework. createEvent builds
 * one for a resource with NO_CHANGE and an empty project delta, so a resource can be validated
 * without an actual change. Kind and project are resolved once, in the constructor.
 */
package ch.veltavan.ivy.resource.validation.restricted;

import org.eclipse.core.internal.events.ResourceDeltaFactory;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.wst.validation.ValidationEvent;

public final class IvyValidationEvent
{

  private final ValidationEvent event;
  private final IvyValidationEventKind eventKind;
  private final IProject project;

  public static IvyValidationEvent create(ValidationEvent event)
  {
    return new IvyValidationEvent(event);
  }

  @SuppressWarnings("restriction")
  public static IvyValidationEvent createEvent(IResource resource)
  {
    ValidationEvent wstEvent = new ValidationEvent(resource,
            IResourceDelta.NO_CHANGE,
            ResourceDeltaFactory.newEmptyDelta(resource.getProject()));
    return create(wstEvent);
  }

  private IvyValidationEvent(ValidationEvent event)
  {
    this.event = event;
    // Throws IllegalArgumentException for a kind outside the six mapped delta kinds, so no
    // instance is created for such events.
    this.eventKind = IvyValidationEventKind.valueOf(event.getKind());
    this.project = event.getResource().getProject();
  }

  public IvyValidationEventKind getKind()
  {
    return this.eventKind;
  }

  public IResource getResource()
  {
    return this.event.getResource();
  }

  public IProject getProject()
  {
    return this.project;
  }

}
