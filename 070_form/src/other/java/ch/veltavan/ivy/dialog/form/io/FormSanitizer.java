package ch.veltavan.ivy.dialog.form.io;

import ch.veltavan.ivy.dialog.form.Form;

import java.util.UUID;

public class FormSanitizer {

  /**
   * Ensure that a Form object has an existing id
   */
  public static void ensureIdentifier(Form form) {
    // Only a missing id is filled in; an existing id is never replaced.
    if (form.getId() == null) {
      form.setId(UUID.randomUUID());
    }
  }

}
