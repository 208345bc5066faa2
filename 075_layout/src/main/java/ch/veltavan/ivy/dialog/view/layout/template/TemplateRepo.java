/*
 * Finds templates by exact name or by name prefix; Context names the dialog and field context ids.
 */
package ch.veltavan.ivy.dialog.view.layout.template;

import java.util.List;
import java.util.Optional;

public interface TemplateRepo<T extends JsfTemplate> {

  Optional<T> findTag(String name);

  List<T> findViewPrefixed(String prefix);

  interface Context {

    String DIALOG = "html_new";
    String FIELD = "html_tag";
  }
}
