/*
 * Plain model holding the list of rest client entries, with value equality over that list and a
 * JSON-style reflective toString.
 */
package ch.veltavan.ivy.rest.client.config.internal.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class RestClients
{

  protected List<RestClient> restClients;

  public List<RestClient> getRestClients()
  {
    // Creates the list lazily, so callers always get a non-null list they can add to, even when
    // none was set or null was passed to setRestClients.
    if (restClients == null)
    {
      restClients = new ArrayList<>();
    }
    return restClients;
  }

  public void setRestClients(List<RestClient> restClients)
  {
    this.restClients = restClients;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (obj.getClass() != getClass())
    {
      return false;
    }
    var other = (RestClients) obj;
    // Compares the raw field rather than calling the getter, so a model whose list is null is not
    // equal to one holding an empty list.
    return Objects.equals(this.restClients, other.restClients);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(this.restClients);
  }

  @Override
  public String toString()
  {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
  }

}
