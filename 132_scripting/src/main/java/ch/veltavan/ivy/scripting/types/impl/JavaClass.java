/*
 * Plain IvyClass that wraps a Java class or meta type, with a constructor for each pairing of Java
 * class or meta type and default or given member builder. Constructors taking a Class build the
 * meta type with MetaType.valueOf.
 */
package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClassMemberBuilder;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyClassMemberBuilder;

/**
 * {@link IvyClass} implementation which could be used for class wrappers around java classes.
 */
public class JavaClass<T> extends IvyClass<T> {

  public JavaClass(Class<T> javaClass, IIvyScriptClassRepository repository) {
    // Passes the default builder directly rather than null.
    super(MetaType.valueOf(javaClass), IvyClassMemberBuilder.DEFAULT, repository);
  }

  public JavaClass(MetaType<T> type, IIvyScriptClassRepository repository) {
    super(type, IvyClassMemberBuilder.DEFAULT, repository);
  }

  public JavaClass(Class<T> javaClass, IIvyClassMemberBuilder builder, IIvyScriptClassRepository repository) {
    // A null builder is replaced by the default one in IvyClass.
    super(MetaType.valueOf(javaClass), builder, repository);
  }

  public JavaClass(MetaType<T> type, IIvyClassMemberBuilder builder, IIvyScriptClassRepository repository) {
    super(type, builder, repository);
  }
}
