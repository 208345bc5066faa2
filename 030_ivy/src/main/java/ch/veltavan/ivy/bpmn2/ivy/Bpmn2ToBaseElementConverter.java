/*
 * Builds an ivy process from a BPMN model in three steps: the root container from the main
 * process, then swimlanes, then nodes and flows, with the content step using the context's
 * preferred type mappings.
 */
package ch.veltavan.ivy.bpmn2.ivy;

import ch.veltavan.ivy.bpmn2.IvyBpmnProcessModel;
import ch.veltavan.ivy.bpmn2.ivy.ProcessRootContainerConverter.ConversionContext;

public class Bpmn2ToBaseElementConverter {

  public static ch.veltavan.ivy.process.model.Process convert(IvyBpmnProcessModel bpmSourceModel, ConversionContext context) {
    ch.veltavan.ivy.process.model.Process targetIvyProcess = ProcessRootContainerConverter.toIvyProcess(bpmSourceModel.getProcess(), context);
    new SwimlaneConverter().copyToIvyProcess(bpmSourceModel, targetIvyProcess);
    new BpmProcessContentConverter(bpmSourceModel, targetIvyProcess, context.preferredMappings).convert();
    return targetIvyProcess;
  }
}
