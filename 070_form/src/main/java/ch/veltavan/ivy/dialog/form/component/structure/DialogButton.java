/*
 * Marks types usable as dialog buttons; its registry names Button as the only implementation with
 * ComponentImpl as base, and it shares the "component" JSON filter with Form.Component.
 */
package ch.veltavan.ivy.dialog.form.component.structure;

import ch.veltavan.ivy.dialog.form.component.ComponentImpl;
import ch.veltavan.ivy.dialog.form.component.action.Button;

import com.fasterxml.jackson.annotation.JsonFilter;

import io.github.axonivy.json.schema.annotations.Implementations;

import java.util.Set;

@Implementations(DialogButton.DialogButtonComponentRegistry.class)
@JsonFilter("component")
public interface DialogButton {

  static class DialogButtonComponentRegistry implements Implementations.TypeReqistry {

    @Override
    public Set<Class<?>> types() {
      return Set.of(Button.class);
    }

    @Override
    public Class<?> base() {
      return ComponentImpl.class;
    }
    
  }
}
