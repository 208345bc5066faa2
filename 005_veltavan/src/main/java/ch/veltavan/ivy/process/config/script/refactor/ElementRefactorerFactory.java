/*
 * Chooses and builds the script refactorer for a process element. A configurator is first created
 * for the element through ElementConfiguratorFactory. Its class is then looked up in a static
 * registry, filled once at class load. The matching constructor, or the generic ElementRefactorer
 * one, is applied to the configurator and the visitor. The context, holding the project and the
 * script engine, is either derived from the element or passed in.
 */
package ch.veltavan.ivy.process.config.script.refactor;

import ch.veltavan.ivy.java.IvyScriptEngineProvider;
import ch.veltavan.ivy.process.config.activity.call.rest.RestClientCallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.ws.WebServiceCallConfigurator;
import ch.veltavan.ivy.process.config.activity.db.DatabaseConfigurator;
import ch.veltavan.ivy.process.config.activity.mail.EmailConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorFactory;
import ch.veltavan.ivy.process.config.event.error.ErrorEndConfigurator;
import ch.veltavan.ivy.process.config.event.start.request.RequestStartConfigurator;
import ch.veltavan.ivy.process.config.event.ws.WebserviceStartConfigurator;
import ch.veltavan.ivy.process.config.gateway.alternative.AlternativeConfigurator;
import ch.veltavan.ivy.process.config.script.refactor.activity.DatabaseRefactorer;
import ch.veltavan.ivy.process.config.script.refactor.activity.EMailRefactorer;
import ch.veltavan.ivy.process.config.script.refactor.activity.RestClientCallRefactorer;
import ch.veltavan.ivy.process.config.script.refactor.activity.WebServiceCallRefactorer;
import ch.veltavan.ivy.process.config.script.refactor.event.end.ErrorEndRefactorer;
import ch.veltavan.ivy.process.config.script.refactor.event.start.RequestStartRefactorer;
import ch.veltavan.ivy.process.config.script.refactor.event.start.WebserviceStartRefactorer;
import ch.veltavan.ivy.process.config.script.refactor.gateway.AlternativeRefactorer;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.rdm.ProcessModelInternas;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

public class ElementRefactorerFactory
{
  /**
   * Fallback used for any configurator class that has no registered entry.
   */
  private static final Constructor<?> DEFAULT = ElementRefactorer::new;
  /**
   * Keyed by exact configurator class. The lookup uses getClass(), so a subclass of a registered
   * configurator gets the default unless it is registered itself.
   */
  private static final Map<Class<?>, Constructor<?>> REFACTORER = new HashMap<>();
  static
  {
    add(AlternativeConfigurator.class, AlternativeRefactorer::new);
    add(DatabaseConfigurator.class, DatabaseRefactorer::new);
    add(EmailConfigurator.class, EMailRefactorer::new);
    add(RequestStartConfigurator.class, RequestStartRefactorer::new);
    add(RestClientCallConfigurator.class, RestClientCallRefactorer::new);
    add(WebServiceCallConfigurator.class, WebServiceCallRefactorer::new);
    add(ErrorEndConfigurator.class, ErrorEndRefactorer::new);
    add(WebserviceStartConfigurator.class, WebserviceStartRefactorer::new);
  }

  /**
   * The generic bounds tie each constructor to the configurator class it is stored under, which
   * the raw lookup in create relies on.
   */
  static <C extends ElementConfigurator<T>, T extends BaseElement> void add(Class<C> configurator, Constructor<C> contstructor)
  {
    REFACTORER.put(configurator, contstructor);
  }

  /**
   * Convenience overload that first derives the configurator context from the element.
   */
  public static <C extends ElementConfigurator<T>, T extends BaseElement> ElementRefactorer<C> create(T processElement, ScriptRefactorVisitor visitor)
  {
    ElementConfiguratorContext context = contextOf(processElement);
return create(processElement, visitor, context);
  }

  public static <T extends BaseElement> ElementConfiguratorContext contextOf(T processElement)
  {
    // Without a project model the engine stays null, and the context is built with a null engine.
    ProjectModel project = ProcessModelInternas.projectModelOf(processElement.getRootProcess());
    IIvyScriptEngine engine = project == null ? null : IvyScriptEngineProvider.forStandard(project).get();
    ElementConfiguratorContext context = ElementConfiguratorContext.of(project, engine);
    return context;
  }

  public static <C extends ElementConfigurator<T>, T extends BaseElement> ElementRefactorer<C> create(T processElement, ScriptRefactorVisitor visitor, ElementConfiguratorContext context)
  {
    C configurator = ElementConfiguratorFactory.create(processElement, context);
    // When the configurator factory returns null for an element, there is no refactorer and null
    // is passed on to the caller.
    if (configurator == null)
    {
      return null;
    }
    Constructor<?> refactorerFactory = REFACTORER.getOrDefault(configurator.getClass(), DEFAULT);
    // The raw cast is needed because the map values have a wildcard type. The entry found for
    // configurator.getClass() accepts this configurator, as add enforced when storing it.
    return (ElementRefactorer<C>) ((Constructor) refactorerFactory).apply(configurator, visitor);
  }

  /**
   * Named BiFunction from configurator and visitor to refactorer, so that constructor references
   * such as AlternativeRefactorer::new can be stored.
   */
  private static interface Constructor<C extends ElementConfigurator<?>> extends BiFunction<C, ScriptRefactorVisitor, ElementRefactorer<C>>
  {
  }
}
