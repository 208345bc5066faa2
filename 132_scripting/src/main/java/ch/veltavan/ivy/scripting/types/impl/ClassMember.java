package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.help.HelpTextConfiguration;
import ch.veltavan.ivy.scripting.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.help.NullHelpText;
import ch.veltavan.ivy.scripting.types.IClassMember;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Basic <code>IClassMember</code> information.
 * <br>
 * Retrieves the description and visibility if the member is available
 */
public abstract class ClassMember implements IClassMember
{
  private String fName;

  private VisibilityLevel fVisibilityLevel;

  private String fDescription;

  private IIvyClass<?> fOwnerType;

  /**
   * Creates a class member without description.
   * @param ownerType on which this member is called upon
   * @param memberName the members name
   * @param visibilityLevel of this element
   */
  protected ClassMember(IIvyClass<?> ownerType, String memberName, VisibilityLevel visibilityLevel)
  {
    // A member built this way starts with a null description until setDescription is called.
    this(ownerType, memberName, visibilityLevel, null);
  }

  /**
   * Creates a class member.
   * @param ownerType on which this member is called upon
   * @param memberName the members name
   * @param visibilityLevel of this element
   * @param description of this element
   */
  protected ClassMember(IIvyClass<?> ownerType, String memberName, VisibilityLevel visibilityLevel, String description)
  {
    fOwnerType = ownerType;
    fName = memberName;
    fVisibilityLevel = visibilityLevel;
    fDescription = description;
  }

  /**
   * Set this members description.
   * @param memberDescription of this member. Should not be null.
   */
  protected void setDescription(String memberDescription)
  {
    this.fDescription = memberDescription;
  }

  /**
   * Get this members description.
   * @return description. May be null. For internal use only.
   */
  protected String getDescription()
  {
    return fDescription;
  }

  public IIvyClass<?> getOwnerType()
  {
    return fOwnerType;
  }

  public String getName()
  {
    return fName;
  }

  /**
   * @see IClassMember#getVisibilityLevel()
   */
  public VisibilityLevel getVisibilityLevel()
  {
    return fVisibilityLevel;
  }

  /**
   * @see IClassMember#getHelpText(IConfigurableHelpTextProvider)
   */
  public String getHelpText(IConfigurableHelpTextProvider callback)
  {
    // A null callback yields the placeholder help text rather than failing.
    if (callback != null)
    {
      return callback.getHelpText(getHelpTextConfiguration());
    }
    return NullHelpText.getHelpText();
  }

  /**
   * Retrieves the {@link HelpTextConfiguration} for this {@link IClassMember} type. 
   * If the type has a special content (varargs), this should be concerned by the returned configuration.
   * 
   * @return the configuration for this {@link IClassMember}. Never returns null.
   */
  protected HelpTextConfiguration getHelpTextConfiguration()
  {
    // Members without an owner type get an empty configuration, so this never returns null.
    if (fOwnerType != null)
    {
      return HelpTextConfiguration.javadocForIvyType(fOwnerType);
    }
    return HelpTextConfiguration.emptyConfiguration();
  }
  
  /**
   * @see IClassMember#compareTo(IClassMember)
   */
  public int compareTo(IClassMember o)
  {
    // Orders by name only, so overloads compare as 0 even when equals is false. A sorted set would
    // keep just one of them.
    return getName().compareTo(o.getName());
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }

    // Exact class match keeps equals symmetric: a subclass instance never equals a base instance
    // with the same fields.
    if (getClass() != obj.getClass())
    {
      return false;
    }

    ClassMember other = (ClassMember) obj;

    // Description and visibility take part in equality, so changing the description through
    // setDescription changes equality and hash.
    return new EqualsBuilder().append(fOwnerType, other.fOwnerType).append(fName, other.fName).append(fDescription, other.fDescription)
        .append(fVisibilityLevel, other.fVisibilityLevel).isEquals();
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    // HashCodeBuilder requires odd initial and multiplier values. It hashes the same four fields
    // that equals compares.
    return new HashCodeBuilder(1,31).append(fOwnerType).append(fName).append(fDescription).append(fVisibilityLevel).toHashCode();
  }
}
