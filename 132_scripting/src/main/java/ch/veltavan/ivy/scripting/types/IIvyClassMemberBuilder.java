package ch.veltavan.ivy.scripting.types;

import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;

import java.util.List;

/**
 * Factory for IIvyClasses, that knows how to provide additional type members. The building is
 * triggered when {@link IIvyClass#getFields()}, {@link IIvyClass#getMethods()} or ....
 *
 */
public interface IIvyClassMemberBuilder
{
  /**
   * @param ivyClass
   * @param repository
   * @return all fields that should be available for this data class
   */
  List<IIvyField> buildIvyFields(IIvyClass<?> ivyClass, IIvyScriptClassRepository repository);
  
  /**
   * @param ivyClass
   * @param repository
   * @return all methods that should be available for this data class
   */

  List<IIvyMethod> buildIvyMethods(IIvyClass<?> ivyClass, IIvyScriptClassRepository repository);
  
  /**
   * @param ivyClass
   * @param repository
   * @return all ctor that should be available for this data class
   */
  List<IIvyConstructor> buildIvyConstructors(IIvyClass<?> ivyClass, IIvyScriptClassRepository repository);
}
