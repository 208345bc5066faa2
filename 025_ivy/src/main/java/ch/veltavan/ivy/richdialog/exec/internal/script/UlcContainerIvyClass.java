/*
 * Exposes a Java class to Ivy script with extra non-public fields whose type is a ULCComponent.
 * The nested member builder walks the declared fields of the class and each superclass, wraps
 * every qualifying non-public component field in a read-only UlcContainerIvyField, and appends
 * these to the fields the base builder produces. The protected constructor uses one shared static
 * builder; the public constructor takes a caller's builder and asserts that it is a
 * UlcContainerMemberBuilder.
 */
package ch.veltavan.ivy.richdialog.exec.internal.script;

import ch.veltavan.ivy.richdialog.exec.panel.EmbeddedRichDialog;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyClassMemberBuilder;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.IIvyScriptVisibilityFilter;
import ch.veltavan.ivy.scripting.types.impl.IvyClassMemberBuilder;
import ch.veltavan.ivy.scripting.types.impl.JavaClass;

import com.solvozo.base.application.ULCComponent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UlcContainerIvyClass<T> extends JavaClass<T>
{

  /**
   * Shared by every instance made through the protected constructor and built with a null
   * visibility filter handed to the base builder.
   */
  static private UlcContainerMemberBuilder BUILDER = new UlcContainerMemberBuilder(null);

  public UlcContainerIvyClass(Class<T> javaClass, IIvyClassMemberBuilder builder,
          IIvyScriptClassRepository repository)
  {
    super(javaClass, builder, repository);
    // Checked only when assertions are enabled; otherwise any builder is accepted.
    assert (builder instanceof UlcContainerMemberBuilder) : "ClassMemberBuilder must extend UlcContainerMemberBuilder";
  }

  protected UlcContainerIvyClass(Class<T> javaClass, IIvyScriptClassRepository repository)
  {
    super(javaClass, BUILDER, repository);
  }

  static protected class UlcContainerMemberBuilder extends IvyClassMemberBuilder
  {

    protected UlcContainerMemberBuilder(IIvyScriptVisibilityFilter filter)
    {
      super(filter);
    }

    @Override
    public List<IIvyField> buildIvyFields(IIvyClass<?> ivyClass,
            IIvyScriptClassRepository repository)
    {
      // A set keeps one entry per field name, since UlcContainerIvyField equality compares names
      // only; a subclass field "button" is visited before a superclass field "button", and
      // HashSet.add keeps the one already present.
      Set<IIvyField> rComponentFields = new HashSet<IIvyField>();
      makePrivateRComponentFieldsVisible(ivyClass, rComponentFields, repository);
      // Base fields come first and the component fields are appended, which relies on the list
      // from the base builder accepting addAll.
      List<IIvyField> allFields = super.buildIvyFields(ivyClass, repository);
      allFields.addAll(rComponentFields);
      return allFields;
    }

    private void makePrivateRComponentFieldsVisible(IIvyClass<?> ownerClass, Set<IIvyField> fields,
            IIvyScriptClassRepository repository)
    {
      IIvyScriptVisibilityFilter filter = getFilter();
      Class<?> javaClass = ownerClass.getJavaClass();
      // getDeclaredFields returns only this class's own fields, so inherited ones are reached by
      // the recursive call at the end.
      for (Field field : javaClass.getDeclaredFields())
      {
        if (Modifier.isPublic(field.getModifiers()))
        {
          continue; // public fields already added
        }
        if (!ULCComponent.class.isAssignableFrom(field.getType()))
        {
          continue;
        }
        // The test is on the declaring class's name prefix, so a subclass outside that package
        // still contributes its own fields.
        if (field.getDeclaringClass().getName().startsWith("com.solvozo."))
        {
          continue; // ignore field of the framework
        }
        EmbeddedRichDialog annotation = field.getAnnotation(EmbeddedRichDialog.class);
        // With @EmbeddedRichDialog the annotation's value supplies the Ivy type instead of the
        // field's declared generic type.
        Type fieldType = annotation != null ? annotation.value() : field.getGenericType();
        UlcContainerIvyField publicField = new UlcContainerIvyField(ownerClass, field,
                repository.getIvyClassForType(fieldType), filter.getFieldVisibility(field));
        fields.add(publicField);
      }
      // Recursion follows the Java superclass chain, with ownerClass.getSuperclass() supplying the
      // matching Ivy owner, and ends once getSuperclass() returns null.
      if (javaClass.getSuperclass() != null)
      {
        makePrivateRComponentFieldsVisible(ownerClass.getSuperclass(), fields, repository);
      }
    }

  }

}
