/*
 * Constants for the server name, host and port; the class cannot be instantiated.
 */
package ch.veltavan.ivy.scripting.lsp;

public class IvyScriptLanguageServerLaunch {

  public static final String NAME = "FormLanguageServer";
  public static final String HOST = "localhost";
  public static final int PORT = 5013;

  private IvyScriptLanguageServerLaunch() {}

}
