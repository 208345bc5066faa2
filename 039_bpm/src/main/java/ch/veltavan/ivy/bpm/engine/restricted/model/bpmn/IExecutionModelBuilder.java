/*
 * Builds an execution model for a process model version, with problems found along the way passed
 * to the given reporter.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.model.IExecutionModel;
import ch.veltavan.ivy.bpm.engine.restricted.problem.IProblemReporter;

public interface IExecutionModelBuilder
{

  IExecutionModel buildModelFor(IProcessModelVersion pmv, IProblemReporter problemReporter);

}
