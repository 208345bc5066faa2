/*
 * Base for invokable members that holds a return type and a read-only list of argument types. It
 * checks whether a list of actual argument types fits and casts actual arguments before
 * invocation. Var-args are handled here: when a subclass returns true from isVarArgs, the last
 * declared type matches zero or more trailing arguments, both in acceptAttributeTypes and in
 * castArguments. Help text adds this invokable and its description to the owner's configuration.
 */
package ch.veltavan.ivy.scripting.types.classmembers.impl;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.help.HelpTextConfiguration;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IInvokable;
import ch.veltavan.ivy.scripting.util.StaticHelper;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class Invokable extends ClassMember implements IInvokable
{

	private static final List<IIvyClass<?>> EMPTY_PARAMETER_LIST = List.of();
	private final IIvyClass<?> returnType;
	private List<IIvyClass<?>> argumentTypes;
	protected Invokable(IIvyClass<?> ownerType, String name, IIvyClass<?> returnType, List<IIvyClass<?>> argumentTypes, Visibility visibility)
	{
		super(ownerType, name, visibility);
		this.returnType = returnType;
		// A null list is treated as having no arguments.
		if (argumentTypes == null) 
		{
			this.argumentTypes = EMPTY_PARAMETER_LIST;
		}
		else
		{
			// A read-only view, so callers cannot change it, but changes made later to the passed
			// list still show through.
			this.argumentTypes = Collections.unmodifiableList(argumentTypes);
		}
	}

	@Override
	public IIvyClass<?> getReturnType() 
	{
		return returnType;
	}
	
	@Override
	public List<IIvyClass<?>> getArgumentTypes() 
	{
		return argumentTypes;
	}
	
	@Override
	public boolean isVarArgs()
	{
		return false;
	}
	
	@Override
	public boolean acceptAttributeTypes(List<IIvyClass<?>> argTypes, boolean useAutoCasting)
	{
		if (argTypes == null)
		{
			argTypes = EMPTY_PARAMETER_LIST;
		}
		
		// Example: declared (String, Integer...) as var-args gives fixArgCount 1. Actual (String)
		// and (String, Integer, Integer) pass the count check, and actual () fails.
		int fixArgCount = argumentTypes.size();
		if (isVarArgs())
		{
			fixArgCount--;
			if (fixArgCount > argTypes.size())
			{
				return false;
			}
		}
		else 
		{
			if (argTypes.size() != fixArgCount)
			{
				return false;
			}
		}
		
		// Fixed positions are matched one by one against the declared types.
		for (int i=0; i<fixArgCount; ++i)
		{
			if (!argumentTypes.get(i).isAssigneableFrom(argTypes.get(i), useAutoCasting))
			{
				return false;
			}
		}
		
		// For a member without var-args this loop runs zero times because the sizes are already
		// equal. For var-args, each extra argument is checked against the last declared type.
		for (int i=fixArgCount; i<argTypes.size(); ++i)
		{
			if (!argumentTypes.get(fixArgCount).isAssigneableFrom(argTypes.get(i), useAutoCasting))
			{
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public String getArgumentDescription()
	{
		return StaticHelper.getArgumentDescription(getArgumentTypes(),true,isVarArgs());
	}
  
	@Override
	public String getSimpleArgumentDescription()
	{
		return StaticHelper.getArgumentDescription(getArgumentTypes(),false, isVarArgs());
	}

	/**
	 * Casts in place: the given array is modified and then returned, not copied.
	 */
	protected Object[] castArguments(Object[] arguments) throws IvyScriptCastException 
	{
		int argCount = argumentTypes.size();
		if (isVarArgs())
		{
			argCount--;
		}
	    for (int pos = 0; pos < argCount; ++pos)
	    {
	        // Each value is converted to its declared type, and a failed cast ends the method with
	        // IvyScriptCastException.
	        arguments[pos] = argumentTypes.get(pos).castInto(arguments[pos]);
	    }
	    
	    if (isVarArgs())
	    {
	    	for (int pos = argCount; pos < arguments.length; ++pos)
	    	{
	    	    // Every trailing argument is cast to the last declared type, which is the var-args
	    	    // element type.
	    	    arguments[pos] = argumentTypes.get(argCount).castInto(arguments[pos]);
	    	}
	    	
	    	return arguments;
	    }
	    
	    return arguments;
	}
	
	@Override
	protected HelpTextConfiguration getHelpTextConfiguration()
	{
		return HelpTextConfiguration.javadocForInvokable(super.getHelpTextConfiguration(), this, getDescription());
	}
	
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
        if (getClass() != obj.getClass())
        {
            return false;
        }
        Invokable other = (Invokable) obj;
        return new EqualsBuilder()
                .append(this.returnType, other.returnType)
                .append(this.argumentTypes, other.argumentTypes)
                .appendSuper(super.equals(obj))
                .isEquals();
    }

    @Override
    public int hashCode()
    {
        return new HashCodeBuilder().append(this.returnType)
                .append(this.argumentTypes)
                .appendSuper(super.hashCode())
                .toHashCode();
    }

}
