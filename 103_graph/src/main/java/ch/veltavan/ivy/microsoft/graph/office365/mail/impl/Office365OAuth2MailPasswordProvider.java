/*
 * Supplies a mail password that is an OAuth2 access token rather than a stored secret. It reads
 * the tenant ID, client ID and client secret from the provider config, builds a Graph client for
 * Outlook's default scope, and returns that client's token. The session properties set the SMTP
 * auth mechanism to XOAUTH2.
 */
package ch.veltavan.ivy.microsoft.graph.office365.mail.impl;

import ch.veltavan.ivy.mail.auth.impl.MailPasswordProvider;
import ch.veltavan.ivy.microsoft.graph.client.GraphClient;
import ch.veltavan.ivy.microsoft.graph.client.impl.GraphClientImpl;

import java.util.Map;

public class Office365OAuth2MailPasswordProvider implements MailPasswordProvider {

  @Override
  public String id() {
    return "office365-oauth2";
  }

  @Override
  public String password(Context ctx) {
    var cfg = ctx.config();
    var tenantId = value(cfg, "TenantId");
    var clientId = value(cfg, "ClientId");
    var clientSecret = value(cfg, "ClientSecret");

    GraphClientImpl client = GraphClient.create(tenantId, clientId)
        .scope("https://outlook.office365.com/.default").forApplication(clientSecret);

    return client.token();
  }

  @Override
  public Map<String, String> sessionProperties() {
    return Map.of("mail.smtp.auth.mechanisms", "XOAUTH2");
  }

  /** Looks up a config value, ignoring the case of the key. */
  private String value(Map<String, String> cfg, String key) {
    // Keys are compared ignoring case, so "tenantid" matches "TenantId". The first match in the
    // map's iteration order wins, and a missing key yields null.
    for (Map.Entry<String, String> entry : cfg.entrySet()) {
      if (entry.getKey().equalsIgnoreCase(key)) {
        return entry.getValue();
      }
    }
    return null;
  }
}
