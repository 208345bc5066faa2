/*
 * Holds a list of RestClient entries that is created lazily. Its value equality and JSON-style
 * toString come from that list.
 */
package ch.veltavan.ivy.rest.client.config.internal.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class RestClients {

    protected List<RestClient> restClients;

    /**
     * Returns the live list, so callers add and remove entries directly. The first call replaces a
     * null field with an empty list.
     */
    public List<RestClient> getRestClients() {
      if (restClients == null) {
        restClients = new ArrayList<>();
      }
      return restClients;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
          return true;
      }
      if (obj == null) {
          return false;
      }
      if (obj.getClass() != getClass()) {
          return false;
      }
      RestClients other = (RestClients) obj;
      // The field is compared directly, not through the getter. An instance whose list was never
      // requested (null) is therefore not equal to one holding an empty list.
      return Objects.equals(restClients, other.restClients);
    }

    @Override
    public int hashCode() {
      return Objects.hash(restClients);
    }

    @Override
    public String toString() {
      return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
    }

}
