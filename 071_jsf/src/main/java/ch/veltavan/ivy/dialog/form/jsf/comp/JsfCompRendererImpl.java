/*
 * Abstract base for component renderers, adding the RenderContext record and shared helpers for
 * layout options, id resolution and CSS classes. Options come from the parent held in the context,
 * so the same component gets different classes inside a free grid layout than elsewhere.
 * RenderContext is immutable, and its one-argument parent and injectRowExpressions methods return
 * modified copies.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp;

import ch.veltavan.ivy.dialog.form.Containered;
import ch.veltavan.ivy.dialog.form.Form.CommonComponent;
import ch.veltavan.ivy.dialog.form.Form.Component;
import ch.veltavan.ivy.dialog.form.Form.LayoutAlignItems;
import ch.veltavan.ivy.dialog.form.component.structure.Layout;
import ch.veltavan.ivy.dialog.form.component.structure.Layout.LayoutGridVariant;
import ch.veltavan.ivy.dialog.form.component.structure.Layout.LayoutType;
import ch.veltavan.ivy.dialog.form.jsf.RenderOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * <ul>
 * <li>has common features for every component (e.g. styleClass, id, ... as defined on {@link CommonComponent}
 * <li>has general context for common rendering objects-of-interest (e.g. the parent container, whether row expressions are injected, ...)
 * </ul>
 *
 */
public abstract class JsfCompRendererImpl<C extends Component>
      extends JsfBaseRendererImpl<C>
      implements JsfCompRenderer<C>
{
  /**
   * injectRowExpressions decides whether DialogRowExpander rewrites currentRow references during
   * unwrap.
   */
  public record RenderContext(Containered<?> parent, boolean injectRowExpressions)
  {
    public RenderContext(Containered<?> parent)
    {
      // Defaults to no injection, as used for normal form and container rendering.
      this(parent, false);
    }

    /**
     * Overloads the accessor name with one argument to derive a child context while keeping the
     * injection flag.
     */
    public RenderContext parent(Containered<?> newParent)
    {
      return new RenderContext(newParent, injectRowExpressions);
    }

    public RenderContext injectRowExpressions(boolean injection)
    {
      return new RenderContext(parent, injection);
    }
  }

  public JsfCompRendererImpl(RenderContext context, C component)
  {
    super(context, component);
  }

  protected final RenderOptions options()
  {
    Containered parent;
    // Only a Layout parent yields options; any other parent gets both flags false.
    if ((parent = context().parent()) instanceof Layout)
    {
      var layout = (Layout) parent;
      // A GRID layout with variant GRID1 turns align-self classes off, and every other type or
      // variant turns them on; the free layout flag is set only for variant FREE.
      return new RenderOptions(layout.getGridVariant() == LayoutGridVariant.FREE,
                !(layout.getType() == LayoutType.GRID && layout.getGridVariant() == LayoutGridVariant.GRID1));
    }
    return new RenderOptions(false, false);
  }

  protected String id(){
    Component component;
    if((component = component()) instanceof CommonComponent){
      var common = (CommonComponent) component;
      // A blank user id falls back to the generated cid.
      if(!common.getId().isBlank()){
        return common.getId();
      }
    }
    return component().getCid();
  }

  protected static String styleClass(Component comp, RenderOptions options)
  {
    return styleClass(comp, options, List.of());
  }

  protected static String styleClass(Component comp, RenderOptions options, List<String> styleClasses)
  {
    // The list is copied so callers may pass immutable lists such as List.of().
    var classes = new ArrayList<>(styleClasses);
    if (comp instanceof CommonComponent common)
    {
      // START counts as the default and adds no class; CENTER with align-self enabled adds
      // i-align-self-center.
      if (common.getAlignSelf() != LayoutAlignItems.START && options.isAlignSelfLayout())
      {
        classes.add("i-align-self-" + common.getAlignSelf().toString().toLowerCase());
      }
      if(options.isFreeLayout())
      {
        // With lgSpan 6 and mdSpan 12 this adds i-col-span-6 i-col-md-span-12.
        classes.add("i-col-span-"+common.getLgSpan());
        classes.add("i-col-md-span-"+common.getMdSpan());
      }
    }
    return classes.stream().collect(Collectors.joining(" "));
  }
}
