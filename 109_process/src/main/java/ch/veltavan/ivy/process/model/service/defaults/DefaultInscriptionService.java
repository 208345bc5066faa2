/*
 * Presets default values on process model elements through a fixed list of rules. Each rule
 * decides through isCompatible whether it applies, and more than one rule can match one element,
 * for example when its class implements several of the rule types. setDefaultValues runs the
 * static and then the dynamic defaults of each matching rule, while setStaticDefaultValues runs
 * only the static part. Typed rules match by class assignability, so a rule for a supertype or
 * interface also covers its subtypes.
 */
package ch.veltavan.ivy.process.model.service.defaults;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.service.defaults.activity.CachableRule;
import ch.veltavan.ivy.process.model.service.defaults.activity.DatabaseActivityRule;
import ch.veltavan.ivy.process.model.service.defaults.activity.EMailRule;
import ch.veltavan.ivy.process.model.service.defaults.activity.JavaBasedProgramInterfaceRule;
import ch.veltavan.ivy.process.model.service.defaults.activity.ProcessCallerRule;
import ch.veltavan.ivy.process.model.service.defaults.activity.RestCallRule;
import ch.veltavan.ivy.process.model.service.defaults.activity.WebserviceCallRule;
import ch.veltavan.ivy.process.model.service.defaults.event.ErrorEndRule;
import ch.veltavan.ivy.process.model.service.defaults.event.SignalReceiverRule;
import ch.veltavan.ivy.process.model.service.defaults.event.end.EmbeddedEndRule;
import ch.veltavan.ivy.process.model.service.defaults.event.end.WebPagedRule;
import ch.veltavan.ivy.process.model.service.defaults.event.intermediate.WaitIntermediateRule;
import ch.veltavan.ivy.process.model.service.defaults.event.start.CallSubStartEventRule;
import ch.veltavan.ivy.process.model.service.defaults.event.start.EmbeddedStartRule;
import ch.veltavan.ivy.process.model.service.defaults.event.start.ErrorCatcherRule;
import ch.veltavan.ivy.process.model.service.defaults.event.start.RequestStartEventRule;
import ch.veltavan.ivy.process.model.service.defaults.event.start.SignalStartRule;
import ch.veltavan.ivy.process.model.service.defaults.event.start.WsStartEventRule;
import ch.veltavan.ivy.process.model.service.defaults.event.start.hd.HdEventStartRule;
import ch.veltavan.ivy.process.model.service.defaults.event.start.hd.HdStartRule;
import ch.veltavan.ivy.process.model.service.defaults.event.start.program.JavaBasedStartEventRule;
import ch.veltavan.ivy.process.model.service.defaults.gateway.AlternativeRule;
import ch.veltavan.ivy.process.model.service.defaults.mapping.OutMappingRule;
import ch.veltavan.ivy.process.model.service.defaults.task.GatewayTasksRule;
import ch.veltavan.ivy.process.model.service.defaults.task.SingleTaskRule;
import ch.veltavan.ivy.process.model.service.defaults.value.NotificationConfigRule;

import java.util.List;
import java.util.stream.Stream;

final public class DefaultInscriptionService {

  /**
   * Rules run in this list order, so when two matching rules set the same field, the later one
   * wins; keep that in mind when inserting a rule. The list is immutable and each rule instance is
   * shared across all calls, so a rule must keep no per-element state.
   */
  private static final List<DefaultValueRule> RULES = List.of(
      new OutMappingRule(),
      new HdEventStartRule(),
      new HdStartRule(),
      new SignalReceiverRule(),
      new SignalStartRule(),
      new ErrorCatcherRule(),
      new WsStartEventRule(),
      new CallSubStartEventRule(),
      new RequestStartEventRule(),
      new ErrorEndRule(),
      new EmbeddedStartRule(),
      new EmbeddedEndRule(),
      new ProcessCallerRule(),
      new JavaBasedStartEventRule(),
      new JavaBasedProgramInterfaceRule(),
      new JavaBasedRule(),
      new DatabaseActivityRule(),
      new WebserviceCallRule(),
      new RestCallRule(),
      new EMailRule(),
      new CachableRule(),
      new WaitIntermediateRule(),
      new SingleTaskRule(),
      new GatewayTasksRule(),
      new AlternativeRule(),
      new NotificationConfigRule(),
      new WebPagedRule()
      );

  /**
   * Private so the class is only used through its static methods.
   */
  private DefaultInscriptionService() {
  }
  /**
   * Set values for all fields that should be preset with default values
   * @param element element to generate the default values for
   */
  public static void setDefaultValues(BaseElement element) {
    // For each matching rule, static defaults come before dynamic ones, and a rule finishes both
    // steps before the next rule starts.
    elementRules(element).forEach(rule -> {
        rule.setStaticDefaults(element);
        rule.setDynamicDefaults(element);
    });
  }

  /**
   * Filters lazily in list order; an element that no rule matches yields an empty stream and is
   * left unchanged.
   */
  private static Stream<DefaultValueRule> elementRules(BaseElement element) {
    return RULES.stream().filter(rule -> rule.isCompatible(element));
  }

  /**
   * static default values that are specific to the {@code element}.
   * @param element elements to generate static default values for
   */
  public static void setStaticDefaultValues(BaseElement element) {
    elementRules(element).forEach(rule -> rule.setStaticDefaults(element));
  }

  /**
   * Contract for one default rule, where E is the element type the setters accept. Callers here
   * use the raw type, so isCompatible must return true only for elements that are an E, or the
   * setter call fails with a ClassCastException.
   */
  public static interface DefaultValueRule<E extends BaseElement> {
    boolean isCompatible(BaseElement element);
    void setStaticDefaults(E element);
    /**
     * Optional second step that does nothing unless a rule overrides it, so rules needing only
     * static values can leave it out.
     */
    default void setDynamicDefaults(E element) { }
  }

  /**
   * Base for rules that apply to a single class or interface, held in type.
   */
  public static abstract class TypedDefaultValueRule<E extends BaseElement> implements DefaultValueRule<E> {
    private final Class<E> type;

    protected TypedDefaultValueRule(Class<E> type) {
      this.type = type;
    }

    @Override
    public boolean isCompatible(BaseElement element) {
      // Matches the element's runtime class or any subtype; for example, a rule built with
      // PiCommon.class applies to any element whose class extends or implements PiCommon. A null
      // element throws NullPointerException here.
      return this.type.isAssignableFrom(element.getClass());
    }
  }
}
