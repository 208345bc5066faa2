// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.container.servlet.client;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One round trip to the server over http: the client requests are posted, the requests for the client are read
 * from the answer. The session id of the server is kept for the next round trip.
 */
public class ConnectorCommand
{
  private static final String SESSION_ID_HEADER = "ulc-session-id";
  private static final String USER_PARAMETERS_HEADER = "ulc-user-parameters";

  private final URL url;
  private final List<Object[]> requests;
  private String sessionId;
  private java.util.Map<String, String> userParameters = java.util.Map.of();

  public ConnectorCommand(URL url, String sessionId, List<Object[]> requests)
  {
    this.url = url;
    this.sessionId = sessionId;
    this.requests = new ArrayList<>(requests);
  }

  /** parameters for the session that this round trip opens, sent url-encoded in a header */
  public void setUserParameters(java.util.Map<String, String> parameters)
  {
    this.userParameters = parameters;
  }

  public URL getUrl()
  {
    return url;
  }

  public String getSessionId()
  {
    return sessionId;
  }

  @SuppressWarnings("unchecked")
  public List<Object[]> execute() throws IOException
  {
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod("POST");
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "application/octet-stream");
    if (sessionId != null)
    {
      connection.setRequestProperty(SESSION_ID_HEADER, sessionId);
    }
    if (!userParameters.isEmpty())
    {
      StringBuilder query = new StringBuilder();
      userParameters.forEach((name, value) -> query.append(query.length() == 0 ? "" : "&")
              .append(java.net.URLEncoder.encode(name, java.nio.charset.StandardCharsets.UTF_8)).append('=')
              .append(java.net.URLEncoder.encode(value, java.nio.charset.StandardCharsets.UTF_8)));
      connection.setRequestProperty(USER_PARAMETERS_HEADER, query.toString());
    }
    try (ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream()))
    {
      out.writeObject(new ArrayList<>(requests));
    }
    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
    {
      throw new IOException("Server answered " + connection.getResponseCode() + " " + connection.getResponseMessage());
    }
    sessionId = connection.getHeaderField(SESSION_ID_HEADER);
    try (ObjectInputStream in = new ObjectInputStream(connection.getInputStream()))
    {
      return (List<Object[]>) in.readObject();
    }
    catch (ClassNotFoundException ex)
    {
      throw new IOException("Unknown class in server answer", ex);
    }
  }
}
