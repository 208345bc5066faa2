package ch.veltavan.ivy.security.internal;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.security.IRichDialogUserContext;
import ch.veltavan.ivy.security.IUser;

/**
 * {@link IRichDialogUserContext} kept as a property of its user: the context store is the text form of an
 * {@link Anything} under the property named by {@link #propertyName(String, String)}.
 */
public class UserPropertyRichDialogUserContext implements IRichDialogUserContext
{
  private static final String PROPERTY_PREFIX = "richDialogUserContext:";

  private final IUser user;
  private final String componentName;
  private final String contextName;

  public UserPropertyRichDialogUserContext(IUser user, String componentName, String contextName)
  {
    this.user = user;
    this.componentName = componentName;
    this.contextName = contextName;
  }

  public static String propertyName(String componentName, String contextName)
  {
    return PROPERTY_PREFIX + componentName + "/" + contextName;
  }

  /**
   * Contexts kept in user properties have no id of their own.
   */
  @Override
  public long getId()
  {
    throw new UnsupportedOperationException("A rich dialog user context kept in a user property has no id");
  }

  @Override
  public IUser getUser()
  {
    return user;
  }

  @Override
  public String getComponentName()
  {
    return componentName;
  }

  @Override
  public String getContextName()
  {
    return contextName;
  }

  @Override
  public Anything getContextStore()
  {
    return Anything.read(user.getProperty(propertyName(componentName, contextName)));
  }

  @Override
  public void setContextStore(Anything contextStore)
  {
    user.setProperty(propertyName(componentName, contextName), contextStore.toString());
  }
}
