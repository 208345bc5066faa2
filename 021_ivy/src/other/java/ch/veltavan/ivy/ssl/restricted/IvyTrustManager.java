/*
 * Makes one X509 trust manager out of a list of them, trusting a chain as soon as any member
 * accepts it. The constructor takes the first list entry as the main manager and keeps the rest,
 * in list order, as the others. Each check asks the others first, silently skipping any that
 * throws, and only then asks the main one, whose exception reaches the caller. Accepted issuers
 * are the union of all members' issuers.
 */
package ch.veltavan.ivy.ssl.restricted;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Combines several trust managers: a certificate chain is trusted if any of them trusts it.
 */
public class IvyTrustManager implements X509TrustManager
{
  /**
   * Asked last in every check, so its rejection is the one the caller sees.
   */
  private X509TrustManager mainTrustManager;
  private List<X509TrustManager> otherTrustManagers = new ArrayList<>();

  public IvyTrustManager(List<TrustManager> trustManagers)
  {
    // Fewer than two entries are rejected, so after the first is split off at least one other
    // manager remains.
    if (trustManagers.size() < 2)
    {
      throw new IllegalArgumentException("Parameter trustManagers must have at least two entries");
    }

    for (var trustManager : trustManagers)
    {
      if (!(trustManager instanceof X509TrustManager))
      {
        throw new IllegalArgumentException(
                "Trust manager " + trustManager + " must implement " + X509TrustManager.class.getName() + " interface");
      }
      otherTrustManagers.add((X509TrustManager) trustManager);
    }

    // Removing index 0 splits off the main manager, and the others keep their input order.
    mainTrustManager = otherTrustManagers.remove(0);
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
  {
    for (var trustManager : otherTrustManagers)
    {
      try
      {
        trustManager.checkClientTrusted(chain, authType);
        return;
      }
      catch (CertificateException e)
      {
        // try next trust manager
      }
      catch (Throwable e)
      {
        // try next trust manager
      }
    }

    // Reached only when every other manager threw; an exception from the main manager propagates
    // unchanged.
    mainTrustManager.checkClientTrusted(chain, authType);
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
  {
    for (var trustManager : otherTrustManagers)
    {
      try
      {
        trustManager.checkServerTrusted(chain, authType);
        return;
      }
      catch (CertificateException e)
      {
        // try next trust manager
      }
      catch (Throwable e)
      {
        // try next trust manager
      }
    }

    mainTrustManager.checkServerTrusted(chain, authType);
  }

  @Override
  public X509Certificate[] getAcceptedIssuers()
  {
    List<X509Certificate> certificates = new ArrayList<>();
    for (var trustManager : otherTrustManagers)
    {
      try
      {
        certificates.addAll(Arrays.asList(trustManager.getAcceptedIssuers()));
      }
      catch (Throwable e)
      {
      }
    }

    try
    {
      certificates.addAll(Arrays.asList(mainTrustManager.getAcceptedIssuers()));
    }
    catch (Throwable e)
    {
    }

    return certificates.toArray(new X509Certificate[certificates.size()]);
  }

}
