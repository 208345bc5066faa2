/*
 * Names the first and the latest known form version.
 */
package ch.veltavan.ivy.dialog.form.io;

import ch.veltavan.ivy.json.history.JsonVersion;

public interface FormVersion {
  JsonVersion FIRST = new JsonVersion("0.0.1");
  JsonVersion LATEST = new JsonVersion("13.2.3");
}
