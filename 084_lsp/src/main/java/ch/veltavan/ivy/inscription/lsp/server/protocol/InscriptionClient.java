package ch.veltavan.ivy.inscription.lsp.server.protocol;

/**
 * Declares no methods, so the server has nothing to send to the client on its own.
 */
public interface InscriptionClient {

  // no client notifications
}
