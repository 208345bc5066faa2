package ch.veltavan.ivy.microsoft.graph.client;

/**
 * Base URLs. The token endpoint is built below LOGIN_URL as {tenant}/oauth2/v2.0/token. The system properties
 * microsoft.login.url and microsoft.graph.url point them elsewhere (e.g. at a stand-in on this machine).
 */
public interface GraphClientConstants {
  String LOGIN_URL = System.getProperty("microsoft.login.url", "https://login.microsoftonline.com");
  String GRAPH_URL = System.getProperty("microsoft.graph.url", "https://graph.microsoft.com/v1.0");
}
