/*
 * Builds the execution model for a project and passes any problems found along the way to the
 * supplied problem reporter.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.bpm.engine.restricted.model.IExecutionModel;
import ch.veltavan.ivy.bpm.engine.restricted.problem.IProblemReporter;

public interface IExecutionModelBuilder {
  IExecutionModel buildModelFor(Project project, IProblemReporter problemReporter);
}
