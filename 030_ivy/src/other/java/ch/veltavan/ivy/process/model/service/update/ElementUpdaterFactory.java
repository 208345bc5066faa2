/*
 * Picks the update rule for an element from a fixed list, checked in order, and returns the
 * updater of the first rule whose element type matches. Because matching accepts subclasses, one
 * element can fit several rules, and list order decides which one wins. ElementUpdateService calls
 * this for each element before the operation runs and skips any element that gets null.
 */
package ch.veltavan.ivy.process.model.service.update;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.service.update.rule.BoundaryUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.DatabaseActivityUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.EMailUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.GuidUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.ProgramInterfaceUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.ProtectedStartUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.RequestStartUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.TaskSwitchGatewayUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.TaskSwitchUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.WaitEventUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.WebServiceCallUpdater;

import java.util.Arrays;
import java.util.List;

class ElementUpdaterFactory {

  /**
   * RequestStartUpdater passes a RequestStart to both ProtectedStartUpdater and TaskSwitchUpdater,
   * so a RequestStart also matches those rules. It is listed ahead of them so that its combined
   * rule, which does both repairs, is the one chosen.
   */
  private static final List<ElementUpdaterRule<?>> UPDATER_RULES = Arrays.asList(
      new BoundaryUpdater(),
      new RequestStartUpdater(),
      new ProtectedStartUpdater(),
      new TaskSwitchUpdater(),
      new TaskSwitchGatewayUpdater(),
      new WaitEventUpdater(),
      new GuidUpdater(),
      new DatabaseActivityUpdater(),
      new ProgramInterfaceUpdater(),
      new EMailUpdater(),
      new WebServiceCallUpdater());

  @SuppressWarnings("unchecked")
  public static <N extends BaseElement> ElementUpdater<N> getElementUpdater(N element) {
    for (var elementUpdaterRule : UPDATER_RULES ) {
      if (elementUpdaterRule.isForElement(element)) {
        // the rule accepts this element type, as checked by isForElement
        return ((ElementUpdaterRule<N>)elementUpdaterRule).getElementUpdater(element);
      }
    }
    // null means that no rule covers this element type.
    return null;
  }

}
