/*
 * Holds the fixed name, host and port of the inscription server; the private constructor keeps the
 * class from being instantiated.
 */
package ch.veltavan.ivy.inscription.lsp.server;

public class InscriptionServerLaunch {
  public static final String NAME = "InscriptionServer";
  public static final String HOST = "localhost";
  public static final int PORT = 5015;

  private InscriptionServerLaunch() {
    // constants only
  }
}
