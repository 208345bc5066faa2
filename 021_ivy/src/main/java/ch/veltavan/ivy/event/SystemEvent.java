package ch.veltavan.ivy.event;

import java.io.Serializable;

/**
 * An event that is sent to the system event listeners of an application: a category, a name and an
 * optional parameter. Events of categories other than {@link SystemEventCategory#THIRD_PARTY} must
 * carry the internal token of the engine, else the dispatcher refuses them.
 *
 * @param <T> type of the parameter
 */
public class SystemEvent<T> implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final SystemEventCategory category;
  private final String name;
  private final T parameter;
  /** Only compared by identity on this node; not sent to other cluster nodes. */
  private final transient Object token;

  /**
   * @param category the category
   * @param name the name of the event
   * @param parameter the parameter, may be null
   */
  public SystemEvent(SystemEventCategory category, String name, T parameter)
  {
    this(category, name, parameter, null);
  }

  /**
   * @param category the category
   * @param name the name of the event
   * @param parameter the parameter, may be null
   * @param token the token that proves the sender may send events of the category
   */
  public SystemEvent(SystemEventCategory category, String name, T parameter, Object token)
  {
    this.category = category;
    this.name = name;
    this.parameter = parameter;
    this.token = token;
  }

  public SystemEventCategory getCategory()
  {
    return category;
  }

  public String getName()
  {
    return name;
  }

  /**
   * @return the parameter, may be null
   */
  public T getParameter()
  {
    return parameter;
  }

  /**
   * @return the token the event was created with, may be null
   */
  public Object getToken()
  {
    return token;
  }

  @Override
  public String toString()
  {
    return "SystemEvent [category=" + category + ", name=" + name + ", parameter=" + parameter + "]";
  }
}
