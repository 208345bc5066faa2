package ch.veltavan.ivy.workflow;

import ch.veltavan.api.PublicAPI;

import java.util.List;

/**
 * Parameter object for system events of category {@link SystemEventCategory#WORKFLOW}.
 *
 */
@PublicAPI
public class WorkflowSystemEventParameter
{
  private final List<Long> fIdentifiers;
  private final Class<?> fObjectKind;

  /**
   * Package-private: only code in this package can create parameters, for example through
   * WorkflowSystemEvent. The list reference is kept as given.
   */
  WorkflowSystemEventParameter(Class<?> wfClass, List<Long> identifiers)
  {
    this.fObjectKind = wfClass;
    this.fIdentifiers = identifiers;
  }

  /**
   * @return the workflow identifiers (there can be more than
   * one identifier for a single system event)
   */
  @PublicAPI
  public List<Long> getIds()
  {
    // Returns the stored list itself, not a copy.
    return fIdentifiers;
  }

  /**
   * @return the class of the workflow objects of the event
   */
  public Class<?> getWorkflowObjectKind()
  {
    return fObjectKind;
  }
}
