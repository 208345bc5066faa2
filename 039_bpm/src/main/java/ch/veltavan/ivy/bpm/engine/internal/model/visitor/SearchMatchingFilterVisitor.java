/*
 * Collects each process element reached by the inherited walk that the given filter accepts,
 * including elements inside embedded processes. Matches are appended in visiting order.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.visitor;

import ch.veltavan.ivy.bpm.engine.internal.model.EmbeddedProcessElement;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.filter.IProcessElementFilter;

import java.util.ArrayList;
import java.util.List;

public class SearchMatchingFilterVisitor extends AbstractExecutionModelVisitor
{
  private final List<IProcessElement> matchingElements = new ArrayList<>();
  private final IProcessElementFilter filter;

  public SearchMatchingFilterVisitor(IProcessElementFilter filter)
  {
    this.filter = filter;
  }

  /**
   * Returns the internal list itself, so further walks with the same instance keep adding to it.
   */
  public List<IProcessElement> getMatchingElements()
  {
    return matchingElements;
  }

  @Override
  public void visitProcessElement(ProcessElement processElement)
  {
    testProcessElement(processElement);
  }

  @Override
  public void visitEmbeddedProcessElement(EmbeddedProcessElement processElement)
  {
    testProcessElement(processElement);
    // The embedded element is tested before its contents, and the super call is what descends into
    // the embedded process.
    super.visitEmbeddedProcessElement(processElement);
  }

  private void testProcessElement(ProcessElement processElement)
  {
    if (filter.test(processElement))
    {
      matchingElements.add(processElement);
    }
  }
}
