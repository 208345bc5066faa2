/*
 * Wraps an IIvyClass for use as a GUI filter, narrowing its fields and methods to members tagged
 * with at least one of the given tags. Names, type checks, default objects and help text are
 * passed to the source class unchanged. Member lookups go through the two filter helpers, which
 * drop members that aren't ITaggedObject. castInto and getConstructor throw
 * UnsupportedOperationException. Array and list class lookups and instance creation trip an
 * assertion when assertions are enabled, and otherwise delegate.
 */
package ch.veltavan.ivy.datawrapper;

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
import ch.veltavan.util.ITaggedObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TagFilteredPanelInterfaceIvyClass<T> implements IIvyClass<T>
{
  private IIvyClass<T> fSourceClass;
  /**
   * Tags of which a member needs any one to stay visible; an empty array hides every member.
   */
  private String[] fAnyTags;

  public TagFilteredPanelInterfaceIvyClass(IIvyClass<T> sourceClass, String[] anyTags)
  {
    super();
    fSourceClass = sourceClass;
    fAnyTags = anyTags;
  }

  public Object castInto(Object castee) throws IvyScriptCastException
  {
    throw new UnsupportedOperationException("This is only a gui filter object");
  }

  @Override
  public IArrayClass<T[]> getArrayClass()
  {
    // With assertions enabled this call fails; without them it returns the source's array class,
    // unfiltered.
    assert false : "This is only a gui filter object";
    return fSourceClass.getArrayClass();
  }

  public IIvyConstructor getConstructor(List<IIvyClass<?>> argumentTypes)
  {
    throw new UnsupportedOperationException("This is only a gui filter object");
  }

  public List<IIvyConstructor> getConstructors()
  {
    return null;
  }

  @Override
  public IIvyField getField(String fieldName)
  {
    // Returns null when the source has no such field or when the field carries none of the tags.
    return filter(fSourceClass.getField(fieldName));
  }

  @Override
  public List<IIvyField> getFields()
  {
    return filter(fSourceClass.getFields());
  }

  @Override
  public Class<T> getJavaClass()
  {
    return fSourceClass.getJavaClass();
  }
  
  @Override
  public MetaType<T> getMetaType()
  {
    // Looks up the meta type from the source's Java class; the raw cast fits it to MetaType<T>.
    return (MetaType) MetaType.valueOf(getJavaClass());
  }

  @Override
  public IListClass<T> getListClass()
  {
    assert false : "This is only a gui filter object";
    return fSourceClass.getListClass();
  }
  
  @Override
  public <L extends List<T>> IJavaListClass<L,T> getJavaListClass(Class<L> listType)
  {
    assert false : "This is only a gui filter object";
    return fSourceClass.getJavaListClass(listType);
  }

  @Override
  public IIvyMethod getMethod(String methodName, List<IIvyClass<?>> argumentTypes)
  {
    // Same rule as getField: null for an unknown method or for one lacking every tag.
    return filter(fSourceClass.getMethod(methodName, argumentTypes));
  }

  @Override
  public List<IIvyMethod> getMethods()
  {
    return filter(fSourceClass.getMethods());
  }

  @Override
  public String getName()
  {
    return fSourceClass.getName();
  }
  
  @Override
  public String getSimpleName()
  {
    return fSourceClass.getSimpleName();
  }

  public String getDataClassFieldTypeName()
  {
    return getName();
  }

  @Override
  public IIvyClass<?> getSuperclass()
  {
    return fSourceClass.getSuperclass();
  }

  @Override
  public List<IIvyField> getVisibleFields(VisibilityLevel threshold, boolean staticFields)
  {
    return filter(fSourceClass.getVisibleFields(threshold, staticFields));
  }

  @Override
  public List<IIvyField> getVisibleFields(MemberMode mode)
  {
    return filter(fSourceClass.getVisibleFields(mode));
  }

  public List<IIvyMethod> getVisibleMethods(VisibilityLevel threshold, boolean staticMethods)
  {
    // The boolean is turned into ONLY_STATIC or ONLY_NON_STATIC before the source is asked.
    return filter(fSourceClass.getVisibleMethods(threshold, staticMethods ? MemberMode.ONLY_STATIC : MemberMode.ONLY_NON_STATIC));
  }

  @Override
  public List<IIvyMethod> getVisibleMethods(MemberMode mode)
  {
    return filter(fSourceClass.getVisibleMethods(mode));
  }

  @Override
  public boolean isAssigneableFrom(IIvyClass<?> ivyClass, boolean useAutoCasting)
  {
    // Assignability is the source's and is not narrowed by tags.
    return fSourceClass.isAssigneableFrom(ivyClass, useAutoCasting);
  }

  public boolean isDefaultObject(Object object)
  {
    // Asks IvyDefaultValues directly rather than the source class.
    return IvyDefaultValues.isDefaultObject(object);
  }

  @Override
  public T getDefaultObject()
  {
    return fSourceClass.getDefaultObject();
  }

  @Override
  public boolean isInstance(Object object)
  {
    return fSourceClass.isInstance(object);
  }

  @Override
  public T newInstance() throws IvyScriptInitializationException
  {
    assert false : "This is only a gui filter object";
    return fSourceClass.newInstance();
  }

  @Override
  public T newAutoInitializedInstance() throws IvyScriptInitializationException
  {
    assert false : "This is only a gui filter object";
    return fSourceClass.newAutoInitializedInstance();
  }

  private <U extends IClassMember> List<U> filter(List<U> visibleClassMembers)
  {
    // Works on a copy, so this method leaves the source's list untouched; an empty input gives an
    // empty list.
    List<U> list = new ArrayList<U>(visibleClassMembers);
    Iterator<U> iter = list.iterator();
    while (iter.hasNext())
    {
      IClassMember member = iter.next();
      // A member survives only if the single-member filter hands it back non-null.
      IClassMember filteredMember = filter(member);
      if (filteredMember == null)
      {
        iter.remove();
      }
    }
    return list;
  }

  private <U extends IClassMember> U filter(U member)
  {
    // Keeps a tagged member as soon as one tag matches; for example, tags {a, b} keep a member
    // tagged only b. Untagged members and null are dropped.
    if (member instanceof ITaggedObject)
    {
      ITaggedObject tagged = (ITaggedObject) member;
      for (String tag : fAnyTags)
      {
        if (tagged.hasTag(tag))
        {
          return member;
        }
      }
      return null;
    }
    return null;
  }

  @Override
  public String getHelpText(IConfigurableHelpTextProvider delegate)
  {
    // Help text comes from the source unchanged.
    return fSourceClass.getHelpText(delegate);
  }

  public IIvyClass<?> getIvyClass()
  {
    return null;
  }
}
