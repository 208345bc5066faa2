/*
 * Base for class members that holds the owner type, name, optional description and visibility.
 * Help text comes from a configuration tied to the owner type's javadoc, or an empty configuration
 * when there is no owner, and subclasses refine it by overriding getHelpTextConfiguration. Members
 * sort by name alone, while equals and hashCode use owner type, name and description and require
 * the same runtime class.
 */
package ch.veltavan.ivy.scripting.types.classmembers.impl;

import ch.veltavan.ivy.scripting.help.HelpTextConfiguration;
import ch.veltavan.ivy.scripting.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.help.NullHelpText;
import ch.veltavan.ivy.scripting.types.IClassMember;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class ClassMember implements IClassMember 
{
	private final String name;
	/**
	 * Not final: it is set after construction through setDescription, and because it takes part in
	 * equals and hashCode, changing it alters the member's equality and hash.
	 */
	private String description;
	private final IIvyClass<?> ownerType;
	private final Visibility visibility;

	protected ClassMember(IIvyClass<?> ownerType, String name, Visibility visibility)
	{
		this.ownerType = ownerType;
		this.name = name;
		this.visibility = visibility;
	}
	
	protected void setDescription(String memberDescription) 
	{
	    this.description = memberDescription;
	}

	protected String getDescription() 
	{
        return description;
	}
	
	public IIvyClass<?> getOwnerType() 
	{
		return ownerType;
	}
	
	@Override
  public String getName() 
	{
		return name;
	}
	
	@Override
	public String getHelpText(IConfigurableHelpTextProvider callback) 
	{
		// Without a provider, a placeholder text from NullHelpText is returned.
		if (callback != null) 
		{
			return callback.getHelpText(this.getHelpTextConfiguration());
		}
		
		return NullHelpText.getHelpText();
	}

	protected HelpTextConfiguration getHelpTextConfiguration()
	{
		if(ownerType!=null)
		{
			return HelpTextConfiguration.javadocForIvyType(ownerType);
		}
		return HelpTextConfiguration.emptyConfiguration();
	}

	@Override
	public boolean isHidden() 
	{
		return visibility.isHidden();
	}
	
	@Override
	public int compareTo(IClassMember o) 
	{
		// Only names are compared, so two overloads with the same name compare as 0.
		return getName().compareTo(o.getName());
	}

	@Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ClassMember other = (ClassMember) obj;
        return new EqualsBuilder()
            .append(this.ownerType, other.ownerType)
            .append(this.name, other.name)
            .append(this.description, other.description)
            .isEquals();
    }

    @Override
    public int hashCode()
    {
        return new HashCodeBuilder(1, 31).append(this.ownerType)
                .append(this.name)
                .append(this.description)
                .toHashCode();
    }
    
}
