/*
 * Carries a dialog's return code and selected object, with getter-style aliases.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers;

public record BrowserResult(int code, Object object) {

  public int getReturnCode() {
    return code;
  }

  public Object getReturnObject() {
    return object;
  }
}
