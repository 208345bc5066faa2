/*
 * Keeps an in-memory index of script classes keyed by name and by MetaType, plus a set of names
 * recorded as not existing. Adding a class stores it under its script name and its MetaType. If it
 * has a Java class other than the general tuple or list class, and that class's name differs from
 * the script name, it is also stored under the Java class name, and removal by either name drops
 * both keys. The maps are plain HashMap and HashSet with no synchronization of their own.
 */
package ch.veltavan.ivy.scripting.system.impl;

import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.impl.JavaClass;
import ch.veltavan.ivy.scripting.types.impl.ListClass;
import ch.veltavan.ivy.scripting.types.impl.TupleClass;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class IvyScriptClassRegistry {

	private static final Logger LOGGER = Logger.getClassLogger(IvyScriptClassRegistry.class);

	
	/**
	 * Script names, Java class names and primitive names can all map to the same IIvyClass, so the
	 * values hold duplicates.
	 */
	private final Map<String /* ClassName */, IIvyClass<?> /* IvyClass */> name2ivyClass = new HashMap<>();
	/**
	 * addIvyClass does not take names out of this set; only clearNonExistingIvyClasses or clear
	 * empties it.
	 */
	private final Set<String /* ClassName */> nonexistingIvyClasses = new HashSet<>();
	private final Map<MetaType<?>, IIvyClass<?>> meta2ivyClass = new HashMap<>();
	private final String toStringDescr;
	
	
  IvyScriptClassRegistry(String name, String optionalDescr)
	{
		// For example, name "p" with description "d" gives "IvyScriptClassRegistry [p/d]", and a
		// null description gives "IvyScriptClassRegistry [p]".
		toStringDescr = "IvyScriptClassRegistry ["+name+(optionalDescr==null?"":"/"+optionalDescr)+"]";
	}

	
	IIvyClass<?> getIvyClassForName(String className)
	{
		// Returns null for an unknown name; the set of non-existing names is not consulted here.
		IIvyClass<?> result = name2ivyClass.get(className);
		return result;
	}

	<T> IIvyClass<T> getIvyClassForMetaType(MetaType<T> metaType)
	{
		// The unchecked cast holds because addIvyClassInternal stores each class only under its
		// own MetaType.
		IIvyClass<T> result = (IIvyClass<T>) meta2ivyClass.get(metaType);
		return result;
	}
	
	void addIvyClass(IIvyClass<?> ivyClass)
	{
		// The class loader is looked up only when debug logging is on. It is printed when its
		// class name contains "IvyProject"; any other loader, including a null bootstrap loader,
		// is logged as "SYSTEM".
		if (LOGGER.isDebugEnabled())
		{
			if (ivyClass.getJavaClass() != null)
			{
				ClassLoader classLoader = ivyClass.getJavaClass().getClassLoader();
				boolean isIvyCl = (classLoader != null) && (classLoader.getClass().getName().contains("IvyProject"));
				LOGGER.debug("Add ivy script class {0} loaded with {1} to {2}",
						ivyClass.getName(), isIvyCl?classLoader:"SYSTEM", this);
			}
			else
			{
				LOGGER.debug("Add ivy script class {0} to {1}", ivyClass.getName(), this);	
			}
		}
		addIvyClassInternal(ivyClass);
	}

	
	private void addIvyClassInternal(IIvyClass<?> ivyClass)
	{
		// put silently replaces a class registered earlier under the same name or MetaType.
		name2ivyClass.put(ivyClass.getName(), ivyClass);
		MetaType<?> metaType = ivyClass.getMetaType();
		meta2ivyClass.put(metaType, ivyClass);
		Class<?> javaClass = ivyClass.getJavaClass();
		if (javaClass != null)
		{
		  // no java class name mapping for the general tuple and list types
		  if (!javaClass.equals(TupleClass.class) && !javaClass.equals(ListClass.class))
		  {
		    // For example, a script name "X" backed by Java class "a.b.X" gets both keys, while a
		    // class whose script name already equals the Java name gets only one.
		    if (!ivyClass.getName().equals(javaClass.getName()))
		    {
		      name2ivyClass.put(ivyClass.getJavaClass().getName(), ivyClass);
		    } 
		  } 
		}
	}

	void addIvyClass(IIvyClass<?> ivyClass, Class<?> primitiveClass)
	{
		addIvyClass(ivyClass);
		// For example, int.class adds the key "int". removeIvyClass later drops only the script
		// and Java name keys, so this key remains until clear.
		name2ivyClass.put(primitiveClass.getName(), ivyClass);
		LOGGER.debug("   Automatically added ivy script class {0} to {1}", primitiveClass.getName(), this);
	}
	
	IIvyClass<?> removeIvyClass(String className)
	{
		IIvyClass<?> ivyClass = removeIvyClassInternal(className);
		if (ivyClass != null)
		{
			if (LOGGER.isDebugEnabled())
			{
				if (ivyClass.getJavaClass() != null)
				{
					ClassLoader classLoader = ivyClass.getJavaClass().getClassLoader();
					boolean isIvyCl = (classLoader != null) && (classLoader.getClass().getName().contains("IvyProject"));
					LOGGER.debug("Removed ivy script class {0} loaded with {1} from {2}",
	  					ivyClass.getName(), isIvyCl?classLoader:"SYSTEM", this);
				}
				else
				{
				  LOGGER.debug("Remove ivy script class {0} from {1}", ivyClass.getName(), this);
				}
			}
		}
		return ivyClass;
	}

  private IIvyClass<?> removeIvyClassInternal(String className)
  {
    // className may be either key. If it was the Java name, the script name is removed as well; if
    // it was the script name, the Java name alias is removed.
    IIvyClass<?> ivyClass = name2ivyClass.remove(className);
		if (ivyClass != null)
		{
			Class<?> javaClass = ivyClass.getJavaClass();

  		if (javaClass != null && !javaClass.equals(TupleClass.class) && !javaClass.equals(ListClass.class))
  		{
  		  if (!className.equals(javaClass.getName()))
  		  {
  		    name2ivyClass.remove(javaClass.getName());
  		  }
  		  else
  		  {
          if (!className.equals(ivyClass.getName()))
          {
            name2ivyClass.remove(ivyClass.getName());
          }
  		  }
  		}
  		meta2ivyClass.remove(ivyClass.getMetaType());
		}
    return ivyClass;
  }
	
	boolean isNonExistingIvyClass(String className)
	{
		return nonexistingIvyClasses.contains(className);
	}
	
	void addNonExistingIvyClass(String className)
	{
		if (!nonexistingIvyClasses.contains(className))
		{
			nonexistingIvyClasses.add(className);
		}
	}
	
	void clearNonExistingIvyClasses()
	{
		nonexistingIvyClasses.clear();
	}


	Collection<IIvyClass<?>> getIvyScriptClasses()
	{
		// The HashSet collapses alias entries into one element per class and returns a copy the
		// caller may change.
		return new HashSet<IIvyClass<?>>(name2ivyClass.values());
	}

	Collection<String> getIvyScriptClassNames()
  {
    // The copy contains alias keys too, so there can be more names than classes.
    return new ArrayList<>(name2ivyClass.keySet());
  }

	void clear()
	{
		LOGGER.debug("Clear {0}", this);
	    meta2ivyClass.clear();
	    name2ivyClass.clear();
	    nonexistingIvyClasses.clear();
	}

  @Override
  public String toString()
  {
    return toStringDescr;
  }
  
  void refreshIvyClassMetaType(JavaClass<?> ivyJavaClass, MetaType<?> oldMetaType)
  {
    // The entry is dropped using the stored class's current getMetaType(), and the old meta type
    // is removed on its own so that no entry keyed by it remains. addIvyClassInternal then
    // registers the class again without the add logging.
    IIvyClass<?> ivyClass = removeIvyClassInternal(ivyJavaClass.getName());
    meta2ivyClass.remove(oldMetaType);
    
    LOGGER.debug("Refresh ivy script class {0} with new java class loaded by {1} in {2}",
        ivyClass.getName(), ivyJavaClass.getJavaClass().getClassLoader(), this);
    
    addIvyClassInternal(ivyJavaClass);
  }


}
