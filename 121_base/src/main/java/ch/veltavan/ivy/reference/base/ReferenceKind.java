/*
 * Lists the kinds of things a reference can point to; each constant carries a lowercase label for
 * display, returned by getKindName.
 */
package ch.veltavan.ivy.reference.base;

public enum ReferenceKind {
  PROJECT("project"),
  PROCESS("process"),
  CALLABLE("callable") ,
  WEB_SERVICE_PROCESS("web service process"),
  DATA_CLASS("data class"),
  ENTITY_CLASS("entity class"),
  HTML_DIALOG_VIEW("html dialog view"),
  USER_DIALOG_LOGIC("user dialog logic"),
  USER_DIALOG_DATA("user dialog data"),
  USER_DIALOG("user dialog"),
  COMPOSITE("composite");

  private final String fKindName;

  ReferenceKind(String kindName) {
    fKindName = kindName;
  }

  public String getKindName() {
    return fKindName;
  }
}
