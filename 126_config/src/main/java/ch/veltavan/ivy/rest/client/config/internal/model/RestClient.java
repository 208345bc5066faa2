package ch.veltavan.ivy.rest.client.config.internal.model;

import ch.veltavan.ivy.rest.client.config.restricted.openapi.OpenApiConfig;

import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * One stored REST client: its identity, display data, the connection configuration and the
 * OpenAPI settings it was generated from.
 */
public class RestClient {

    protected String uuid;
    protected String name;
    protected String description;
    protected String icon;
    /**
     * Created with the client, so readers can fill it in without a null check.
     */
    protected Configuration configuration = new Configuration();
    /**
     * Created with the client; an empty config is not written.
     */
    protected OpenApiConfig openApi = new OpenApiConfig();

    public String getUuid() {
      return uuid;
    }

    public void setUuid(String uuid) {
      this.uuid = uuid;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getDescription() {
      return description;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public String getIcon() {
      return icon;
    }

    public void setIcon(String icon) {
      this.icon = icon;
    }

    public Configuration getConfiguration() {
      return configuration;
    }

    public OpenApiConfig getOpenApi() {
      return openApi;
    }

    /**
     * A null config is kept as an empty one, so getOpenApi never returns null.
     */
    public void setOpenApi(OpenApiConfig openApi) {
      this.openApi = openApi == null ? new OpenApiConfig() : openApi;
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
      RestClient other = (RestClient) obj;
      return Objects.equals(uuid, other.uuid)
              && Objects.equals(name, other.name)
              && Objects.equals(description, other.description)
              && Objects.equals(icon, other.icon)
              && Objects.equals(configuration, other.configuration)
              && Objects.equals(openApi, other.openApi);
    }

    @Override
    public int hashCode() {
      return Objects.hash(uuid, name, description, icon, configuration, openApi);
    }

    @Override
    public String toString() {
      return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
    }

}
