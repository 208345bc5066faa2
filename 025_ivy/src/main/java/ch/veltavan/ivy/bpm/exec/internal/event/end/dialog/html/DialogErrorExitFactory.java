/*
 * Reuses the generic error end factory to build the ErrorEndConfig but binds it to
 * DialogErrorExitExecutor. It claims only error end elements whose root process is an HTML dialog.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.end.dialog.html;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.IBpmnElementExecutionFactory;
import ch.veltavan.ivy.bpm.exec.restricted.event.end.error.ErrorEndConfig;
import ch.veltavan.ivy.bpm.exec.restricted.event.end.error.ErrorEndFactory;
import ch.veltavan.ivy.components.ProcessKind;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.event.end.ErrorEnd;

public class DialogErrorExitFactory implements IBpmnElementExecutionFactory<ErrorEnd> {

  public DialogErrorExitFactory() {
    super();
  }

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(ErrorEnd endElement) {
    // Only the config of the generic meta info is kept; its executor class is replaced.
    IBpmnElementMetaInfo<?, ?> elementMetaInfo = new ErrorEndFactory().createElementMetaInfo(endElement);
    return BpmnElementMetaInfo.create((ErrorEndConfig) elementMetaInfo.getConfig(), DialogErrorExitExecutor.class);
  }

  public boolean isResponsibleFor(NodeElement element) {
    // isAssignableFrom lets subclasses of ErrorEnd match, and other classes are rejected before
    // the root process is read.
    if (!ErrorEnd.class.isAssignableFrom(element.getClass())) {
      return false;
    }
    return ProcessKind.HTML_DIALOG.equals(element.getRootProcess().getKind());
  }
}
