package ch.veltavan.ivy.workflow;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.value.PID;

/**
 * A process element which belongs to a workflow process model version.
 * @see IWorkflowProcessModelVersion
 */
public record WorkflowProcessElement(PID pid, String name, String description) {
  /**
   * @param pidString a valid process element pid
   * @param name
   * @param description
   */
  public WorkflowProcessElement(String pidString, String name, String description) {
    // PID.of runs before the canonical constructor, so the null check sees the parsed result.
    this(PID.of(pidString), name, description);
  }

  /**
   * Explicit canonical constructor; it must assign every record component itself. Only pid is
   * required, and name and description may be null.
   */
  public WorkflowProcessElement(PID pid, String name, String description) {
    // Rejects a null pid before any field is assigned.
    API.checkParameterNotNull(pid, "pid");
    this.description = description;
    this.name = name;
    this.pid = pid;
  }

  /**
   * Creates a process element with the given pid and neither name nor description.
   * @param pid a valid process element pid
   * @return process element object with the given pid
   */
  public static WorkflowProcessElement of(String pid)
  {
    // Name and description are both null.
    return new WorkflowProcessElement(PID.of(pid), null, null);
  }

  /**
   * Creates a builder to construct a {@link WorkflowProcessElement}
   * @return a builder
   */
  public static Builder create()
  {
    return new Builder();
  }

  /**
   * Builder for {@link WorkflowProcessElement}
   */
  public static class Builder
  {
    /**
     * All fields start null. Calling toElement() without setting a pid fails the constructor's pid
     * check.
     */
    private PID pid;
    private String name;
    private String description;

    /**
     * @param pid the unique PID identifying the process element
     * @return the builder to create a {@link WorkflowProcessElement}
     */
    public Builder pid(PID pid)
    {
      this.pid = pid;
      return this;
    }

    /**
     * @param pid the unique PID string identifying the process element
     * @return the builder to create a {@link WorkflowProcessElement}
     */
    public Builder pid(String pid)
    {
      // PID.of runs at this call, not in toElement().
      this.pid = PID.of(pid);
      return this;
    }

    /**
     * @param name the name which would be shown in the UI for the process element
     * @return the builder to create a {@link WorkflowProcessElement}
     */
    public Builder name(String name)
    {
      this.name = name;
      return this;
    }

    /**
     * @param description a description of the process element
     * @return the builder to create a {@link WorkflowProcessElement}
     */
    public Builder description(String description)
    {
      this.description = description;
      return this;
    }

    /**
     * {@link WorkflowProcessElement} to return
     * @return a new detailed and described process element
     */
    public WorkflowProcessElement toElement()
    {
      // Every call builds a new record from the current builder fields, so one builder can produce
      // several elements.
      return new WorkflowProcessElement(pid, name, description);
    }
  }
}
