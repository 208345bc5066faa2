/*
 * Builds the updater for a replaced Java-based start event. It checks whether the new event's link
 * name value is duplicated among events of the same class. If it is, the defaults rule assigns a
 * unique link name. The protected-start rule then remaps the permission error target.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.event.start.JavaBasedStartEvent;
import ch.veltavan.ivy.process.model.service.defaults.event.start.program.JavaBasedStartEventRule;
import ch.veltavan.ivy.process.model.service.unique.UniqueNameService;
import ch.veltavan.ivy.process.model.service.update.ElementUpdater;
import ch.veltavan.ivy.process.model.service.update.ElementUpdaterRule;

public class JavaBasedStartEventUpdater extends ElementUpdaterRule<JavaBasedStartEvent>
{
  /**
   * One instance serves every returned updater; it only reads the old start when asked for an
   * updater.
   */
  private final ProtectedStartUpdater protecedStartUpdater = new ProtectedStartUpdater();

  public JavaBasedStartEventUpdater()
  {
    super(JavaBasedStartEvent.class);
  }

  @Override
  public ElementUpdater<JavaBasedStartEvent> getElementUpdater(JavaBasedStartEvent oldStart)
  {
    return (newStart, context) ->
    {
      var service = new UniqueNameService<>(newStart, JavaBasedStartEventRule.LINK_NAME, JavaBasedStartEvent.class);
      if (service.isDuplicated())
      {
        JavaBasedStartEventRule.setUniqueLinkName(newStart);
      }
      // Runs after the link name step, whether or not a new name was set.
      protecedStartUpdater.getElementUpdater(oldStart).updateElement(newStart, context);
    };
  }
}
