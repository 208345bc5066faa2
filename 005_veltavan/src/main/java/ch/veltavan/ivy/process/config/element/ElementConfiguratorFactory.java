/*
 * Maps a process element to the configurator for its type. create resolves the element's type
 * through TypeInfo, then walks the fixed CREATORS list in order and lets the first creator that
 * accepts the type build the configurator with the given context. Null is returned for a null
 * element, for a type TypeInfo cannot describe, or for a type no creator accepts, so callers must
 * handle a null configurator. The factory keeps no state of its own; the list is static and shared
 * by all calls.
 */
package ch.veltavan.ivy.process.config.element;

import ch.veltavan.ivy.process.config.activity.ActivityConfigurator;
import ch.veltavan.ivy.process.config.activity.UserTaskConfigurator;
import ch.veltavan.ivy.process.config.activity.call.SubProcessCallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.TriggerCallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.dialog.DialogCallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.rest.RestClientCallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.ws.WebServiceCallConfigurator;
import ch.veltavan.ivy.process.config.activity.db.DatabaseConfigurator;
import ch.veltavan.ivy.process.config.activity.mail.EmailConfigurator;
import ch.veltavan.ivy.process.config.activity.pi.ProgramInterfaceConfigurator;
import ch.veltavan.ivy.process.config.activity.script.ScriptConfigurator;
import ch.veltavan.ivy.process.config.event.callsub.CallSubEndConfigurator;
import ch.veltavan.ivy.process.config.event.callsub.CallSubStartConfigurator;
import ch.veltavan.ivy.process.config.event.dialog.HtmlDialogEndConfigurator;
import ch.veltavan.ivy.process.config.event.dialog.HtmlDialogEventStartConfigurator;
import ch.veltavan.ivy.process.config.event.dialog.HtmlDialogExitConfigurator;
import ch.veltavan.ivy.process.config.event.dialog.HtmlDialogMethodStartConfigurator;
import ch.veltavan.ivy.process.config.event.dialog.HtmlDialogStartConfigurator;
import ch.veltavan.ivy.process.config.event.end.TaskEndConfigurator;
import ch.veltavan.ivy.process.config.event.end.TaskEndPageConfigurator;
import ch.veltavan.ivy.process.config.event.error.ErrorBoundaryEventConfigurator;
import ch.veltavan.ivy.process.config.event.error.ErrorEndConfigurator;
import ch.veltavan.ivy.process.config.event.error.ErrorStartEventConfigurator;
import ch.veltavan.ivy.process.config.event.intermediate.WaitEventConfigurator;
import ch.veltavan.ivy.process.config.event.signal.SignalBoundaryEventConfigurator;
import ch.veltavan.ivy.process.config.event.signal.SignalStartEventConfigurator;
import ch.veltavan.ivy.process.config.event.start.pi.ProgramStartConfigurator;
import ch.veltavan.ivy.process.config.event.start.request.RequestStartConfigurator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskSwitchEventConfigurator;
import ch.veltavan.ivy.process.config.event.ws.WebserviceEndConfigurator;
import ch.veltavan.ivy.process.config.event.ws.WebserviceStartConfigurator;
import ch.veltavan.ivy.process.config.gateway.JoinConfigurator;
import ch.veltavan.ivy.process.config.gateway.SplitConfigurator;
import ch.veltavan.ivy.process.config.gateway.TaskSwitchGatewayConfigurator;
import ch.veltavan.ivy.process.config.gateway.alternative.AlternativeConfigurator;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.element.activity.Database;
import ch.veltavan.ivy.process.model.element.activity.DialogCall;
import ch.veltavan.ivy.process.model.element.activity.EMail;
import ch.veltavan.ivy.process.model.element.activity.GenericActivity;
import ch.veltavan.ivy.process.model.element.activity.ProgramInterface;
import ch.veltavan.ivy.process.model.element.activity.RestClientCall;
import ch.veltavan.ivy.process.model.element.activity.Script;
import ch.veltavan.ivy.process.model.element.activity.SubProcessCall;
import ch.veltavan.ivy.process.model.element.activity.TriggerCall;
import ch.veltavan.ivy.process.model.element.activity.UserTask;
import ch.veltavan.ivy.process.model.element.activity.WebServiceCall;
import ch.veltavan.ivy.process.model.element.event.boundary.ErrorBoundaryEvent;
import ch.veltavan.ivy.process.model.element.event.boundary.SignalBoundaryEvent;
import ch.veltavan.ivy.process.model.element.event.end.CallSubEnd;
import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;
import ch.veltavan.ivy.process.model.element.event.end.TaskEnd;
import ch.veltavan.ivy.process.model.element.event.end.TaskEndPage;
import ch.veltavan.ivy.process.model.element.event.end.WebserviceEnd;
import ch.veltavan.ivy.process.model.element.event.end.dialog.html.HtmlDialogEnd;
import ch.veltavan.ivy.process.model.element.event.end.dialog.html.HtmlDialogExit;
import ch.veltavan.ivy.process.model.element.event.intermediate.TaskSwitchEvent;
import ch.veltavan.ivy.process.model.element.event.intermediate.WaitEvent;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.element.event.start.ErrorStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.ProgramStart;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.SignalStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogEventStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogMethodStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.process.model.element.gateway.Alternative;
import ch.veltavan.ivy.process.model.element.gateway.Join;
import ch.veltavan.ivy.process.model.element.gateway.Split;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.type.TypeInfo;

import java.util.Arrays;
import java.util.List;

public final class ElementConfiguratorFactory
{
  /**
   * Each entry pairs an element class with the configurator class to build for it. Order matters
   * because createConfigurator stops at the first entry whose canCreate returns true; the
   * GenericActivity entry sits last, so every entry above it is tried first. A new element type
   * needs an entry here, placed before any entry that would also accept it, or the factory returns
   * null or the other entry's configurator. Arrays.asList gives a fixed-size list, so entries
   * cannot be added or removed at run time.
   */
  private static final List<Creator> CREATORS = Arrays.asList(new ReflectionCreator(RequestStart.class, RequestStartConfigurator.class),
          new ReflectionCreator(WebserviceStart.class, WebserviceStartConfigurator.class),
          new ReflectionCreator(CallSubStart.class, CallSubStartConfigurator.class),
          new ReflectionCreator(ErrorStartEvent.class, ErrorStartEventConfigurator.class),
          new ReflectionCreator(SignalStartEvent.class, SignalStartEventConfigurator.class),
          new ReflectionCreator(ProgramStart.class, ProgramStartConfigurator.class),

          new ReflectionCreator(TaskSwitchEvent.class, TaskSwitchEventConfigurator.class),
          new ReflectionCreator(WaitEvent.class, WaitEventConfigurator.class),
          new ReflectionCreator(ErrorBoundaryEvent.class, ErrorBoundaryEventConfigurator.class),
          new ReflectionCreator(SignalBoundaryEvent.class, SignalBoundaryEventConfigurator.class),

          new ReflectionCreator(HtmlDialogStart.class, HtmlDialogStartConfigurator.class),
          new ReflectionCreator(HtmlDialogMethodStart.class, HtmlDialogMethodStartConfigurator.class),
          new ReflectionCreator(HtmlDialogEventStart.class, HtmlDialogEventStartConfigurator.class),
          new ReflectionCreator(HtmlDialogEnd.class, HtmlDialogEndConfigurator.class),
          new ReflectionCreator(HtmlDialogExit.class, HtmlDialogExitConfigurator.class),

          new ReflectionCreator(TaskEnd.class, TaskEndConfigurator.class),
          new ReflectionCreator(TaskEndPage.class, TaskEndPageConfigurator.class),
          new ReflectionCreator(ErrorEnd.class, ErrorEndConfigurator.class),
          new ReflectionCreator(WebserviceEnd.class, WebserviceEndConfigurator.class),
          new ReflectionCreator(CallSubEnd.class, CallSubEndConfigurator.class),

          new ReflectionCreator(TaskSwitchGateway.class, TaskSwitchGatewayConfigurator.class),
          new ReflectionCreator(Alternative.class, AlternativeConfigurator.class),
          new ReflectionCreator(Split.class, SplitConfigurator.class),
          new ReflectionCreator(Join.class, JoinConfigurator.class),

          new ReflectionCreator(Script.class, ScriptConfigurator.class),
          new ReflectionCreator(DialogCall.class, DialogCallConfigurator.class),
          new ReflectionCreator(UserTask.class, UserTaskConfigurator.class),
          new ReflectionCreator(RestClientCall.class, RestClientCallConfigurator.class),
          new ReflectionCreator(WebServiceCall.class, WebServiceCallConfigurator.class),

          new ReflectionCreator(SubProcessCall.class, SubProcessCallConfigurator.class),
          new ReflectionCreator(TriggerCall.class, TriggerCallConfigurator.class),
          new ReflectionCreator(Database.class, DatabaseConfigurator.class),
          new ReflectionCreator(EMail.class, EmailConfigurator.class),
          new ReflectionCreator(ProgramInterface.class, ProgramInterfaceConfigurator.class),
          new ReflectionCreator(GenericActivity.class, ActivityConfigurator.class));

  /**
   * Private, so instances come only from create.
   */
  private ElementConfiguratorFactory()
  {
    
  }

  /**
   * The caller picks C and the result is cast unchecked, so asking for a configurator type that
   * does not match the one the accepting entry builds compiles but fails with ClassCastException
   * where the caller assigns the result.
   */
  public static <C extends ElementConfigurator<T>, T extends BaseElement> C create(T element,
          ElementConfiguratorContext ctx)
  {
    // A fresh factory per call holds no fields; all lookup data is in the static list.
    return new ElementConfiguratorFactory().createConfigurator(element, ctx);
  }

  @SuppressWarnings("unchecked")
  private <C extends ElementConfigurator<T>, T extends BaseElement> C createConfigurator(T element,
          ElementConfiguratorContext ctx)
  {
    // Null in, null out; a missing element raises no exception.
    if (element == null)
    {
      return null;
    }

    // The type matched against the list is the element class that TypeInfo reports, not
    // element.getClass().
    var info = TypeInfo.ofElement(element);
    // Elements that TypeInfo does not know get no configurator.
    if (info == null)
    {
      return null;
    }
    Class<? extends BaseElement> type = info.elementClass();
    // Linear scan in declared order; with the 35 current entries a lookup makes at most 35
    // canCreate calls, and a type no entry accepts costs all 35 before null is returned.
    for (Creator creator : CREATORS)
    {
      if (creator.canCreate(type))
      {
        // The first accepting creator builds the configurator; its result is cast to the caller's
        // C without a check here.
        return (C) creator.create(element, ctx);
      }
    }
    // Reached when no entry accepts the type.
    return null;
  }

  /**
   * Contract for list entries: canCreate decides from the element class alone whether the entry
   * applies, and in this factory create is called only after canCreate returned true for that same
   * type.
   */
  interface Creator
  {
    /**
     * Any true answer ends the search, so an entry that accepts too broadly shadows every entry
     * listed after it.
     */
    boolean canCreate(Class<? extends BaseElement> type);

    <T extends BaseElement> ElementConfigurator<T> create(T element, ElementConfiguratorContext ctx);
  }
}
