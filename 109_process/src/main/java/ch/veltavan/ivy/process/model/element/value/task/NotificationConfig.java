package ch.veltavan.ivy.process.model.element.value.task;

/**
 * Defines the configuration for a user notification send, if a task has been created.
 */
public record NotificationConfig(String template, boolean suppress) {

  public static final String DEFAULT_TEMPLATE = "Default";  
    
  
  /**
   * Each call returns a copy with one value changed; the record itself never changes.
   */
  public NotificationConfig suppress(boolean suppress) {
    return new NotificationConfig(template, suppress);
  }
  
  public NotificationConfig template(String template) {
    return new NotificationConfig(template, suppress);
  }

}
