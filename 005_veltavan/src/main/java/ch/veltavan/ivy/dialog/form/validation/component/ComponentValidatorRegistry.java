/*
 * Maps each concrete form component class to a factory that wraps the component in its own
 * validator, and defines the ComponentValidator contract those validators fulfil. The map is
 * filled once in the static initializer. validatorOf builds a new validator instance for each
 * component it is given, falling back to a validator that reports nothing for classes without an
 * entry.
 */
package ch.veltavan.ivy.dialog.form.validation.component;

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
import ch.veltavan.ivy.dialog.form.component.structure.Dialog;
import ch.veltavan.ivy.dialog.form.component.structure.Fieldset;
import ch.veltavan.ivy.dialog.form.component.structure.Layout;
import ch.veltavan.ivy.dialog.form.component.structure.Panel;
import ch.veltavan.ivy.dialog.form.component.table.DataTable;
import ch.veltavan.ivy.dialog.form.validation.FormValidationContext;
import ch.veltavan.ivy.dialog.form.validation.component.action.ButtonValidator;
import ch.veltavan.ivy.dialog.form.validation.component.action.LinkValidator;
import ch.veltavan.ivy.dialog.form.validation.component.input.CheckboxValidator;
import ch.veltavan.ivy.dialog.form.validation.component.input.ComboboxValidator;
import ch.veltavan.ivy.dialog.form.validation.component.input.DatePickerValidator;
import ch.veltavan.ivy.dialog.form.validation.component.input.InputValidator;
import ch.veltavan.ivy.dialog.form.validation.component.input.RadioValidator;
import ch.veltavan.ivy.dialog.form.validation.component.input.SelectValidator;
import ch.veltavan.ivy.dialog.form.validation.component.input.TextValidator;
import ch.veltavan.ivy.dialog.form.validation.component.input.TextareaValidator;
import ch.veltavan.ivy.dialog.form.validation.component.structure.DialogValidator;
import ch.veltavan.ivy.dialog.form.validation.component.structure.FieldsetValidator;
import ch.veltavan.ivy.dialog.form.validation.component.structure.LayoutValidator;
import ch.veltavan.ivy.dialog.form.validation.component.structure.PanelValidator;
import ch.veltavan.ivy.dialog.form.validation.component.table.DataTableValidator;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.Path;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

@SuppressWarnings("restriction")
public class ComponentValidatorRegistry {

  /**
   * Keys are concrete classes and values create a validator bound to one component; each lambda
   * casts to the class of its key, so a key and its lambda must name the same type.
   */
  private static Map<Class<? extends Component>, Function<Component, ComponentValidator>> VALIDATORS = new HashMap<>();
  
  static {
    // Action and input components; Text is handled by a validator from the input package.
    VALIDATORS.put(Button.class,    c -> new ButtonValidator((Button) c));
    VALIDATORS.put(Link.class,      c -> new LinkValidator((Link) c));
    VALIDATORS.put(Checkbox.class,  c -> new CheckboxValidator((Checkbox)c));
    VALIDATORS.put(Combobox.class,  c -> new ComboboxValidator((Combobox)c));
    VALIDATORS.put(DatePicker.class,c -> new DatePickerValidator((DatePicker)c));
    VALIDATORS.put(Input.class,     c -> new InputValidator((Input)c));
    VALIDATORS.put(Radio.class,     c -> new RadioValidator((Radio)c));
    VALIDATORS.put(Select.class,    c -> new SelectValidator((Select)c));
    VALIDATORS.put(Text.class,      c -> new TextValidator((Text)c));
    VALIDATORS.put(Textarea.class,  c -> new TextareaValidator((Textarea)c));

    // Structure components; for any of these that is a Container, FormProjectValidator also
    // validates its children with this validator on the context stack.
    VALIDATORS.put(Fieldset.class,  c -> new FieldsetValidator((Fieldset)c));
    VALIDATORS.put(Layout.class,    c -> new LayoutValidator((Layout)c));
    VALIDATORS.put(Panel.class,     c -> new PanelValidator((Panel)c));
    VALIDATORS.put(Dialog.class,    c -> new DialogValidator((Dialog)c));
    
    // Table and composite components; CompositeValidator checks the referenced composite and its
    // parameter expressions.
    VALIDATORS.put(DataTable.class, c -> new DataTableValidator((DataTable)c));
    VALIDATORS.put(Composite.class, c -> new CompositeValidator((Composite)c));
  }
  
  public static ComponentValidator validatorOf(Component component) {
    // Lookup uses the exact runtime class, so a subclass of a registered type finds no entry and
    // falls through to the no-op validator.
    var creator = VALIDATORS.get(component.getClass());
    if (creator != null) {
      return creator.apply(component);
    }
    // An unregistered type is not reported; its component still passes through the generic
    // property checks in FormProjectValidator.
    return new NoOpValidator();
  }
  
  /**
   * Reports nothing; it spares callers null checks and is what gets pushed on the context stack
   * for containers without their own entry.
   */
  private static class NoOpValidator implements ComponentValidator {
    @Override
    public void validate(FormValidationContext context, Path path) {}
  }
  
  /**
   * The method returns nothing; the shown implementations report through context.result() under
   * the given path.
   */
  public interface ComponentValidator {
    void validate(FormValidationContext context, Path path);
  }
}
