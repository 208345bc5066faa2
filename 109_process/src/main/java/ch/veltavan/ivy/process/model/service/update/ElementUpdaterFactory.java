/*
 * Picks the updater that keeps an element's references intact after a copy, move or paste, by
 * asking an ordered list of rules. ElementUpdateService calls it for each element before the
 * operation runs, so each rule reads the old element while it is still unchanged. The returned
 * updater is applied afterwards to the new element that the operation's context maps to the old
 * pid.
 */
package ch.veltavan.ivy.process.model.service.update;

import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.service.update.rule.AlternativeGatewayUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.BoundaryUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.CallSubStartUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.DatabaseActivityUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.EMailUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.GuidUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.HdEventStartUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.HdStartUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.JavaBasedStartEventUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.ProgramInterfaceUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.ProtectedStartUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.RequestStartUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.TaskSwitchGatewayUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.TaskSwitchUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.WaitEventUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.WebServiceCallUpdater;
import ch.veltavan.ivy.process.model.service.update.rule.WebServiceStartUpdater;

import java.util.Arrays;
import java.util.List;

/**
 * Creates element updaters for a given element.
 * An update will contain logic for replacing references to pids.
 *
 */
class ElementUpdaterFactory
{
  /**
   * Order matters: getElementUpdater stops at the first rule whose type matches. An element whose
   * class fits several rule types only gets the earliest rule, so a narrower rule has to come
   * before a broader one. A rule placed after a broader match is never reached for that element.
   */
  private static final List<ElementUpdaterRule<?>> UPDATER_RULES =
          Arrays.asList(
                  new BoundaryUpdater(),
                  new RequestStartUpdater(),
                  new JavaBasedStartEventUpdater(),
                  new WebServiceStartUpdater(),
                  new HdEventStartUpdater(),
                  new HdStartUpdater(),
                  new ProtectedStartUpdater(),
                  new TaskSwitchUpdater(),
                  new TaskSwitchGatewayUpdater(),
                  new AlternativeGatewayUpdater(),
                  new WaitEventUpdater(),
                  new GuidUpdater(),
                  new DatabaseActivityUpdater(),
                  new ProgramInterfaceUpdater(),
                  new EMailUpdater(),
                  new WebServiceCallUpdater(),
                  new CallSubStartUpdater()
          );

  /**
   * @return an element updater for the given type or <code>null</code> if no updater is available
   */
  @SuppressWarnings("unchecked")
  public static <N extends BaseElement> ElementUpdater<N> getElementUpdater(N element)
  {
    for (var rule : UPDATER_RULES)
    {
      if (rule.isForElement(element))
      {
        // The unchecked cast holds because isForElement has just checked that the rule's type is
        // assignable from the element's runtime class.
        return ((ElementUpdaterRule<N>) rule).getElementUpdater(element);
      }
    }
    // Elements with no matching rule get null, and ElementUpdateService then leaves them out of
    // the update.
    return null;
  }
}
