/*
 * Base for element configurators: it wraps a process element for editing and exposes the project,
 * Java index and IvyScript engine taken from an ElementConfiguratorContext. Getters hand out the
 * wrapper, and applyToModel passes that wrapper back to EditableProcessElement.apply.
 */
package ch.veltavan.ivy.process.config.element;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.java.config.index.JavaIndex;
import ch.veltavan.ivy.process.config.element.script.DefaultElementScripting;
import ch.veltavan.ivy.process.config.element.script.ElementScripting;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.proxy.EditableProcessElement;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import java.lang.reflect.Proxy;

public abstract class AbstractProxyElementConfigurator<T extends BaseElement> implements ElementConfigurator<T>
{
  private final ElementConfiguratorContext ctx;

  public final JavaIndex javaIndex;
  public final ProjectModel project;
  /**
   * Holds the wrapper built by EditableProcessElement.create, not the element that was passed in.
   */
  public final T processElement;

  protected final DefaultElementScripting scriptingImpl;

  protected AbstractProxyElementConfigurator(T processElement, ElementConfiguratorContext ctx)
  {
    // An element whose class is already a JDK dynamic proxy class is rejected with
    // IllegalArgumentException before any field is set.
    if (Proxy.isProxyClass(processElement.getClass()))
    {
      throw new IllegalArgumentException("Double proxied process elements are not allowed! " + processElement);
    }
    this.ctx = ctx;
    this.project = ctx.project();
    this.javaIndex = ctx.index();
    this.processElement = EditableProcessElement.create(processElement);
    this.scriptingImpl = new DefaultElementScripting();
  }

  /**
   * The configurator of an element of the given project, with the context of the project's model.
   */
  protected AbstractProxyElementConfigurator(ch.veltavan.ivy.project.IIvyProject project, T processElement)
  {
    // Delegates with the project's model project, which the next constructor turns into a context
    // built from its ProjectModel.
    this(project.project(), processElement);
  }

  protected AbstractProxyElementConfigurator(ch.veltavan.ivy.project.model.Project project, T processElement)
  {
    this(processElement, ElementConfiguratorContext.of(ch.veltavan.ivy.application.project.Project.of(project).model()));
  }

  protected final IvyScriptInscriptionModel.Builder scriptModelBuilder()
  {
    // Only node elements get an IvyScript model builder; for any other element the caller receives
    // null.
    if (processElement instanceof NodeElement)
    {
      return IvyScriptInscriptionModel.create(ctx.ivyScriptEngine(), (NodeElement) processElement);
    }
    return null;
  }

  public void applyToModel()
  {
    EditableProcessElement.apply(processElement);
  }

  @Override
  public final IIvyScriptClassRepository getIvyScriptClassRepository()
  {
    return this.ctx.ivyScriptEngine().getClassRepository();
  }

  @Override
  public T getElement()
  {
    return processElement;
  }
  
  @Override
  public ElementScripting script()
  {
    return scriptingImpl;
  }
}
