/*
 * Maps each known component class to the renderer that produces its JSF markup and falls back to
 * UnknownRenderer for anything else. Lookup uses the exact runtime class, so a subclass of a
 * registered type is not matched and lands in the fallback. Button creation is delegated to
 * ButtonRendererFactory, and every other entry constructs its renderer directly.
 */
package ch.veltavan.ivy.dialog.form.jsf.comp;

import ch.veltavan.ivy.dialog.form.Container;
import ch.veltavan.ivy.dialog.form.Containered;
import ch.veltavan.ivy.dialog.form.Form.Component;
import ch.veltavan.ivy.dialog.form.component.Composite;
import ch.veltavan.ivy.dialog.form.component.action.Button;
import ch.veltavan.ivy.dialog.form.component.action.Link;
import ch.veltavan.ivy.dialog.form.component.input.Checkbox;
import ch.veltavan.ivy.dialog.form.component.input.Combobox;
import ch.veltavan.ivy.dialog.form.component.input.DatePicker;
import ch.veltavan.ivy.dialog.form.component.input.Input;
import ch.veltavan.ivy.dialog.form.component.input.Radio;
import ch.veltavan.ivy.dialog.form.component.input.Select;
import ch.veltavan.ivy.dialog.form.component.input.Textarea;
import ch.veltavan.ivy.dialog.form.component.output.Text;
import ch.veltavan.ivy.dialog.form.component.structure.Fieldset;
import ch.veltavan.ivy.dialog.form.component.structure.Layout;
import ch.veltavan.ivy.dialog.form.component.structure.Panel;
import ch.veltavan.ivy.dialog.form.component.table.DataTable;
import ch.veltavan.ivy.dialog.form.jsf.comp.JsfCompRendererImpl.RenderContext;
import ch.veltavan.ivy.dialog.form.jsf.comp.action.ButtonRendererFactory;
import ch.veltavan.ivy.dialog.form.jsf.comp.action.LinkRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.input.CheckboxRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.input.ComboboxRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.input.DatePickerRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.input.InputRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.input.RadioRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.input.SelectRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.input.TextareaRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.output.TextRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.structure.FieldsetRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.structure.LayoutRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.structure.PanelRenderer;
import ch.veltavan.ivy.dialog.form.jsf.comp.table.DataTableRenderer;

import java.util.Map;
import java.util.function.BiFunction;

public class JsfRendererFactory
{
  /**
   * Map.ofEntries rejects duplicate keys when the class initializes, so each component class has
   * one entry. Each lambda's cast holds because entries are looked up by the component's own
   * getClass().
   */
  private static final Map<Class<?>, BiFunction<RenderContext, Component, JsfCompRenderer<?>>> RENDERERS = Map.ofEntries(
          Map.entry(Link.class, (rc, c) -> new LinkRenderer(rc, (Link) c)),
          Map.entry(Button.class, (rc, c) -> ButtonRendererFactory.create(rc,  (Button) c)),
          Map.entry(Checkbox.class, (rc, c) -> new CheckboxRenderer(rc, (Checkbox) c)),
          Map.entry(Combobox.class, (rc, c) -> new ComboboxRenderer(rc, (Combobox) c)),
          Map.entry(DatePicker.class, (rc, c) -> new DatePickerRenderer(rc, (DatePicker) c)),
          Map.entry(Input.class, (rc, c) -> new InputRenderer(rc, (Input) c)),
          Map.entry(Radio.class, (rc, c) -> new RadioRenderer(rc, (Radio) c)),
          Map.entry(Select.class, (rc, c) -> new SelectRenderer(rc, (Select) c)),
          Map.entry(Textarea.class, (rc, c) -> new TextareaRenderer(rc, (Textarea) c)),
          Map.entry(Text.class, (rc, c) -> new TextRenderer(rc, (Text) c)),
          Map.entry(Fieldset.class, (rc, c) -> new FieldsetRenderer(rc, (Fieldset) c)),
          Map.entry(Layout.class, (rc, c) -> new LayoutRenderer(rc, (Layout) c)),
          Map.entry(Panel.class, (rc, c) -> new PanelRenderer(rc, (Panel) c)),
          Map.entry(DataTable.class, (rc, c) -> new DataTableRenderer(rc, (DataTable) c)),
          Map.entry(Composite.class, (rc, c) -> new CompositeRenderer(rc, (Composite) c)));

  /**
   * Wraps a plain container in a context with injection off; a Container that is not Containered
   * fails the cast.
   */
  public static <T extends Component> JsfCompRenderer<T> of(Container parent, T component)
  {
    return of(new RenderContext((Containered<?>)parent), component);
  }

  @SuppressWarnings("unchecked")
  public static <T extends Component> JsfCompRenderer<T> of(RenderContext context, T component)
  {
    // Exact class match with no walk up the hierarchy: a subclass of Input would not find the
    // Input entry.
    var renderer = RENDERERS.get(component.getClass());
    if (renderer == null)
    {
      // Dialog has no entry, so it reaches here and UnknownRenderer emits nothing for it; dialogs
      // are rendered separately by FormDialogRenderer.
      return (JsfCompRenderer<T>)new UnknownRenderer(context, component);
    }

    // The unchecked cast holds because each renderer is built for the component it was given.
    return (JsfCompRenderer<T>)renderer.apply(context, component);
  }
}
