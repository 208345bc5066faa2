/*
 * Walks every element of a process and runs an element-specific refactorer on each, built by
 * ElementRefactorerFactory around one shared ScriptRefactorVisitor. Elements holding an embedded
 * process are refactored themselves first, then their inner process is walked recursively. A
 * context set through context(...) is used for every element; without it, each element gets a
 * context derived by the factory.
 */
package ch.veltavan.ivy.process.config.script.refactor;

import ch.veltavan.ivy.process.config.element.ElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;
import ch.veltavan.ivy.process.model.element.ProcessElement;

/**
 * Top level refactorer that will trigger the refactor of all
 * that can be refactored in an entire process
 */
public final class ScriptRefactorer
{
  /**
   * Created once per refactorer and handed to every element refactorer, so all elements are
   * changed by the same refactoring.
   */
  public final ScriptRefactorVisitor visitor;
  /**
   * Stays null until context(...) is called.
   */
  private ElementConfiguratorContext ctxt;

  public ScriptRefactorer(ScriptRefactoring refactoring) {
    visitor = new ScriptRefactorVisitor(refactoring);
  }
  
  public ScriptRefactorer context(ElementConfiguratorContext elementCtxt)
  {
    ctxt = elementCtxt;
    return this;
  }
  
  public void refactorProcess(BaseProcess process)
  {
    // Recursion is depth-first: an embedded element's own scripts are refactored before those of
    // the process it contains.
    for (var element : process.getProcessElements())
    {
      refactorElement(element);
      
      if (element instanceof EmbeddedProcessElement)
      {
        var embedded = ((EmbeddedProcessElement) element).getEmbeddedProcess();
        refactorProcess(embedded);
      }
    }
  }
  
  public void refactorElement(ProcessElement processElement)
  {
    // A null result means the factory offers no refactorer for this element, and the element is
    // left unchanged.
    ElementRefactorer<ElementConfigurator<ProcessElement>> elementRefactorer = ElementRefactorerFactory.create(processElement, visitor, context(processElement));
    if (elementRefactorer == null)
    {
      return;
    }        
    elementRefactorer.refactor();
  }
  
  /**
   * A context set from outside takes precedence over the one the factory would derive from the
   * element.
   */
  private ElementConfiguratorContext context(ProcessElement processElement)
  {
    if (ctxt == null)
    {
      return ElementRefactorerFactory.contextOf(processElement);
    }
    return ctxt;
  }

}
