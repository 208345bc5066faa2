/*
 * Maps the resource delta kind integers to enum constants so events can be handled by name.
 */
package ch.veltavan.ivy.resource.validation.restricted;

import org.eclipse.core.resources.IResourceDelta;

public enum IvyValidationEventKind
{
  NO_CHANGE(IResourceDelta.NO_CHANGE),
  ADDED(IResourceDelta.ADDED),
  REMOVED(IResourceDelta.REMOVED),
  CHANGED(IResourceDelta.CHANGED),
  ADDED_PHANTOM(IResourceDelta.ADDED_PHANTOM),
  REMOVED_PHANTOM(IResourceDelta.REMOVED_PHANTOM);

  private final int kindId;

  private IvyValidationEventKind(int kind)
  {
    this.kindId = kind;
  }

  /**
   * Scans the constants in declaration order and returns the one whose id equals the given kind.
   * Any other value throws IllegalArgumentException. This int overload sits beside the enum's
   * generated valueOf(String).
   */
  public static IvyValidationEventKind valueOf(int kind)
  {
    for (IvyValidationEventKind ivyValidationEventKind : IvyValidationEventKind.values())
    {
      if (ivyValidationEventKind.kindId == kind)
      {
        return ivyValidationEventKind;
      }
    }
    throw new IllegalArgumentException("Unknown validation kind: " + kind);
  }

}
