/*
 * Value record identifying a workflow process element by PID, with an optional name and
 * description. String PIDs are parsed through PID.of, and every construction path, including the
 * Builder, ends in the compact constructor, which checks pid with API.checkParameterNotNull.
 */
package ch.veltavan.ivy.workflow;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.value.PID;

/**
 * a workflow (sub-) process of a case or task
 */
public record WorkflowProcessElement(PID pid, String name, String description) {

  public WorkflowProcessElement(String pid, String name, String description) {
    this(PID.of(pid), name, description);
  }

  /**
   * Runs for every instance, so a Builder whose pid was never set reaches this check with null
   * from toElement.
   */
  public WorkflowProcessElement {
    API.checkParameterNotNull(pid, "pid");
  }

  public static WorkflowProcessElement of(String pid) {
    return new WorkflowProcessElement(PID.of(pid), null, null);
  }

  public static Builder create() {
    return new Builder();
  }

  public static class Builder {

    private PID pid;
    private String name;
    private String description;

    public Builder pid(PID pid) {
      this.pid = pid;
      return this;
    }

    public Builder pid(String pid) {
      this.pid = PID.of(pid);
      return this;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    public WorkflowProcessElement toElement() {
      return new WorkflowProcessElement(pid, name, description);
    }
  }
}
