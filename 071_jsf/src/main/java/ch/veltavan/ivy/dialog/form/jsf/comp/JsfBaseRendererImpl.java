package ch.veltavan.ivy.dialog.form.jsf.comp;

import ch.veltavan.ivy.dialog.form.Form.Component;
import ch.veltavan.ivy.dialog.form.FormExpression;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl.RenderContext;

/**
 * <ul>
 * <li>has the component to render as {@link #component()}, may be casted to a more concrete component (e.g. {@link Button}
 * inside {@link ButtonRenderer}
 * <li>has the {@link Containered parent} (via {@link RenderContext}) if require to know were the current
 * component is positioned and how to best render it
 * <li><code>unwrap</code> for every expression. Will be wrapped in the {@link DialogRowExpander} automagically.
 * </ul>
 *
 */
public class JsfBaseRendererImpl<C extends Component> implements UnwrapSupport
{
  /**
   * The context is an immutable record; derive changed contexts with its copy methods instead of
   * sharing mutable state.
   */
  private final RenderContext context;
  private final C component;

  public JsfBaseRendererImpl(RenderContext context, C component)
  {
    this.context = context;
    this.component = component;
  }

  public C component()
  {
    return component;
  }

  @Override
  public RenderContext context()
  {
    return context;
  }

  /**
   * Every expression passes through the row expander, so row injection applies uniformly to all
   * renderers. value must be non-null.
   */
  @Override
  public String unwrap(FormExpression value)
  {
    return new DialogRowExpander(context()).unwrap(value.expression());
  }
}
