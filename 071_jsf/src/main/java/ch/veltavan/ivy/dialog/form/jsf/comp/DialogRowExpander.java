/*
 * Holds only the render context and rewrites one expression string per call; JsfBaseRendererImpl
 * creates a new instance for each unwrap.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp;

import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl.RenderContext;

/**
 * Replaces <code>currentRow</code> expressions with <code>ivyFormDialogBean.currentRow</code>
 * when the context requests row expression injection.
 *
 */
class DialogRowExpander
{
  private final RenderContext context;

  public DialogRowExpander(RenderContext context)
  {
    this.context = context;
  }

  public String unwrap(String value)
  {
    // When injection is on, value must be non-null, or contains throws.
    if (context.injectRowExpressions())
    {
      if (value.contains("currentRow"))
      {
        // This is a plain textual replace of every occurrence, so currentRowIndex would also
        // become ivyFormDialogBean.currentRowIndex.
        return value.replace("currentRow", "ivyFormDialogBean.currentRow");
      }
      return value;
    }
    return value;
  }
}
