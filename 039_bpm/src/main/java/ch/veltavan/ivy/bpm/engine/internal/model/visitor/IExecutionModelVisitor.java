/*
 * Callbacks for walking the execution model: one for the model, one for a process, and separate
 * ones for plain and embedded elements, so that a visitor can enter embedded content.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.visitor;

import ch.veltavan.ivy.bpm.engine.internal.model.EmbeddedProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.ExecutionModel;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;

public interface IExecutionModelVisitor
{
  void visitExecutionModel(ExecutionModel executionModel);
  void visitProcess(ch.veltavan.ivy.bpm.engine.internal.model.Process process);
  void visitProcessElement(ProcessElement processElement);
  void visitEmbeddedProcessElement(EmbeddedProcessElement processElement);
}
