/*
 * Adapts the SSL context built from an ISslConfig to the SSLSocketFactory type. The constructor
 * asks IvySslContext for its socket factory once, and each method forwards its arguments unchanged
 * to that factory. Every socket made here therefore uses the configured key and trust material.
 * The cipher suite lists come from the same context.
 */
package ch.veltavan.ivy.ssl.restricted;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * SSL socket factory whose sockets use the key and trust stores of the given {@link ISslConfig}
 * (through {@link IvySslContext}). The context is built once, when the factory is created.
 */
public class IvySslSocketFactory extends SSLSocketFactory
{
  private final SSLSocketFactory factory;

  public IvySslSocketFactory(ISslConfig sslConfig)
  {
    // Built in the constructor, so each new factory builds its own context from the config.
    factory = new IvySslContext(sslConfig).getSocketFactory();
  }

  @Override
  public String[] getDefaultCipherSuites()
  {
    return factory.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites()
  {
    return factory.getSupportedCipherSuites();
  }

  @Override
  public Socket createSocket() throws IOException
  {
    // Returns an unconnected socket; the caller connects it later.
    return factory.createSocket();
  }

  @Override
  public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
  {
    // Layers TLS over a socket that is already connected. autoClose decides whether closing the
    // TLS socket also closes the underlying one.
    return factory.createSocket(socket, host, port, autoClose);
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException
  {
    return factory.createSocket(host, port);
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
  {
    return factory.createSocket(host, port, localHost, localPort);
  }

  @Override
  public Socket createSocket(InetAddress host, int port) throws IOException
  {
    return factory.createSocket(host, port);
  }

  @Override
  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
  {
    return factory.createSocket(address, port, localAddress, localPort);
  }
}
