/*
 * Finds the dialog start and method start elements in a process model and wraps each as a
 * ProcessStartMethod, which serves it through the legacy IUdMethodDesc interface. Both public
 * getters share one search by element type and differ only in the start class they ask for.
 */
package ch.veltavan.ivy.dialog.configuration.internal.descriptor;

import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogMethodStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.process.rdm.IProcess;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Parses the {@link IProcess} ast to create legacy dialog interface methods
 */
public class DialogProcess {

  private final IProcess processRdm;

  public DialogProcess(IProcess processRdm) {
    this.processRdm = processRdm;
  }

  public Set<IUdMethodDesc> getMethods() {
    return getMethodsFromProcess(HtmlDialogMethodStart.class);
  }

  public Set<IUdMethodDesc> getStartMethods() {
    return getMethodsFromProcess(HtmlDialogStart.class);
  }

  private <T extends DialogStart> Set<IUdMethodDesc> getMethodsFromProcess(Class<T> methodType) {
    // With no process model, both getters return an empty immutable set.
    if (processRdm == null) {
      return Set.of();
    }
    List<T> starts = processRdm.getModel().search().type(methodType).findDeep();
    // Starts with the same start flag and an equal signature collapse into one set entry,
    // following ProcessStartMethod.equals and hashCode.
    return starts.stream().map(ProcessStartMethod::new).collect(Collectors.toSet());
  }
}
