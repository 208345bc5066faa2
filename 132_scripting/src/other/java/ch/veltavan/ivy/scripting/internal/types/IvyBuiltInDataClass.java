/*
 * Wraps a Java class as a built-in script type named by its Java simple name; both constructors
 * pass straight to JavaClass, one with a custom member builder and one without.
 */
package ch.veltavan.ivy.scripting.internal.types;

import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClassMemberBuilder;
import ch.veltavan.ivy.scripting.types.impl.JavaClass;

public class IvyBuiltInDataClass<T> extends JavaClass<T> {

  public IvyBuiltInDataClass(Class<T> _javaClass, IIvyClassMemberBuilder builder,
          IIvyScriptClassRepository repository) {
    super(_javaClass, builder, repository);
  }

  public IvyBuiltInDataClass(Class<T> _javaClass, IIvyScriptClassRepository repository) {
    super(_javaClass, repository);
  }

  /**
   * The script name is the simple Java name without its package, e.g. "Duration" for
   * ch.veltavan.ivy.scripting.objects.Duration.
   */
  @Override
  public String getName() {
    return getJavaClass().getSimpleName();
  }

}
