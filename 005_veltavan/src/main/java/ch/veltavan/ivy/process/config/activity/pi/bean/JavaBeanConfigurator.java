/*
 * Wraps a bean-based process element together with the Java index, project and script model taken
 * from its element configurator, and answers questions about its bean class. The required program
 * interface is fixed once in the constructor from the element's kind. loadType resolves names
 * through ProgramTypeLoader against the index, and findImplementations asks ProgramTypeSearch for
 * candidate classes within the current project.
 */
package ch.veltavan.ivy.process.config.activity.pi.bean;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.element.JavaBeanBased;
import ch.veltavan.ivy.process.model.element.activity.Activity;
import ch.veltavan.ivy.process.model.element.event.intermediate.IntermediateEvent;
import ch.veltavan.ivy.process.model.element.event.start.StartEvent;
import ch.veltavan.ivy.process.model.element.value.bean.JavaClass;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.List;
import java.util.Optional;

public class JavaBeanConfigurator extends AbstractElementHolder<JavaBeanBased>
{
  public final String interfaceType;
  public final JavaIndex javaIndex;
  public final ProjectModel project;
  public final IvyScriptInscriptionModel editorScriptModel;

  public JavaBeanConfigurator(AbstractProxyElementConfigurator<? extends JavaBeanBased> thirdPartyPiConfigurator, IvyScriptInscriptionModel scriptModel)
  {
    super(thirdPartyPiConfigurator.processElement);
    this.javaIndex = thirdPartyPiConfigurator.javaIndex;
    this.project = thirdPartyPiConfigurator.project;
    // Computed once here, so interfaceType stays tied to the element passed in; an element of an
    // unsupported kind fails construction.
    this.interfaceType = getInterfaceType(thirdPartyPiConfigurator.processElement);
    this.editorScriptModel = scriptModel;
  }

  private static String getInterfaceType(JavaBeanBased element)
  {
    if (element instanceof Activity) {
      return PI.ACTIVITY;
    }
    if (element instanceof StartEvent) {
      return PI.START;
    }
    if (element instanceof IntermediateEvent) {
      return PI.INTERMEDIATE;
    }
    // Activity is tested first, so an element that matches several of these kinds gets the
    // activity interface.
    throw new RuntimeException("implementation interface of "+element+" is unknown");
  }

  public Optional<JavaClassInfo> loadType()
  {
    var javaType = getElement().getJavaClass();
    if (javaType.isEmpty())
    {
      return Optional.empty();
    }
    return loadType(javaType.getClassName());
  }

  /**
   * Throws NoSuchElementException when the interface class itself cannot be found in the index.
   */
  public JavaClassInfo interfaceType()
  {
    return loadType(interfaceType).orElseThrow();
  }

  public Optional<JavaClassInfo> loadType(String className)
  {
    return new ProgramTypeLoader(javaIndex).loadType(className);
  }

  public List<JavaClass> findImplementations()
  {
    // Names from the search come back as package and simple name pairs and are rejoined into one
    // qualified name per JavaClass, keeping the search's order.
    return new ProgramTypeSearch(project).findImplementations(interfaceType).stream()
            .map(type -> new JavaClass(type.qualified()))
            .toList();
  }

  public interface PI
  {
    String START = "ch.veltavan.ivy.process.eventstart.IProcessStartEventBean";
    String ACTIVITY = "ch.veltavan.ivy.process.program.activity.ProgramExecutor";
    String INTERMEDIATE = "ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBean";
  }
}
