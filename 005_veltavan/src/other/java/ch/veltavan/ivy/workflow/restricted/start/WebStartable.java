/*
 * Base class for web startables whose attributes all come from one WebStartableValue record.
 * Accessors delegate to that record, equality is the record plus the concrete subclass, and
 * ordering is by display name.
 */
package ch.veltavan.ivy.workflow.restricted.start;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.project.Project;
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
    return this.value.id();
  }

  @Override
  public String getName()
  {
    return this.value.name();
  }

  @Override
  public String getDisplayName()
  {
    return this.value.displayName();
  }

  @Override
  public String getDescription()
  {
    return this.value.description();
  }

  @Override
  public Category getCategory()
  {
    return this.value.category();
  }

  @Override
  public WebLink getLink()
  {
    return this.value.link();
  }

  @Override
  public WebLink getLinkEmbedded()
  {
    // Derives the embedded link by adding an embedInFrame query parameter with a null value to the
    // stored link.
    return this.value.link().queryParam("embedInFrame", null);
  }

  /**
   * @deprecated use {@link #roles()} instead
   */
  @Override
  @Deprecated(since = "13.1.0", forRemoval = true)
  public ISecurityMember getActivator()
  {
    List<IRole> roles = this.value.roles();
    // Returns the first role, or null when the startable has no roles.
    if (roles.isEmpty())
    {
      return null;
    }
    return roles.getFirst();
  }

  @Override
  public List<IRole> roles()
  {
    return this.value.roles();
  }

  @Override
  public String getType()
  {
    return this.value.type();
  }

  @Override
  public IStartCustomFields customFields()
  {
    return this.value.customFields();
  }

  @Override
  public Project project()
  {
    return this.value.project();
  }

  @Override
  public String toString()
  {
    // Renders the startable as its absolute encoded link.
    return this.value.link().getAbsoluteEncoded();
  }

  @Override
  public List<StartParameter> parameters()
  {
    return this.value.parameters();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if ((obj == this))
    {
      return true;
    }
    // Requires the same runtime class, so two different subclasses wrapping equal values are not
    // equal.
    if ((obj.getClass() != getClass()))
    {
      return false;
    }
    final var other = (WebStartable) obj;
    return this.value.equals(other.value);
  }

  @Override
  public int hashCode()
  {
    // Equal objects share an equal value, so their hash codes match.
    return this.value.hashCode();
  }
  
  @Override
  public int compareTo(IWebStartable webStartable)
  {
    // Ordering uses only the display name, so two unequal startables with the same display name
    // compare as 0.
    return getDisplayName().compareTo(webStartable.getDisplayName());
  }
}
