package ch.veltavan.ivy.designer.project.restricted.convert;

import ch.veltavan.ivy.project.IIvyProject;

import java.util.Comparator;

/**
 * Factory for creating {@link IIvyProjectConverter}s.
 */
public interface IIvyProjectConverterFactory
{
  /**
   * Sorts ascending by order(), so lower values run first. Factories with equal order compare as
   * equal, and their relative order depends on the sort used.
   */
  static final Comparator<? super IIvyProjectConverterFactory> SORT_BY_ORDER = Comparator.comparingInt(IIvyProjectConverterFactory::order);
  
  /**
   * Name of the converter. Used for identification by the user. Must not contain special characters.
   */
  String name();
  
  /**
   * Ordering of the converters for application. Lower order run before higher order
   */
  int order();
  
  /**
   * Create a converter for the given project. This method will also called if <code>project.isCompatibleWithEngine() == true</code>
   * @param project the yet un-converted project
   * @return the created converter. Never return <code>null</code>.
   */
  IIvyProjectConverter createProjectConverter(IIvyProject project);  
}
