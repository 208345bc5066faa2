/*
 * Finds the validator for a process element by first building the element's configurator and then
 * matching it against a fixed list of configurator-to-validator pairs. The element entry point
 * turns the process validation context into an element configurator context, asks
 * ElementConfiguratorFactory for a configurator, and hands that to the configurator entry point.
 * That entry point walks the pairs in list order and uses the first whose canCreate accepts the
 * configurator, so list position decides when several accept. When no pair matches or no
 * configurator exists, callers get null rather than an exception and must check for it before
 * calling validate with the context.
 */
package ch.veltavan.ivy.process.validate;

import ch.veltavan.ivy.process.config.activity.ActivityConfigurator;
import ch.veltavan.ivy.process.config.activity.ActivityValidator;
import ch.veltavan.ivy.process.config.activity.UserTaskConfigurator;
import ch.veltavan.ivy.process.config.activity.UserTaskValidator;
import ch.veltavan.ivy.process.config.activity.call.SubProcessCallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.SubProcessCallValidator;
import ch.veltavan.ivy.process.config.activity.call.TriggerCallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.TriggerCallValidator;
import ch.veltavan.ivy.process.config.activity.call.dialog.DialogCallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.dialog.DialogCallValidator;
import ch.veltavan.ivy.process.config.activity.call.rest.RestClientCallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.rest.RestClientCallValidator;
import ch.veltavan.ivy.process.config.activity.call.ws.WebServiceCallConfigurator;
import ch.veltavan.ivy.process.config.activity.call.ws.WebServiceCallValidator;
import ch.veltavan.ivy.process.config.activity.db.DatabaseConfigurator;
import ch.veltavan.ivy.process.config.activity.db.DatabaseValidator;
import ch.veltavan.ivy.process.config.activity.mail.EmailConfigurator;
import ch.veltavan.ivy.process.config.activity.mail.EmailValidator;
import ch.veltavan.ivy.process.config.activity.pi.ProgramInterfaceConfigurator;
import ch.veltavan.ivy.process.config.activity.pi.ProgramInterfaceValidator;
import ch.veltavan.ivy.process.config.activity.script.ScriptConfigurator;
import ch.veltavan.ivy.process.config.activity.script.ScriptValidator;
import ch.veltavan.ivy.process.config.element.ElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorFactory;
import ch.veltavan.ivy.process.config.event.callsub.CallSubEndConfigurator;
import ch.veltavan.ivy.process.config.event.callsub.CallSubStartConfigurator;
import ch.veltavan.ivy.process.config.event.callsub.CallSubStartValidator;
import ch.veltavan.ivy.process.config.event.dialog.HtmlDialogEndConfigurator;
import ch.veltavan.ivy.process.config.event.dialog.HtmlDialogEndValidator;
import ch.veltavan.ivy.process.config.event.dialog.HtmlDialogEventStartConfigurator;
import ch.veltavan.ivy.process.config.event.dialog.HtmlDialogEventStartValidator;
import ch.veltavan.ivy.process.config.event.dialog.HtmlDialogExitConfigurator;
import ch.veltavan.ivy.process.config.event.dialog.HtmlDialogExitValidator;
import ch.veltavan.ivy.process.config.event.dialog.HtmlDialogMethodStartConfigurator;
import ch.veltavan.ivy.process.config.event.dialog.HtmlDialogMethodStartValidator;
import ch.veltavan.ivy.process.config.event.dialog.HtmlDialogStartConfigurator;
import ch.veltavan.ivy.process.config.event.dialog.HtmlDialogStartValidator;
import ch.veltavan.ivy.process.config.event.end.CallSubEndValidator;
import ch.veltavan.ivy.process.config.event.end.TaskEndConfigurator;
import ch.veltavan.ivy.process.config.event.end.TaskEndPageConfigurator;
import ch.veltavan.ivy.process.config.event.end.TaskEndPageValidator;
import ch.veltavan.ivy.process.config.event.end.TaskEndValidator;
import ch.veltavan.ivy.process.config.event.end.WebServiceEndValidator;
import ch.veltavan.ivy.process.config.event.error.ErrorBoundaryEventConfigurator;
import ch.veltavan.ivy.process.config.event.error.ErrorBoundaryEventValidator;
import ch.veltavan.ivy.process.config.event.error.ErrorEndConfigurator;
import ch.veltavan.ivy.process.config.event.error.ErrorEndValidator;
import ch.veltavan.ivy.process.config.event.error.ErrorStartEventConfigurator;
import ch.veltavan.ivy.process.config.event.error.ErrorStartEventValidator;
import ch.veltavan.ivy.process.config.event.intermediate.WaitEventConfigurator;
import ch.veltavan.ivy.process.config.event.intermediate.WaitEventValidator;
import ch.veltavan.ivy.process.config.event.signal.SignalBoundaryEventConfigurator;
import ch.veltavan.ivy.process.config.event.signal.SignalBoundaryEventValidator;
import ch.veltavan.ivy.process.config.event.signal.SignalStartEventConfigurator;
import ch.veltavan.ivy.process.config.event.signal.SignalStartEventValidator;
import ch.veltavan.ivy.process.config.event.start.pi.ProgramStartConfigurator;
import ch.veltavan.ivy.process.config.event.start.pi.ProgramStartValidator;
import ch.veltavan.ivy.process.config.event.start.request.RequestStartConfigurator;
import ch.veltavan.ivy.process.config.event.start.request.RequestStartValidator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskSwitchEventConfigurator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskSwitchEventValidator;
import ch.veltavan.ivy.process.config.event.ws.WebserviceEndConfigurator;
import ch.veltavan.ivy.process.config.event.ws.WebserviceStartConfigurator;
import ch.veltavan.ivy.process.config.event.ws.WebserviceStartValidator;
import ch.veltavan.ivy.process.config.gateway.JoinConfigurator;
import ch.veltavan.ivy.process.config.gateway.JoinValidator;
import ch.veltavan.ivy.process.config.gateway.SplitConfigurator;
import ch.veltavan.ivy.process.config.gateway.SplitValidator;
import ch.veltavan.ivy.process.config.gateway.TaskSwitchGatewayConfigurator;
import ch.veltavan.ivy.process.config.gateway.TaskSwitchGatewayValidator;
import ch.veltavan.ivy.process.config.gateway.alternative.AlternativeConfigurator;
import ch.veltavan.ivy.process.config.gateway.alternative.AlternativeValidator;
import ch.veltavan.ivy.process.model.BaseElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * Holds no per-call state; the creator list is built once when the class initializes and is only
 * read by each lookup.
 */
public final class ElementValidatorFactory {

  /**
   * Lookups stream over this list as built, so the order set in defaultCreators is the order of
   * matching.
   */
  private final static List<Creator> CREATORS = defaultCreators();

  /**
   * The pairs are created as raw ReflectionCreator instances, so raw and unchecked warnings are
   * silenced for the whole list.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static List<Creator> defaultCreators() {
    // Entries run from start events through intermediate and boundary events, gateways and
    // activities to end events. Matching stops at the first accepting entry, so the specific
    // activity pairs such as ScriptConfigurator or UserTaskConfigurator sit before the
    // ActivityConfigurator pair; if that broader entry also accepts their configurators, moving it
    // earlier would hand them the generic ActivityValidator. Wrapping in a new ArrayList gives a
    // growable list instead of the fixed-size view that Arrays.asList returns.
    return new ArrayList<Creator>(
      Arrays.asList(
        new ReflectionCreator(RequestStartConfigurator.class, RequestStartValidator.class),
        new ReflectionCreator(ErrorStartEventConfigurator.class, ErrorStartEventValidator.class),
        new ReflectionCreator(SignalStartEventConfigurator.class, SignalStartEventValidator.class),
        new ReflectionCreator(CallSubStartConfigurator.class, CallSubStartValidator.class),
        new ReflectionCreator(WebserviceStartConfigurator.class, WebserviceStartValidator.class),
        new ReflectionCreator(HtmlDialogEventStartConfigurator.class, HtmlDialogEventStartValidator.class),
        new ReflectionCreator(HtmlDialogMethodStartConfigurator.class, HtmlDialogMethodStartValidator.class),
        new ReflectionCreator(HtmlDialogStartConfigurator.class, HtmlDialogStartValidator.class),
        new ReflectionCreator(ProgramStartConfigurator.class, ProgramStartValidator.class),
        new ReflectionCreator(TaskSwitchEventConfigurator.class, TaskSwitchEventValidator.class),
        new ReflectionCreator(WaitEventConfigurator.class, WaitEventValidator.class),
        new ReflectionCreator(ErrorBoundaryEventConfigurator.class, ErrorBoundaryEventValidator.class),
        new ReflectionCreator(SignalBoundaryEventConfigurator.class, SignalBoundaryEventValidator.class),
        new ReflectionCreator(AlternativeConfigurator.class, AlternativeValidator.class),
        new ReflectionCreator(TaskSwitchGatewayConfigurator.class, TaskSwitchGatewayValidator.class),
        new ReflectionCreator(SplitConfigurator.class, SplitValidator.class),
        new ReflectionCreator(JoinConfigurator.class, JoinValidator.class),
        new ReflectionCreator(ScriptConfigurator.class, ScriptValidator.class),
        new ReflectionCreator(DialogCallConfigurator.class, DialogCallValidator.class),
        new ReflectionCreator(UserTaskConfigurator.class, UserTaskValidator.class),
        new ReflectionCreator(RestClientCallConfigurator.class, RestClientCallValidator.class),
        new ReflectionCreator(WebServiceCallConfigurator.class, WebServiceCallValidator.class),
        new ReflectionCreator(DatabaseConfigurator.class, DatabaseValidator.class),
        new ReflectionCreator(EmailConfigurator.class, EmailValidator.class),
        new ReflectionCreator(TriggerCallConfigurator.class, TriggerCallValidator.class),
        new ReflectionCreator(SubProcessCallConfigurator.class, SubProcessCallValidator.class),
        new ReflectionCreator(ProgramInterfaceConfigurator.class, ProgramInterfaceValidator.class),
        new ReflectionCreator(ActivityConfigurator.class, ActivityValidator.class),
        new ReflectionCreator(TaskEndConfigurator.class, TaskEndValidator.class),
        new ReflectionCreator(TaskEndPageConfigurator.class, TaskEndPageValidator.class),
        new ReflectionCreator(ErrorEndConfigurator.class, ErrorEndValidator.class),
        new ReflectionCreator(WebserviceEndConfigurator.class, WebServiceEndValidator.class),
        new ReflectionCreator(CallSubEndConfigurator.class, CallSubEndValidator.class),
        new ReflectionCreator(HtmlDialogEndConfigurator.class, HtmlDialogEndValidator.class),
        new ReflectionCreator(HtmlDialogExitConfigurator.class, HtmlDialogExitValidator.class))
    );
  }

  /**
   * Entry point when only the model element is at hand; the context is used here only to build the
   * configurator, and the returned validator receives it again through validate.
   */
  public static ElementValidator validator(BaseElement element, ProcessValidationContext ctx) {
    // toElementConfiguratorContext passes on the project, the Java index and the IvyScript engine;
    // the result builder is not part of it.
    var configurator = ElementConfiguratorFactory.create(element, ctx.toElementConfiguratorContext());
    // A null configurator flows into the null check of the private overload and ends as a null
    // return.
    return validator(configurator);
  }

  /**
   * Returns null rather than an empty Optional, both for a null configurator and for a
   * configurator that no pair accepts, such as one for an element type with no entry in the list.
   */
  public static ElementValidator validator(ElementConfigurator<? extends BaseElement> configurator) {
    return validator(configurator, CREATORS).orElse(null);
  }

  /**
   * Takes the candidate list as a parameter; the public overload passes CREATORS. The raw cast
   * below is what needs the suppressed warnings.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Optional<ElementValidator> validator(ElementConfigurator<? extends BaseElement> configurator, List<Creator> candidates) {
    // Keeps canCreate from ever being called with null.
    if (configurator == null) {
      return Optional.empty();
    }
    // Stops at the first creator whose canCreate returns true and calls create only on that one,
    // so later creators that would also accept are never consulted. The cast to the raw type
    // bridges the wildcard parameter of canCreate and the raw parameter of create.
    return candidates.stream()
            .filter(it -> it.canCreate(configurator))
            .findFirst()
            .map(it -> it.create((ElementConfigurator) configurator));
  }

  /**
   * Contract for one list entry: canCreate decides whether the entry applies, and this class calls
   * create only after canCreate returned true for the same configurator.
   */
  interface Creator {
    /**
     * Receives a non-null configurator when called from this class.
     */
    boolean canCreate(ElementConfigurator<? extends BaseElement> configurator);
    /**
     * Takes the raw type, so an implementation has to cast to the configurator class it expects.
     */
    ElementValidator create(ElementConfigurator configurator);
  }

}
