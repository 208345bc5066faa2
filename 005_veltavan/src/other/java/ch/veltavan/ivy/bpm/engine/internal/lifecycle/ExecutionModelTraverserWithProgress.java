/*
 * Base visitor that calls the abstract work hook on each plain and embedded process element it
 * visits, then lets the inherited visitor continue its walk; subclasses supply work and start the
 * traversal through the model's acceptVisitor.
 */
package ch.veltavan.ivy.bpm.engine.internal.lifecycle;

import ch.veltavan.ivy.bpm.engine.internal.model.EmbeddedProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.visitor.AbstractExecutionModelVisitor;

/**
 * Traverses an execution model and calls {@link #work(ProcessElement)} for every process element.
 * 
 */
abstract class ExecutionModelTraverserWithProgress extends AbstractExecutionModelVisitor
{
  public abstract void work(ProcessElement processElement);

  @Override
  public void visitEmbeddedProcessElement(EmbeddedProcessElement processElement)
  {
    // work runs before the inherited visit, so an element is handled before anything the base
    // visitor reaches from it.
    work(processElement);
    super.visitEmbeddedProcessElement(processElement);
  }

  @Override
  public void visitProcessElement(ProcessElement processElement)
  {
    work(processElement);
    super.visitProcessElement(processElement);
  }

}
