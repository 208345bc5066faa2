/*
 * Supplies the diagram icon for elements backed by a Java bean class. The class is looked up in
 * the project's Java index, and when it implements ProgramIconDecorator a fresh instance is
 * created and asked for an icon URI. Any failing step, from a non-bean element to an empty class,
 * missing project or index entry, failed instantiation or null icon, yields Decorator.NO_DECORATOR
 * instead of an error.
 */
package ch.veltavan.ivy.process.config.activity.pi.bean;

import ch.veltavan.ivy.java.JavaRuntime;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.process.decorator.ReferencedDecoratorResolver;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;
import ch.veltavan.ivy.process.model.element.JavaBeanBased;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.process.program.element.ProgramIconDecorator;
import ch.veltavan.ivy.process.rdm.ProcessModelInternas;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.log.Logger;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

public class ProgramDecoratorResolver implements ReferencedDecoratorResolver
{
  private static final Logger LOGGER = Logger.getLogger(ProgramDecoratorResolver.class);

  private static final JavaClassName PROGRAM_ICON_DECORATOR = JavaClassName.ofClass(ProgramIconDecorator.class);

  @Override
  public Decorator resolveDecoratorReferencedBy(BaseElement element)
  {
    if (element instanceof JavaBeanBased bean)
    {
      // The project is passed as a supplier, so it is only resolved once the class is known to be
      // non-empty.
      return loadIcon(() -> ProcessModelInternas.projectModelOf(bean.getRootProcess()), bean.getJavaClass());
    }
    return Decorator.NO_DECORATOR;
  }

  public static Decorator loadIcon(Supplier<ProjectModel> project, JavaClass javaClass)
  {
    if (JavaClass.EMPTY.equals(javaClass))
    {
      return Decorator.NO_DECORATOR;
    }

    // A null project from the supplier leaves the Optional empty, which ends in no decorator.
    var index = Optional.ofNullable(project.get()).map(ProgramDecoratorResolver::indexOf);
    if (index.isEmpty())
    {
      return Decorator.NO_DECORATOR;
    }
    var loader = new ProgramTypeLoader(index.get());
    var programType = loader.loadType(javaClass.className());
    var iconDecorator = programType
      .filter(type -> type.implementsInterface(PROGRAM_ICON_DECORATOR))
      .map(type -> newInstanceIconDecorator(type, ProgramIconDecorator.class))
      .filter(Objects::nonNull);

    return iconDecorator
      .map(ProgramIconDecorator::icon)
      .filter(Objects::nonNull)
      .map(Decorator::fromUri)
      .orElse(Decorator.NO_DECORATOR);
  }

  private static JavaIndex indexOf(ProjectModel project)
  {
    return JavaRuntime.of(project).javaIndex();
  }

  private static <T> T newInstanceIconDecorator(JavaClassInfo implType, Class<T> type)
  {
    try
    {
      return implType.newInstance(type).orElse(null);
    }
    catch(Exception ex)
    {
      // Only the class name is logged; the exception is dropped and null is returned, so the
      // caller's Optional becomes empty.
      LOGGER.error("Failed to create instance by calling empty default constructor of "+implType.name());
      return null;
    }
  }
}
