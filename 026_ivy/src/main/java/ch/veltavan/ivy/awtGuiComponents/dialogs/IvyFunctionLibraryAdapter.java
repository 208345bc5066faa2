/*
 * Presents an IIvyFunctionLibrary as an IIvyClass whose only members are the library's functions,
 * each wrapped in an IvyFunctionAdapter as a method. Name, simple name, data-class field type name
 * and help text come from the library. Field and constructor lists are empty, and casting,
 * instantiation, assignability, array and list classes, superclass and meta type give null or
 * false. getMethods builds a fresh list of new adapters on every call, and both getVisibleMethods
 * overloads return that list whatever threshold or mode is given.
 */
package ch.veltavan.ivy.awtGuiComponents.dialogs;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.function.IIvyFunction;
import ch.veltavan.ivy.scripting.function.IIvyFunctionLibrary;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.types.IArrayClass;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.IJavaListClass;
import ch.veltavan.ivy.scripting.types.IListClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;

import java.util.ArrayList;
import java.util.List;

public class IvyFunctionLibraryAdapter implements IIvyClass
{
  /**
   * The wrapped library, set once in the constructor and consulted for names, function lookup and
   * help text.
   */
  private final IIvyFunctionLibrary library;

  public IvyFunctionLibraryAdapter(IIvyFunctionLibrary library)
  {
    this.library = library;
  }

  /**
   * No value can be cast into this type; any castee yields null.
   */
  public Object castInto(Object castee) throws IvyScriptCastException
  {
    return null;
  }

  public IArrayClass getArrayClass()
  {
    return null;
  }

  /**
   * No constructor exists, so the lookup returns null for any argument types.
   */
  public IIvyConstructor getConstructor(List argumentTypes)
  {
    return null;
  }

  @Override
  public List getConstructors()
  {
    // A new empty list is returned on each call rather than a shared one.
    List<IIvyConstructor> ctors = new ArrayList<>(0);
    return ctors;
  }

  public Object getDefaultObject()
  {
    return null;
  }

  @Override
  public IIvyField getField(String fieldName)
  {
    return null;
  }

  @Override
  public List getFields()
  {
    List<IIvyField> fields = new ArrayList<>(0);
    return fields;
  }

  @Override
  public Class getJavaClass()
  {
    // Returns the adapter's own class, since the library has no Java class of its own.
    return this.getClass();
  }

  public IListClass getListClass()
  {
    return null;
  }

  public IJavaListClass getJavaListClass(Class listType)
  {
    return null;
  }

  @Override
  public MetaType getMetaType()
  {
    return null;
  }

  /**
   * Each successful lookup creates a new adapter, so two calls for the same function give distinct
   * objects.
   */
  public IIvyMethod getMethod(String methodName, List argumentTypes)
  {
    // Returns null if getFunction yields null; otherwise the function is wrapped as a method.
    IIvyFunction f = library.getFunction(methodName, argumentTypes);
    if (f == null)
    {
      return null;
    }
    return new IvyFunctionAdapter(f);
  }

  @Override
  public List<IIvyMethod> getMethods()
  {
    List<IIvyFunction> functions = library.getFunctions();
    List<IIvyMethod> methods = new ArrayList<IIvyMethod>();
    // Adapters keep the order in which the library lists its functions.
    for (IIvyFunction f : functions)
    {
      methods.add(new IvyFunctionAdapter(f));
    }
    return methods;
  }

  @Override
  public String getName()
  {
    return library.getName();
  }

  @Override
  public String getSimpleName()
  {
    return library.getName();
  }

  @Override
  public String getDataClassFieldTypeName()
  {
    // Same value as getName, i.e. the library name.
    return getName();
  }

  public IIvyClass getSuperclass()
  {
    return null;
  }

  @Override
  public List getVisibleFields(MemberMode mode)
  {
    // A null threshold is passed, which the two-argument form ignores anyway.
    return getVisibleFields(null, mode);
  }

  @Override
  public List getVisibleMethods(MemberMode mode)
  {
    return getVisibleMethods(null, mode);
  }

  @Override
  public List getVisibleFields(VisibilityLevel threshold, MemberMode mode)
  {
    List<IIvyField> fields = new ArrayList<>(0);
    return fields;
  }

  @Override
  public List getVisibleMethods(VisibilityLevel threshold, MemberMode mode)
  {
    // Threshold and mode are ignored; every library function counts as visible.
    return getMethods();
  }

  /**
   * No class is considered assignable to this one, with or without auto-casting.
   */
  public boolean isAssigneableFrom(IIvyClass ivyClass, boolean useAutoCasting)
  {
    return false;
  }

  public boolean isDefaultObject(Object object)
  {
    return false;
  }

  /**
   * No object counts as an instance, matching the null results of newInstance and
   * newAutoInitializedInstance.
   */
  public boolean isInstance(Object object)
  {
    return false;
  }

  public Object newInstance() throws IvyScriptInitializationException
  {
    return null;
  }

  public Object newAutoInitializedInstance() throws IvyScriptInitializationException
  {
    return null;
  }

  public String getHelpText(IConfigurableHelpTextProvider delegate)
  {
    return library.getHelpText(delegate);
  }
}
