package ch.veltavan.ivy.ssl.restricted;

import ch.veltavan.ivy.ssl.restricted.tester.CollectingTrustManager;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Iterates given trust managers and trusts any server when at least one trust manager trusts it.
 */
public class IvyTrustManager implements X509TrustManager, CollectingTrustManager
{
  private final X509TrustManager mainTrustManager;
  private final List<X509TrustManager> otherTrustManagers = new ArrayList<>();
  private X509Certificate[] lastChain = new X509Certificate[0];

  public void addAll(List<X509TrustManager> trustManager)
  {
    otherTrustManagers.addAll(trustManager);
  }

  public IvyTrustManager(List<? extends TrustManager> trustManagers)
  {
    if (trustManagers.isEmpty())
    {
      throw new IllegalArgumentException("Parameter trustManagers must have at least one entry");
    }

    for (TrustManager trustManager : trustManagers)
    {
      if (!(trustManager instanceof X509TrustManager x509TrustManager))
      {
        throw new IllegalArgumentException("Trust manager "+trustManager+ " must implement " + X509TrustManager.class.getName()+ " interface");
      }
      otherTrustManagers.add(x509TrustManager);
    }

    mainTrustManager = otherTrustManagers.remove(0);
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
  {
    for (X509TrustManager trustManager : otherTrustManagers)
    {
      try
      {
        trustManager.checkClientTrusted(chain, authType);
        return;
      }
      catch (Throwable e)
      {
        // do nothing, continue with next loop element
      }
    }

    // run last trust manager. Otherwise, its exception is never thrown if one other trust manager trusts the server.
    mainTrustManager.checkClientTrusted(chain, authType);
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
  {
    for (X509TrustManager trustManager : otherTrustManagers)
    {
      try
      {
        trustManager.checkServerTrusted(chain, authType);
        return;
      }
      catch (Throwable e)
      {
        // do nothing, continue with next loop element
      }
    }

    // run last trust manager. Otherwise, its exception is never thrown if one other trust manager trusts the server.
    lastChain = chain;
    mainTrustManager.checkServerTrusted(chain, authType);
  }

  @Override
  public X509Certificate[] getAcceptedIssuers()
  {
    var certificates = new ArrayList<X509Certificate>();
    for (X509TrustManager trustManager : otherTrustManagers)
    {
      try
      {
        certificates.addAll(List.of(trustManager.getAcceptedIssuers()));
      }
      catch (Throwable e)
      {
        // do nothing, continue with next loop element
      }
    }

    try
    {
      certificates.addAll(List.of(mainTrustManager.getAcceptedIssuers()));
    }
    catch (Throwable e)
    {
      // do nothing
    }

    return certificates.toArray(X509Certificate[]::new);
  }

  @Override
  public X509Certificate[] getLastChain()
  {
    return lastChain;
  }
}
