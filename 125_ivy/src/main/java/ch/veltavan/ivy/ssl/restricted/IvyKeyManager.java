/*
 * Wraps another X509 key manager and fixes which alias is chosen. Each choose method, for client
 * or server and for socket or engine connections, returns the configured alias whatever the key
 * types, issuers or connection. Listing aliases, certificate chains and private keys is passed to
 * the wrapped manager. The TLS stack therefore reads the chain and key of that one alias from the
 * wrapped store. Extending the extended key manager type lets SSLEngine-based connections pick the
 * same alias.
 */
package ch.veltavan.ivy.ssl.restricted;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509KeyManager;

/**
 * Key manager that always offers the key with the configured alias, so that one client key of a
 * store holding several is used. Keys and certificates come from the wrapped key manager.
 */
class IvyKeyManager extends X509ExtendedKeyManager
{
  private final X509KeyManager keyManager;
  private final String alias;

  IvyKeyManager(X509KeyManager keyManager, String alias)
  {
    this.keyManager = keyManager;
    this.alias = alias;
  }

  @Override
  public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket)
  {
    // The requested key types and issuers are not checked, so the alias is offered even when its
    // key does not match what the peer asked for.
    return alias;
  }

  @Override
  public String chooseEngineClientAlias(String[] keyType, Principal[] issuers, SSLEngine engine)
  {
    return alias;
  }

  @Override
  public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
  {
    return alias;
  }

  @Override
  public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine)
  {
    return alias;
  }

  @Override
  public String[] getClientAliases(String keyType, Principal[] issuers)
  {
    return keyManager.getClientAliases(keyType, issuers);
  }

  @Override
  public String[] getServerAliases(String keyType, Principal[] issuers)
  {
    return keyManager.getServerAliases(keyType, issuers);
  }

  @Override
  public X509Certificate[] getCertificateChain(String keyAlias)
  {
    // Called by the TLS stack with the alias chosen above, so it reads the pinned entry from the
    // wrapped manager.
    return keyManager.getCertificateChain(keyAlias);
  }

  @Override
  public PrivateKey getPrivateKey(String keyAlias)
  {
    return keyManager.getPrivateKey(keyAlias);
  }
}
