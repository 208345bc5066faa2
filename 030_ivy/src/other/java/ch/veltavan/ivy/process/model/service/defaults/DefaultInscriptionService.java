/*
 * Sets default values on a process element by running every rule in a fixed list whose
 * isCompatible accepts that element. TypedDefaultValueRule does this check with a class token, so
 * concrete rules only need to write setDefault. Several rules can match one element; they run in
 * list order, so a later rule can overwrite a value set by an earlier one.
 */
package ch.veltavan.ivy.process.model.service.defaults;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.service.defaults.activity.DatabaseActivityRule;
import ch.veltavan.ivy.process.model.service.defaults.activity.WebPageRule;
import ch.veltavan.ivy.process.model.service.defaults.event.ErrorEndRule;
import ch.veltavan.ivy.process.model.service.defaults.event.start.RequestStartEventRule;
import ch.veltavan.ivy.process.model.service.defaults.event.start.SignalStartRule;
import ch.veltavan.ivy.process.model.service.defaults.event.start.WsStartEventRule;
import ch.veltavan.ivy.process.model.service.defaults.event.start.hd.HdEventStartRule;
import ch.veltavan.ivy.process.model.service.defaults.event.start.hd.HdInitStartRule;
import ch.veltavan.ivy.process.model.service.defaults.event.start.hd.HdMethodStartRule;
import ch.veltavan.ivy.process.model.service.defaults.event.start.program.JavaBasedStartEventRule;
import ch.veltavan.ivy.process.model.service.defaults.mapping.OutMappingRule;

import java.util.List;

@SuppressWarnings({"rawtypes" })
public final class DefaultInscriptionService {

  private static final List<DefaultValueRule> RULES = List.of(
          new OutMappingRule(),
          new HdEventStartRule(),
          new HdInitStartRule(),
          new HdMethodStartRule(),
          new ErrorEndRule(),
          new SignalStartRule(),
          new WsStartEventRule(),
          new RequestStartEventRule(),
          new JavaBasedStartEventRule(),
          new DatabaseActivityRule(),
          new WebPageRule());

  private DefaultInscriptionService() {}

  @SuppressWarnings("unchecked")
  public static void setDefaultValues(BaseElement element) {
    // The unchecked call hands a BaseElement to a raw rule. The isCompatible filter just before it
    // is what makes the element match the rule's type.
    RULES.stream()
    .filter(rule -> rule.isCompatible(element))
    .forEach(rule -> rule.setDefault(element));
  }


  // Base class for rules that apply to a single element class and its subclasses.
  public static abstract class TypedDefaultValueRule<E extends BaseElement>
    implements DefaultValueRule<E> {
    private final Class<E> type;

    protected TypedDefaultValueRule(Class<E> type) {
      this.type = type;
    }

    @Override
    public boolean isCompatible(BaseElement element) {
      // Checks the element's runtime class. A rule built with WebPage.class accepts a WebPage or
      // any subclass of it.
      return type.isAssignableFrom(element.getClass());
    }
  }

  public interface DefaultValueRule<E extends BaseElement> {

    boolean isCompatible(BaseElement element);

    void setDefault(E element);

  }

}
