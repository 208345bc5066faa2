/*
 * Writes a user dialog start as "<rawId>:<signature>", with the signature text produced by
 * CallSignatureRefAdapter. Reading splits that text back into a dialog id and a call signature.
 * The EMPTY start and the empty string map to each other.
 */
package ch.veltavan.ivy.process.schema.adapter.dialog;

import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogId;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;

import java.util.Objects;

public class DialogAdapter implements SchemaValueAdapter<UserDialogStart, String> {

  private static final String SEPARATOR = ":";

  @Override
  public String toSchema(UserDialogStart value) {
    if (Objects.equals(UserDialogStart.EMPTY, value)) {
      return "";
    }
    return new StringBuilder(value.getId().getRawId())
            .append(SEPARATOR).append(new CallSignatureRefAdapter().toSchema(value.getStartMethod()))
            .toString();
  }

  @Override
  public UserDialogStart toValue(String ref) {
    // Any text without a colon, including "", reads back as EMPTY, which mirrors what toSchema
    // writes for it.
    if (!ref.contains(SEPARATOR)) {
      return UserDialogStart.EMPTY;
    }

    var parts = ref.split(SEPARATOR);
    // For "a1:start(A)", parts[0] "a1" is the dialog id and parts[1] "start(A)" is the signature.
    return new UserDialogStart(UserDialogId.create(parts[0]), new CallSignatureRefAdapter().toValue(parts[1]));
  }

}
