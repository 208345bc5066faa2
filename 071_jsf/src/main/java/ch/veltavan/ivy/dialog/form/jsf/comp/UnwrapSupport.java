package ch.veltavan.ivy.dialog.form.jsf.comp;

import ch.veltavan.ivy.dialog.form.FormExpression;

/**
 * Implementers supply only context(); unwrap then resolves row-relative properties wherever a
 * renderer needs them.
 */
public interface UnwrapSupport
{
  JsfCompRendererImpl.RenderContext context();

  /**
   * Unwraps an expression so that properties of JS expressions will be resolved against the actual row object of the
   * data table.
   *
   * @param value the original FormExpression from the component.
   * @return the unwrapped expression
   */
  default String unwrap(FormExpression value) {
    return new DialogRowExpander(context()).unwrap(value.expression());
  }
}
