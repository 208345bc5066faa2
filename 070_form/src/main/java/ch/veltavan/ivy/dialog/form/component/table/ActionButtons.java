/*
 * Types the list of action buttons a table holds. Its elements are ActionButtonComponent, and the
 * ActionComponents registry names Button as their only implementation, over the ComponentImpl
 * base.
 */
package ch.veltavan.ivy.dialog.form.component.table;

import ch.veltavan.ivy.dialog.form.component.ComponentImpl;
import ch.veltavan.ivy.dialog.form.component.action.Button;

import com.fasterxml.jackson.annotation.JsonFilter;

import io.github.axonivy.json.schema.annotations.Implementations;

import java.util.List;
import java.util.Set;

public interface ActionButtons extends List<ActionButtons.ActionButtonComponent> {

  static class ActionComponents implements Implementations.TypeReqistry {
    @Override
    public Set<Class<?>> types() {
      return Set.of(Button.class);
    }

    @Override
    public Class<?> base() {
      return ComponentImpl.class;
    }
  }

  /**
   * The "component" filter id lets the mapper's ComponentIdFilter leave cid out of each button's
   * config.
   */
  @Implementations(ActionComponents.class)
  @JsonFilter("component")
  public interface ActionButtonComponent {}
}
