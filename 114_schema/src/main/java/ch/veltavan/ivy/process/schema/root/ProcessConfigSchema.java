/*
 * Holds a process's configuration for JSON mapping: a required data class name, permissions, a
 * webservice auth value and a type name, written in that declared order. equals and hashCode
 * compare all four fields, so two configs with the same values count as equal and hash alike.
 */
package ch.veltavan.ivy.process.schema.root;

import ch.veltavan.ivy.process.model.WebserviceProcess;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

@JsonPropertyOrder({
  "data",
  "permissions",
  "wsAuth",
  "wsTypeName",})
public class ProcessConfigSchema {
  @JsonProperty(required = true)
  @JsonPropertyDescription(value = "Fully qualified Java-style data class name")
  public String data;
  public PermissionsSchema permissions;
  public WebserviceProcess.WsAuth wsAuth;
  public String wsTypeName;

  @Override
  public int hashCode() {
    return Objects.hash(data, permissions, wsAuth, wsTypeName);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Comparing getClass means a subclass instance never equals a plain config.
    if (getClass() != obj.getClass()) {
      return false;
    }
    ProcessConfigSchema other = (ProcessConfigSchema) obj;
    if (Objects.equals(this.data, other.data)
            && Objects.equals(this.permissions, other.permissions)
            && Objects.equals(this.wsAuth, other.wsAuth)
            && Objects.equals(this.wsTypeName, other.wsTypeName)) {
      return true;
    }
    return false;
  }
}
