package ch.veltavan.ivy.dialog.form.io;

import ch.veltavan.ivy.json.history.JsonVersion;

public interface FormVersion {

  /**
   * Oldest form json version.
   */
  JsonVersion FIRST = new JsonVersion("0.0.1");
  // migrate_last_version: replace below value when implementing new json version
  JsonVersion LATEST = new JsonVersion("14.0.0");

}
