package ch.veltavan.ivy.scripting.types;

import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Represents a type descriptor.
 * <p>
 * A TypeDesc is a descriptor for a type which could point to a type existing in the type system of ivy or it 
 * can also point to a type which does not exist in the type system of ivy.
 *  
 * A typical use case for such a case is a the creation of a new variable in a script. During expression 
 * validation the referenced attribute type of the variable does not yet exist in scripting system. So this 
 * class can point to a yet non existing attribute type (like JavaFloat)
 * </p>
 *
 */
public class TypeDesc 
{
  /**
   * The only state; equality, hash code and string form all depend on this name alone.
   */
  private final String fullQualifiedName;

  /**
   * Creates a new TypeDesc for the given full qualified type name 
   * @param typeName the full qualified type name of this type descriptor
   */
  public TypeDesc(String typeName)
  {
    fullQualifiedName = typeName;
  }

  /**
   * @return the full qualified type name which this type descriptor represents. If the type name contains one 
   * or more dots, this is a full qualified type name, else it is just a simple simple name of a type which starts
   * with capital letter or a package name which starts with lower case letter.
   */
  public String getName()
  { 
    return fullQualifiedName;
  }

  /**
   * @return the simple class name without the package prefix
   */
  public String getSimpleName(){
    // For "a.b.Foo" this returns "Foo"; a name without a dot, or a null name, is returned
    // unchanged.
    if (Strings.CS.contains(fullQualifiedName, "."))
    {
      return StringUtils.substringAfterLast(fullQualifiedName, ".");
    }
    
    return fullQualifiedName;
  }
  
  /**
   * @param scriptClassRepository the script class repository, where we want to resolve
   *   the type name to a {@link IIvyClass} 
   * @param defaultIvyClass the {@link IIvyClass} which will be returned in the case
   *   that the given {@link IIvyScriptClassRepository} can not resolve the type name.
   * @return the resolved {@link IIvyClass}  otherwise the given defaultIvyClass.
   */
  public IIvyClass<?> getIvyClass(IIvyScriptClassRepository scriptClassRepository, IIvyClass<?> defaultIvyClass)
  {
    // A name the repository cannot resolve falls back to the given default, which may itself be
    // null.
    IIvyClass<?> ivyClass = scriptClassRepository.getIvyClassForName(fullQualifiedName);
    return ivyClass != null ? ivyClass : defaultIvyClass;
  }
  
  /**
   * @param scriptClassRepository the script class repository, where we want to check if the type exists
   * @return <code>true</code> if the given {@link IIvyScriptClassRepository} can resolve this type
   *   otherwise <code>false</code>
   */
  public boolean exists(IIvyScriptClassRepository scriptClassRepository)
  {
    // Passing null as the default makes a null result mean "not resolvable".
    return getIvyClass(scriptClassRepository, null) != null;
  }

  @Override
  public boolean equals(Object other)
  {
  	if (this == other)
  	{
  		return true;
  	}
  	
  	if (other == null)
  	{
  		return false;
  	}
  	
  	// Exact class comparison, so a subclass instance is never equal to a plain TypeDesc with the
  	// same name.
  	if (getClass() != other.getClass())
  	{
  		return false;
  	}
  	
  	TypeDesc otherTypeDesc = (TypeDesc)other;
  	
  	return new EqualsBuilder()
			.append(this.fullQualifiedName, otherTypeDesc.fullQualifiedName)
			.isEquals();
  }
  
	@Override
  public int hashCode()
  {
		return new HashCodeBuilder().append(this.fullQualifiedName).toHashCode();
  }

	@Override
	public String toString()
	{
		return fullQualifiedName;
	}
}
