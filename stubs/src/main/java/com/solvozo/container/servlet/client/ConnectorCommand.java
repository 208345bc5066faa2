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

  private final URL url;
  private final List<Object[]> requests;
  private String sessionId;

  public ConnectorCommand(URL url, String sessionId, List<Object[]> requests)
  {
    this.url = url;
    this.sessionId = sessionId;
    this.requests = new ArrayList<>(requests);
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
