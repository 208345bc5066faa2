/*
 * Maps one page of a Graph user listing: the "value" entries plus the "@odata.nextLink" URL of the
 * next page, with other fields ignored.
 */
package ch.veltavan.ivy.security.identity.azure;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.stream.Stream;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UsersResponse {

  @JsonProperty(value = "@odata.nextLink")
  public String nextLink;
  public List<JsonNode> value;

  /**
   * Wraps each raw entry in a UserResponse, keeping the page order.
   */
  public Stream<UserResponse> users() {
    return this.value.stream().map(UserResponse::new);
  }
}
