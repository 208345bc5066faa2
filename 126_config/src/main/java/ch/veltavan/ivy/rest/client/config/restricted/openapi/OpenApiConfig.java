package ch.veltavan.ivy.rest.client.config.restricted.openapi;

import java.net.URI;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Settings that an OpenAPI client was generated with: the specification it was read from, the
 * Java namespace of the generated classes and whether references were resolved fully.
 */
public class OpenApiConfig
{
  private URI spec;
  private String namespace;
  private boolean resolveFully;

  public URI getSpec()
  {
    return spec;
  }

  public void setSpec(URI spec)
  {
    this.spec = spec;
  }

  public String getNamespace()
  {
    return namespace;
  }

  public void setNamespace(String namespace)
  {
    this.namespace = namespace;
  }

  public boolean doResolveFully()
  {
    return resolveFully;
  }

  public void setResolveFully(boolean resolveFully)
  {
    this.resolveFully = resolveFully;
  }

  /**
   * True when nothing is set: no spec, a blank namespace and no full resolving.
   */
  public boolean isEmpty()
  {
    return spec == null && StringUtils.isBlank(namespace) && !resolveFully;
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
    OpenApiConfig other = (OpenApiConfig) obj;
    return Objects.equals(spec, other.spec)
            && Objects.equals(namespace, other.namespace)
            && resolveFully == other.resolveFully;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(spec, namespace, resolveFully);
  }

  @Override
  public String toString()
  {
    return "OpenApiConfig [spec=" + spec + ", namespace=" + namespace + ", resolveFully=" + resolveFully + "]";
  }
}
