/*
 * Abstract base of web startables that delegates every accessor to one WebStartableValue record,
 * which the constructor requires to be non-null. Equality and hashing are those of the value,
 * limited to objects of exactly the same class, while ordering goes by display name alone.
 */
package ch.veltavan.ivy.workflow.restricted.start;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.model.value.WebLink;
import ch.veltavan.ivy.security.IRole;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.workflow.category.Category;
import ch.veltavan.ivy.workflow.start.IStartCustomFields;
import ch.veltavan.ivy.workflow.start.IWebStartable;
import ch.veltavan.ivy.workflow.start.StartParameter;

import java.util.List;

public abstract class WebStartable implements IWebStartable
{
  private final WebStartableValue value;

  protected WebStartable(WebStartableValue value)
  {
    API.checkParameterNotNull(value, "value");
    this.value = value;
  }

  @Override
  public String getId()
  {
    return value.id();
  }
  
  @Override
  public String getName()
  {
    return value.name();
  }

  @Override
  public String getDisplayName()
  {
    return value.displayName();
  }

  @Override
  public String getDescription()
  {
    return value.description();
  }

  @Override
  public Category getCategory()
  {
    return value.category();
  }

  @Override
  public WebLink getLink()
  {
    return value.link();
  }

  @Override
  public WebLink getLinkEmbedded()
  {
    // Derived from the plain link by adding the embedInFrame query parameter with a null value.
    return value.link().queryParam("embedInFrame", null);
  }

  @Override
  @Deprecated(since = "13.1.0", forRemoval = true)
  public ISecurityMember getActivator()
  {
    // Returns only the first role, or null when the role list is empty.
    var roles = value.roles();
    if (roles.isEmpty()) {
      return null;
    }
    return roles.getFirst();
  }
  
  @Override
  public List<IRole> roles()
  {
    return value.roles();
  }

  @Override
  public String getType()
  {
    return value.type();
  }
  
  @Override
  public IStartCustomFields customFields()
  {
    return value.customFields();
  }
  
  @Override
  public IProcessModelVersion pmv()
  {
    return value.pmv();
  }

  @Override
  public String toString()
  {
    // The absolute encoded link serves as the text form, for example in logs.
    return value.link().getAbsoluteEncoded();
  }
  
  @Override
  public List<StartParameter> parameters()
  {
    return value.parameters();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if (obj == this)
    {
      return true;
    }
    // Exact class match: two startables of different subclasses are never equal, even with the
    // same value.
    if (obj.getClass() != getClass())
    {
      return false;
    }
    WebStartable other = (WebStartable) obj;
    // Record equality compares all eleven components of the value.
    return value.equals(other.value);
  }

  @Override
  public int hashCode()
  {
    return value.hashCode();
  }

  @Override
  public int compareTo(IWebStartable webStartable)
  {
    // Orders by display name through String.compareTo, which is case-sensitive: "Apply" sorts
    // before "apply". Two startables with the same display name compare as 0.
    return this.getDisplayName().compareTo(webStartable.getDisplayName());
  }
}
