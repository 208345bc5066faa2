package ch.veltavan.ivy.health.check;

import ch.veltavan.ivy.health.check.impl.HealthMessageImpl;
import ch.veltavan.ivy.model.value.WebLink;

import java.util.Comparator;
import java.util.List;

public interface HealthMessage
{
  /**
   * Highest severity first, because HealthSeverity declares its constants in ascending order.
   * HealthCheckImpl relies on this order: the first message of a sorted list carries the highest
   * severity.
   */
  Comparator<HealthMessage> SORT_BY_SEVERITY = Comparator.comparing(HealthMessage::severity).reversed();
  
  /**
   * Entry point for building messages. Unless set, message and description stay empty strings and
   * the action link stays null.
   */
  public static Builder create(HealthSeverity severity)
  {
    return new HealthMessageImpl.BuilderImpl(severity);
  }

  /**
   * The severity of the message.
   * 
   * @return severity
   */
  public HealthSeverity severity();
  
  /**
   * The message.
   * 
   * @return message
   */
  public String message();

  /**
   * Further description for the message.
   * 
   * @return description
   */
  public String description();

  /**
   * Optional action link to resolve the message.
   * 
   * @return action link
   */
  public WebLink actionLink();
  
  public static interface Builder
  {
    /**
     * Defines the message
     * 
     * @param message
     */
    public Builder message(String message);

    /**
     * Defines the message
     * 
     * @param message
     * @param args used for the message formatter
     */
    public Builder message(String message, Object... args);
    
    /**
     * Defines the message description
     * 
     * @param description
     */
    public Builder description(String description);
    
    /**
     * Defines the message description
     * 
     * @param description
     * @param args used for the message formatter
     */
    public Builder description(String description, Object... args);
    
    /**
     * Defines an action link.
     * 
     * @param actionLink
     */
    public Builder actionLink(WebLink actionLink);
    
    public HealthMessage toMessage();

    /**
     * Wraps the single message in an immutable one-element list, ready to return from check().
     */
    public List<HealthMessage> toMessageList();
    
  }
}
