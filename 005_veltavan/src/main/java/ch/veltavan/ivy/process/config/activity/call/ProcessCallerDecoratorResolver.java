/*
 * Supplies the diagram decorator that a process-caller element shows, taken from the start event
 * it calls. The call target is resolved within the element's project to its callable start. That
 * start's symbol decorator is returned when it is not the standard one.
 */
package ch.veltavan.ivy.process.config.activity.call;

import ch.veltavan.ivy.process.decorator.ReferencedDecoratorResolver;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.diagram.symbol.Decorator;
import ch.veltavan.ivy.process.model.element.activity.ProcessCaller;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.rdm.ProcessModelInternas;
import ch.veltavan.ivy.project.model.ProjectModel;

public class ProcessCallerDecoratorResolver implements ReferencedDecoratorResolver
{
  @Override
  public Decorator resolveDecoratorReferencedBy(BaseElement element)
  {
    // Each failed step, and any element that is not a ProcessCaller, yields NO_DECORATOR instead
    // of null.
    if (element instanceof ProcessCaller processCaller)
    {
      ProcessCallSignature callTarget = processCaller.getCallTarget();
      if (callTarget == null)
      {
        return Decorator.NO_DECORATOR;
      }

      ProjectModel project = ProcessModelInternas.projectModelOf(element.getRootProcess());
      if (project == null)
      {
        return Decorator.NO_DECORATOR;
      }

      var start = CallTargetResolver.resolveStartOf(project, callTarget);
      if (start.isEmpty())
      {
        return Decorator.NO_DECORATOR;
      }

      var symbol = start.get().getShape().getSymbol();
      // A standard decorator on the callee adds nothing, so no decorator is shown.
      if (symbol == null || symbol.hasStandardDecorator())
      {
        return Decorator.NO_DECORATOR;
      }
      return symbol.decorator();
    }

    return Decorator.NO_DECORATOR;
  }
}
