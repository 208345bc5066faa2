package ch.veltavan.ivy.workflow;

import ch.veltavan.api.API;

/**
 * Definition of a start element for case/task creation.
 *
 * @param element which is configured, must not be {@code null}
 * @param requestPath that should be fired
 * @param userFriendlyRequestPath that should be fired
 */
public record StartElementDefinition(WorkflowProcessElement element, String requestPath,
        String userFriendlyRequestPath) {

  /**
   * All three components are required. The builder checks nothing, so a missing value only
   * surfaces here when toDefinition() is called.
   */
  public StartElementDefinition {
    API.checkParameterNotNull(element, "element");
    API.checkParameterNotNull(requestPath, "requestPath");
    API.checkParameterNotNull(userFriendlyRequestPath, "userFriendlyRequestPath");
  }

  public static Builder create() {
    return new Builder();
  }

  /**
   * Mutable and reusable. Each toDefinition() call builds a new record from the values set so far.
   */
  public static class Builder {

    private WorkflowProcessElement element;
    private String requestPath;
    private String userFriendlyRequestPath;

    /**
     * Define an element for start (task switch or embedded process model)
     *
     * @param element must not be {@code null}
     * @return builder that was used
     */
    public Builder element(WorkflowProcessElement element) {
      // No null check here, despite the parameter note; the record constructor rejects null later.
      this.element = element;
      return this;
    }

    /**
     * @param requestPath will be associated with the given element, must not be {@code null}
     * @return builder that was used
     */
    public Builder requestPath(String requestPath) {
      this.requestPath = requestPath;
      return this;
    }

    /**
     * @param userFriendlyRequestPath will be associated with the given element, must not be {@code null}
     * @return builder that was used
     */
    public Builder userFriendlyRequestPath(String userFriendlyRequestPath) {
      this.userFriendlyRequestPath = userFriendlyRequestPath;
      return this;
    }

    public StartElementDefinition toDefinition() {
      return new StartElementDefinition(element, requestPath, userFriendlyRequestPath);
    }

  }
}
