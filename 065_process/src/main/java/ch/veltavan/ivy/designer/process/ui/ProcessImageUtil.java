/*
 * Chooses a 16-pixel icon for a process model element: processes get an icon by name or kind,
 * other elements get one per element family, and a task icon is the fallback.
 */
package ch.veltavan.ivy.designer.process.ui;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.guiComponents.ProcessIconUtil;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.connector.Connector;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.element.event.end.EndEvent;
import ch.veltavan.ivy.process.model.element.event.intermediate.IntermediateEvent;
import ch.veltavan.ivy.process.model.element.event.start.StartEvent;
import ch.veltavan.ivy.process.model.element.gateway.Gateway;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.swt.graphics.Image;

public interface ProcessImageUtil {

  static Image getImageFor(BaseElement element) {
    // Tests run top to bottom and the first match wins, so a class passing two tests gets the
    // earlier icon; start and boundary events share one icon.
    if (element instanceof ch.veltavan.ivy.process.model.Process) {
      return getProcessImage((ch.veltavan.ivy.process.model.Process) element);
    }
    if (element instanceof Connector) {
      return (Image) IconFactory.get().getIvyArc16();
    }

    if (element instanceof EmbeddedProcessElement) {
      return (Image) IconFactory.get().getIvySubProcess16();
    }

    if (element instanceof StartEvent || element instanceof BoundaryEvent) {
      return (Image) IconFactory.get().getIvyStartEvent16();
    }

    if (element instanceof EndEvent) {
      return (Image) IconFactory.get().getIvyEndEvent16();
    }

    if (element instanceof Gateway) {
      return (Image) IconFactory.get().getIvyGateway16();
    }

    if (element instanceof IntermediateEvent) {
      return (Image) IconFactory.get().getIvyIntermediateEvent16();
    }

    return (Image) IconFactory.get().getIvyTask16();
  }

  static Image getProcessImage(ch.veltavan.ivy.process.model.Process process) {
    String fullqualifiedName = process.getFullQualifiedName().getName();
    // Case-sensitive prefix test on the name part of the qualified name: a process named
    // ErrorHandling gets the exception icon, one named MyError the icon of its kind.
    if (fullqualifiedName.startsWith("Error")) {
      return (Image) IconFactory.get().getIvyException(Size.SIZE_16);
    }
    return ProcessIconUtil.getIcon(process.getKind(), IconFactory.get());
  }
}
