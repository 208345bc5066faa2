/*
 * Finds classes in a project's Jandex index: either the known implementors of one named type, or
 * the classes carrying any of a set of annotations. The builder gathers the project, the
 * annotation names and the implementing type, and build fixes them into a lookup. Each call to get
 * or load runs the search again against the index supplied for the project. get returns class
 * names, and load returns classes loaded through the caller's class loader.
 */
package ch.veltavan.ivy.java.config.index.lookup.impl;

import ch.veltavan.ivy.java.config.index.impl.JandexSupplier;
import ch.veltavan.ivy.java.config.index.lookup.JavaIndexLookup;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.lang.annotation.Annotation;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jboss.jandex.AnnotationTarget;
import org.jboss.jandex.ClassInfo;
import org.jboss.jandex.DotName;

public class JavaIndexLookupImpl implements JavaIndexLookup
{
  private final ProjectModel projectModel;
  private final Set<DotName> annotations;
  /**
   * When this is set, search uses only it and ignores the annotations.
   */
  private final String implementingType;

  public JavaIndexLookupImpl(ProjectModel projectModel, Set<DotName> annotations,
          String implementingType)
  {
    this.projectModel = projectModel;
    this.annotations = annotations;
    this.implementingType = implementingType;
  }

  public static class BuilderImpl implements Builder
  {
    private ProjectModel projectModel;

    private final Set<DotName> annotations = new HashSet<>();

    private String implementingType;

    @Override
    public Builder projectModel(ProjectModel projectModel)
    {
      this.projectModel = projectModel;
      return this;
    }

    @Override
    public Builder annotation(Class<? extends Annotation> annotation)
    {
      annotations.add(DotName.createSimple(annotation.getName()));
      return this;
    }

    @Override
    public Builder annotation(String annotation)
    {
      // The string is taken as a fully qualified class name, the same form the Class overload gets
      // from getName.
      annotations.add(DotName.createSimple(annotation));
      return this;
    }
    
    @Override
    public Builder implementingType(String type)
    {
      this.implementingType = type;
      return this;
    }

    @Override
    public JavaIndexLookup build()
    {
      // The builder's annotation set is copied, so later annotation calls on this builder do not
      // change lookups that were already built.
      return new JavaIndexLookupImpl(projectModel, new HashSet<>(annotations), implementingType);
    }
  }

  @Override
  public Set<Class<?>> load(ClassLoader classLoader)
  {
    return search()
            .map(type -> {
              try
              {
                return classLoader.loadClass(type.name().toString());
              }
              catch (ClassNotFoundException ex)
              {
                // A class that is listed in the index but missing from the given loader aborts the
                // whole load with an unchecked exception.
                throw new RuntimeException(ex);
              }
            })
            .collect(Collectors.toSet());
  }

  @Override
  public List<String> get()
  {
    return search()
            .map(ClassInfo::name)
            .map(DotName::toString)
            .toList();
  }

  private Stream<ClassInfo> search()
  {
    var index = JandexSupplier.getIndex(projectModel);
    // With no index for the project, get and load return empty results instead of failing.
    if (index == null)
    {
      return Stream.empty();
    }

    if (implementingType != null)
    {
      DotName name = DotName.createSimple(implementingType);
      return index.getAllKnownImplementors(name).stream()
              .distinct();
    }

    return annotations.stream()
            .flatMap(dotName -> index.getAnnotations(dotName).stream())
            .filter(annotation -> annotation.target().kind() == AnnotationTarget.Kind.CLASS)
            .map(annotation -> annotation.target().asClass())
            .distinct();
  }
}
