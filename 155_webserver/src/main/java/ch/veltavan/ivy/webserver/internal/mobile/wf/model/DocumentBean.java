package ch.veltavan.ivy.webserver.internal.mobile.wf.model;

import java.net.URI;

/**
 * JSON shape of one case document for the mobile client: id, name, path and the URL to read it.
 */
public class DocumentBean
{
  private long id;
  private String name;
  private String path;
  private URI url;

  public long getId()
  {
    return id;
  }

  public void setId(long id)
  {
    this.id = id;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getPath()
  {
    return path;
  }

  public void setPath(String path)
  {
    this.path = path;
  }

  public URI getUrl()
  {
    return url;
  }

  public void setUrl(URI url)
  {
    this.url = url;
  }
}
