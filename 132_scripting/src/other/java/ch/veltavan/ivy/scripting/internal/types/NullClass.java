/*
 * Describes the type of the null literal: its only value is null, and it is assignable only from
 * itself or from a null type argument. A fixed set of standard conversion, test and comparison
 * methods is built once in the constructor; getMethod looks them up by name and argument types.
 * The class has no fields and no constructors. Its array class and Java list classes are null, yet
 * getListClass returns a real list class whose member type is this null class. Every
 * instance-producing call returns null.
 */
package ch.veltavan.ivy.scripting.internal.types;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.restricted.help.IConfigurableHelpTextProvider;
import ch.veltavan.ivy.scripting.restricted.help.NullHelpText;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IArrayClass;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.IIvyField;
import ch.veltavan.ivy.scripting.types.IIvyMethod;
import ch.veltavan.ivy.scripting.types.IJavaListClass;
import ch.veltavan.ivy.scripting.types.IListClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.types.impl.StandardMethods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class instance of the type of <code>null</code>.
 */
public class NullClass implements IIvyClass<Object>
{
  private final List<IIvyMethod> methods;
  private final ListClass<Object> myListClass;

  public NullClass(IIvyScriptClassRepository repository)
  {
    // The methods are built first, and each factory that takes this class receives it as the
    // owning type.
    this.methods = initMethods(repository);
    // The list class uses this null class as its member type, giving a list of null-typed
    // elements.
    this.myListClass = new ListClass<>(this, repository);
  }

  private List<IIvyMethod> initMethods(IIvyScriptClassRepository repository)
  {
    var ml = new ArrayList<IIvyMethod>();
    ml.add(StandardMethods.createFormatMethod(repository, this));
    ml.add(StandardMethods.createToBooleanMethod(repository, this));
    ml.add(StandardMethods.createToDateTimeMethod(repository, this));
    ml.add(StandardMethods.createToDurationMethod(repository, this));
    ml.add(StandardMethods.createToIvyDateMethod(repository, this));
    ml.add(StandardMethods.createToNumberMethod(repository, this));
    ml.add(StandardMethods.createToStringMethod(repository));
    ml.add(StandardMethods.createToTimeMethod(repository, this));
    ml.add(StandardMethods.createEqualsMethod(repository));
    // isDefault and isNull are two names for the same not-initialized check.
    ml.add(StandardMethods.createIsNotInitializedMethod(this, "isDefault", repository));
    ml.add(StandardMethods.createIsNotInitializedMethod(this, "isNull", repository));
    ml.add(StandardMethods.createIsInitializedOperator(this, repository));
    ml.add(StandardMethods.createEqualsOperator(repository));
    ml.add(StandardMethods.createNotEqualsOperator(repository));

    // The list is wrapped as unmodifiable, so callers of getMethods receive the shared list but
    // cannot change it.
    return Collections.unmodifiableList(ml);
  }
  
  @Override
  public boolean isAssigneableFrom(IIvyClass<?> ivyType, boolean useAutoCasting)
  {
    // A null type argument counts as assignable, and the useAutoCasting flag makes no difference
    // here.
    if (ivyType == this || ivyType == null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  @Override
  public String getName()
  {
    return "null";
  }

  @Override
  public String getSimpleName() {
    return  "null";
  }

  @Override
  public String getDataClassFieldTypeName()
  {
    return getName();
  }

  @Override
  public boolean isInstance(Object object)
  {
    return object == null;
  }

  @Override
  public IIvyClass<?> getSuperclass()
  {
    return null;
  }

  @Override
  public Class<Object> getJavaClass()
  {
    // There is no Java class behind the null type, so callers receive null here.
    return null;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public MetaType<Object> getMetaType()
  {
    return (MetaType) MetaType.nullType();
  }

  @Override
  public Object castInto(Object castee) throws IvyScriptCastException
  {
    // Only null passes through unchanged; any other object, such as a string, raises a cast
    // exception naming this class.
    if (castee == null)
    {
      return castee;
    }
    throw new IvyScriptCastException(castee, this);
  }

  @Override
  public IArrayClass<Object[]> getArrayClass()
  {
    // Unlike getListClass, no array counterpart exists.
    return null;
  }

  @Override
  public <L extends List<Object>> IJavaListClass<L, Object> getJavaListClass(Class<L> listType)
  {
    return null;
  }

  @Override
  public IIvyConstructor getConstructor(List<IIvyClass<?>> argumentTypes)
  {
    return null;
  }

  @Override
  public List<IIvyConstructor> getConstructors()
  {
    return List.of();
  }

  @Override
  public IIvyField getField(String fieldName)
  {
    return null;
  }

  @Override
  public List<IIvyField> getFields()
  {
    return List.of();
  }

  @Override
  public List<IIvyField> getVisibleFields(VisibilityLevel threshold, MemberMode mode)
  {
    return List.of();
  }

  @Override
  public IListClass<Object> getListClass()
  {
    return myListClass;
  }

  @Override
  public IIvyMethod getMethod(String methodName, List<IIvyClass<?>> argumentTypes)
  {
    // Scans the methods in creation order and returns the first whose name matches and whose
    // parameters accept the arguments with autocasting enabled; it returns null when none matches.
    for (IIvyMethod m : methods)
    {
      if (m.getName().equals(methodName) && m.acceptAttributeTypes(argumentTypes, true))
      {
        return m;
      }
    }
    return null;
  }

  @Override
  public List<IIvyMethod> getMethods()
  {
    return methods;
  }

  @Override
  public List<IIvyMethod> getVisibleMethods(VisibilityLevel threshold, MemberMode mode)
  {
    // Returns no methods for any threshold or mode, unlike getMethods.
    return List.of();
  }

  @Override
  public Object newInstance()
  {
    // Null is the only value of this type, so creation yields null.
    return null;
  }

  @Override
  public Object newAutoInitializedInstance()
    throws IvyScriptInitializationException
  {
    return null;
  }

  @Override
  public Object getDefaultObject()
  {
    return null;
  }

  @Override
  public String getHelpText(IConfigurableHelpTextProvider delegate)
  {
    return NullHelpText.getHelpText();
  }

  @Override
  @Deprecated
  public boolean isDefaultObject(Object o)
  {
    // This is true only for null.
    return o == null;
  }

  @Override
  public String toString() {
    return "NullClass";
  }

}
