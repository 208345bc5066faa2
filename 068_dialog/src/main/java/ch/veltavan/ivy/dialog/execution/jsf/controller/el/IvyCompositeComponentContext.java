/*
 * Holds, per FacesContext, a stack of composite component ids that the CompositeComponentAware
 * expression wrappers push before evaluating and pop afterwards. The head of the list is the top
 * of the stack.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.el;

import java.util.LinkedList;

import javax.el.ELContext;
import javax.faces.context.FacesContext;

public class IvyCompositeComponentContext {

  private static final String IVY_COMPOSITE_COMPONENT_CONTEXT_KEY = "ivy.facelets.IvyCompositeComponentContext"; //NOSONAR

  /**
   * Created lazily on the first push; null and empty both mean no composite component is active.
   */
  private LinkedList<String> compositeComponentStack;

  protected IvyCompositeComponentContext() {
  }

  public static IvyCompositeComponentContext getCurrentInstance(ELContext ctx) {
    // Requires the EL context to carry a FacesContext; the instance is then shared through that
    // FacesContext's attributes.
    FacesContext facesContext = (FacesContext) ctx.getContext(FacesContext.class);
    return getCurrentInstance(facesContext);
  }

  public static IvyCompositeComponentContext getCurrentInstance(FacesContext ctx) {
    // computeIfAbsent creates the instance on first use, so all callers on the same FacesContext
    // share one stack.
    return (IvyCompositeComponentContext) ctx.getAttributes()
      .computeIfAbsent(IVY_COMPOSITE_COMPONENT_CONTEXT_KEY, k -> new IvyCompositeComponentContext());
  }

  public String getCompositeComponentFromStack() {
    // Returns null both when nothing is pushed and when a null id is on top.
    if (compositeComponentStack == null || compositeComponentStack.isEmpty()) {
      return null;
    }
    return compositeComponentStack.peek();
  }

  public void pushCompositeComponentToStack(String compositeComponentId) {
    if (compositeComponentStack == null) {
      compositeComponentStack = new LinkedList<>();
    }
    compositeComponentStack.addFirst(compositeComponentId);
  }

  public void popCompositeComponentToStack() {
    // Popping an empty stack does nothing instead of throwing.
    if (compositeComponentStack != null && !compositeComponentStack.isEmpty()) {
      compositeComponentStack.removeFirst();
    }
  }

}
