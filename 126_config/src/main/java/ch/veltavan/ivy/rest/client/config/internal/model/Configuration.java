package ch.veltavan.ivy.rest.client.config.internal.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Connection settings of a REST client: the base URI, its properties and the feature classes
 * registered on the client.
 */
public class Configuration {

    protected String uri;
    protected List<Property> properties;
    protected List<Feature> features;

    public String getUri() {
      return uri;
    }

    public void setUri(String uri) {
      this.uri = uri;
    }

    /**
     * Created on first access and returned live. The result is never null.
     */
    public List<Property> getProperties() {
      if (properties == null) {
        properties = new ArrayList<>();
      }
      return properties;
    }

    /**
     * Created on first access and returned live. The result is never null.
     */
    public List<Feature> getFeatures() {
      if (features == null) {
        features = new ArrayList<>();
      }
      return features;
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
      Configuration other = (Configuration) obj;
      return Objects.equals(uri, other.uri)
              && Objects.equals(properties, other.properties)
              && Objects.equals(features, other.features);
    }

    @Override
    public int hashCode() {
      return Objects.hash(uri, properties, features);
    }

    @Override
    public String toString() {
      return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
    }

}
