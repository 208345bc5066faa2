/*
 * Holds the fixed identity of a diagram artefact (diagram, pid, element type, label data) plus a
 * changeable color name. DiagramArtefact builds equals and hashCode from pid, type and label, and
 * DiagramColor writes colorRef, so every view sharing one instance sees the same color.
 */
package ch.veltavan.ivy.process.model.diagram;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.diagram.value.LabelData;
import ch.veltavan.ivy.process.model.value.PID;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Effectively final data of the artefact accessed from the DiagramArtefact and all re-implementations.
 * (Just a data holder, no behavior of any kind)
 */
public class DiagramArtefactData {

  public final Diagram diagram;
  public final PID pid;
  public final Class<? extends BaseElement> type;
  public final LabelData label;
  /**
   * Wrapped in an AtomicReference so DiagramColor can change it later while the field stays final;
   * unlike the others it may start as null.
   */
  public final AtomicReference<String> colorRef;

  public DiagramArtefactData(Diagram diagram, PID pid, Class<? extends BaseElement> type, LabelData label,
          String colorRef) {
    super();
    API.checkParameterNotNull(diagram, "diagram");
    API.checkParameterNotNull(pid, "pid");
    API.checkParameterNotNull(type, "type");
    API.checkParameterNotNull(label, "label");
    // The type takes part in equals, so a proxy class is refused with IllegalArgumentException.
    if (Proxy.isProxyClass(type)) {
      throw new IllegalArgumentException("proxy is not allowed as diagram type (equals implementation)");
    }
    this.diagram = diagram;
    this.pid = pid;
    this.type = type;
    this.label = label;
    this.colorRef = new AtomicReference<>(colorRef);
  }
}
