package ch.veltavan.ivy.process.model.value;

import java.util.Objects;

/**
 * Immutable reference to a document of a process element: a name and the url where the document
 * can be found.
 */
public class Document
{
  private final String name;
  private final String url;

  public Document(String name, String url)
  {
    this.name = name;
    this.url = url;
  }

  public String getName()
  {
    return name;
  }

  public String getUrl()
  {
    return url;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }
    Document other = (Document) obj;
    return Objects.equals(name, other.name) && Objects.equals(url, other.url);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(name, url);
  }

  @Override
  public String toString()
  {
    return "Document [name=" + name + ", url=" + url + "]";
  }
}
