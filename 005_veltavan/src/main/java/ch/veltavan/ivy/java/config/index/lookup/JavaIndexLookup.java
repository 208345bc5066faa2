package ch.veltavan.ivy.java.config.index.lookup;

import ch.veltavan.ivy.java.config.index.lookup.impl.JavaIndexLookupImpl;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * Lookup for classes that are implementing a specific type or that are
 * annotated with one of the provided annotations.
 * </p>
 * <p>
 * The lookup is based on the Jandex index of the provided project model. <br />
 * Build using {@code JavaIndexLookup.create()}.
 * </p>
 */
public interface JavaIndexLookup
{
  /**
   * <p>e.g.<code>JavaIndexLookup.create()
   *            .projectModel(project)
   *            .annotation(Endpoint.class)
   *            .build();
   *            </code>
   *            </p>
   *
   * @param classLoader -
   *          the classloader used to load the matching classes
   * @return a set of matching classes
   */
  Set<Class<?>> load(ClassLoader classLoader);
  
  /**
   * @return a list of the names of the matching classes
   */
  List<String> get();
  
  /**
   * Each call returns a new, independent builder.
   */
  public static Builder create()
  {
    return new JavaIndexLookupImpl.BuilderImpl();
  }
  
  /**
   * Several annotations may be added, and a class carrying any of them matches. Once
   * implementingType is set, the annotations are ignored.
   */
  public interface Builder
  {
    Builder projectModel(ProjectModel projectModel);

    Builder annotation(Class<? extends Annotation> annotation);
    
    /**
     * Expects the fully qualified class name in dot form.
     */
    Builder annotation(String annotation);
    
    Builder implementingType(String type);

    JavaIndexLookup build();
  }
}
