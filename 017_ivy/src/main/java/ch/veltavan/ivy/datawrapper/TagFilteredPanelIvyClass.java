/*
 * Presents another Ivy class for the GUI with its fields filtered by tags. Name, methods,
 * superclass, instance checks and help text are forwarded unchanged to the source class. Every
 * field lookup goes through wrapIfInnerPanel, which re-types fields assignable to the base class
 * as TagFilteredPanelInterfaceIvyClass carrying the same tags. Casting and constructor lookup
 * throw. Array, list and instance creation assert false and otherwise fall back to the source.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.types.IArrayClass;
import ch.veltavan.ivy.scripting.types.IClassMember;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.IJavaListClass;
import ch.veltavan.ivy.scripting.types.IListClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;

import java.util.ArrayList;
import java.util.List;

public class TagFilteredPanelIvyClass<T> implements IIvyClass<T>
{
  /**
   * Delegate for everything not overridden here.
   */
  private IIvyClass<T> fSourceClass;
  /**
   * Handed unchanged to every wrapped field type.
   */
  private String[] fTags;
  /**
   * A field is wrapped only when this class is assignable from the field's type, with auto-casting
   * allowed.
   */
  private IIvyClass<?> fBaseClass;

  public TagFilteredPanelIvyClass(IIvyClass<T> sourceClass, IIvyClass<?> baseClass,
      String[] tags)
  {
    // These checks run only with assertions enabled; otherwise a null argument surfaces later as a
    // NullPointerException on first use.
    assert sourceClass!=null : "Parameter sourceClass must not be null";
    assert baseClass!=null : "Parameter baseClass must not be null";
    assert tags!=null : "Parameter tags must not be null";
    fSourceClass = sourceClass;
    fTags = tags;
    fBaseClass = baseClass;
  }
  
  public Object castInto(Object castee) throws IvyScriptCastException
  {
    throw new UnsupportedOperationException("This is only a gui filter object");
  }

  public IArrayClass<T[]> getArrayClass()
  {
    // With assertions disabled this returns the source's array class, which is built from the
    // unfiltered type.
    assert false : "This is only a gui filter object";
    return fSourceClass.getArrayClass();
  }

  public IIvyConstructor getConstructor(List<IIvyClass<?>> argumentTypes)
  {
    throw new UnsupportedOperationException("This is only a gui filter object");
  }

  public List<IIvyConstructor> getConstructors()
  {
    // Returns null, not an empty list, so callers must null-check before iterating.
    return null;
  }

  public IIvyField getField(String fieldName)
  {
    return wrapIfInnerPanel(fSourceClass.getField(fieldName));
  }

  public List<IIvyField> getFields()
  {
    return wrapIfInnerPanel(fSourceClass.getFields());
  }

  public Class<T> getJavaClass()
  {
    return fSourceClass.getJavaClass();
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public MetaType<T> getMetaType()
  {
    // The meta type is derived from the source's Java class; the raw cast only satisfies the
    // generic return type.
    return (MetaType) MetaType.valueOf(getJavaClass());
  }

  public IListClass<T> getListClass()
  {
    assert false : "This is only a gui filter object";
    return fSourceClass.getListClass();
  }

  public <L extends List<T>> IJavaListClass<L, T> getJavaListClass(Class<L> listType)
  {
    assert false : "This is only a gui filter object";
    return fSourceClass.getJavaListClass(listType);
  }

  public IIvyMethod getMethod(String methodName, List<IIvyClass<?>> argumentTypes)
  {
    // Methods are not wrapped, so their parameter and return types stay the source types.
    return fSourceClass.getMethod(methodName, argumentTypes);
  }

  public List<IIvyMethod> getMethods()
  {
    return fSourceClass.getMethods();
  }

  public String getName()
  {
    return fSourceClass.getName();
  }

  public String getSimpleName()
  {
    return fSourceClass.getSimpleName();
  }

  public String getDataClassFieldTypeName()
  {
    return getName();
  }
  
  public IIvyClass<?> getSuperclass()
  {
    return fSourceClass.getSuperclass();
  }
  
  public List<IIvyField> getVisibleFields(VisibilityLevel threshold, boolean staticFields)
  {
    return wrapIfInnerPanel(fSourceClass.getVisibleFields(threshold, staticFields));
  }

  public List<IIvyField> getVisibleFields(MemberMode mode)
  {
    return wrapIfInnerPanel(fSourceClass.getVisibleFields(mode));
  }

  public List<IIvyMethod> getVisibleMethods(VisibilityLevel threshold, boolean staticMethods)
  {
    // Translates the flag into a member mode: true gives ONLY_STATIC, false gives ONLY_NON_STATIC.
    return fSourceClass.getVisibleMethods(threshold, staticMethods ? MemberMode.ONLY_STATIC : MemberMode.ONLY_NON_STATIC);
  }

  public List<IIvyMethod> getVisibleMethods(MemberMode mode)
  {
    return fSourceClass.getVisibleMethods(mode);
  }

  public boolean isAssigneableFrom(IIvyClass<?> ivyClass, boolean useAutoCasting)
  {
    return fSourceClass.isAssigneableFrom(ivyClass, useAutoCasting);
  }

  public boolean isDefaultObject(Object object)
  {
    // Uses the global default-value check, independent of the source class.
    return IvyDefaultValues.isDefaultObject(object);
  }

  public T getDefaultObject()
  {
    return fSourceClass.getDefaultObject();
  }  
  
  @SuppressWarnings("rawtypes")
  public boolean isInstance(Object object)
  {
    return ((IIvyClass) fSourceClass).isInstance(object);
  }

  public T newInstance() throws IvyScriptInitializationException
  {
    assert false : "This is only a gui filter object";
    return fSourceClass.newInstance();
  }
  
  public T newAutoInitializedInstance() throws IvyScriptInitializationException
  {
    assert false : "This is only a gui filter object";
    return fSourceClass.newAutoInitializedInstance();
  }

  /**
   * Keeps the input order and size, wrapping each element separately. A null list throws at
   * fields.size().
   */
  private List<IIvyField> wrapIfInnerPanel(List<IIvyField> fields)
  {
    List<IIvyField> list = new ArrayList<IIvyField>(fields.size());
    
    for (IIvyField field : fields)
    {
      list.add(wrapIfInnerPanel(field));
    }
    
    return list;
  }
  
  private IIvyField wrapIfInnerPanel(final IIvyField member)
  {
    // Passes null through, so an unknown name still yields null from getField.
    if (member==null)
    {
      return member;
    }

    // decorate field if its type is a visual element (otherwise, return it unchanged)
    if (fBaseClass.isAssigneableFrom(member.getType(), true) )
    {
      // The decorator forwards reads, writes, name, visibility, static flag and help text to the
      // original field; only getType differs.
      return new IIvyField()
      {
        TagFilteredPanelInterfaceIvyClass<?> type;
        {
          // Built once in the instance initializer, so every getType call on this field returns
          // the same filtered type object.
          type = new TagFilteredPanelInterfaceIvyClass<>(member.getType(), fTags);
        }
        
        public Object get(Object target) throws IvyScriptException
        {
          return member.get(target);
        }
  
        public IIvyClass<?> getType()
        {
          return type;
        }
  
        public void set(Object target, Object value) throws IvyScriptException
        {
          member.set(target, value);
        }
  
        public String getName()
        {
          return member.getName();
        }
  
        public VisibilityLevel getVisibilityLevel()
        {
          return member.getVisibilityLevel();
        }
        
        public boolean isStatic()
        {
          return member.isStatic();
        }
  
        public String getHelpText(IConfigurableHelpTextProvider callback)
        {
          return member.getHelpText(callback);
        }
  
        // Orders by name alone, so two members with equal names compare as 0 regardless of kind.
        public int compareTo(IClassMember other)
        {
          return getName().compareTo(other.getName());
        }
      };
    }
    else
    {
      // For example, a field whose type the base class cannot accept is returned as the very same
      // object.
      return member;
    }
  }

  public String getHelpText(IConfigurableHelpTextProvider callback)
  {
    return fSourceClass.getHelpText(callback);
  }

  /**
   * Always null here, unlike the other getters, which delegate to the source.
   */
  public IIvyClass<?> getIvyClass() {
	  return null;
  }
}
