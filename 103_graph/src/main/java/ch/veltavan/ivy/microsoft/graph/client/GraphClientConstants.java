package ch.veltavan.ivy.microsoft.graph.client;

/**
 * Base URLs. The token endpoint is built below LOGIN_URL as {tenant}/oauth2/v2.0/token.
 */
public interface GraphClientConstants {
  String LOGIN_URL = "https://login.microsoftonline.com";
  String GRAPH_URL = "https://graph.microsoft.com/v1.0";
}
