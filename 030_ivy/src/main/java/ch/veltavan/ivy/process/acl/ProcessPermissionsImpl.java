/*
 * Reads and writes a process's view permission as the string attribute "viewAllowed" in an element
 * attribute record. When the attribute is absent, the default comes from the process kind.
 */
package ch.veltavan.ivy.process.acl;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.permission.DefaultProcessPermissions;
import ch.veltavan.ivy.process.model.permission.ProcessPermissions;
import ch.veltavan.ivy.process.store.ElementAttrs;

public class ProcessPermissionsImpl {

  private static final String VIEW_ALLOWED = "viewAllowed";

  private final ElementAttrs elementAttrs;
  private final ProcessKind processKind;

  ProcessPermissionsImpl(ElementAttrs elementAttrs, ProcessKind processKind) {
    this.elementAttrs = elementAttrs;
    this.processKind = processKind;
  }

  public ProcessPermissions read() {
    // Parsing gives true only for "true" in any letter case; any other stored text reads as false.
    Boolean allowed = elementAttrs.get(VIEW_ALLOWED).map(Boolean::parseBoolean)
            .orElse(DefaultProcessPermissions.viewAllowed(processKind));
    return new ProcessPermissions(allowed);
  }

  public void write(ProcessPermissions perms) {
    // Stored as "true" or "false", so the value reads back unchanged through read().
    elementAttrs.put(VIEW_ALLOWED, Boolean.toString(perms.isViewAllowed()));
  }

}
