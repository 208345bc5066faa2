/*
 * Maps one page of a Graph collection response: value holds the raw entries and nextLink the URL
 * of the following page, left null when the JSON has none.
 */
package ch.veltavan.ivy.security.identity.microsoft.entra.id;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.stream.Stream;

public class UsersResponse {

  @JsonProperty("@odata.nextLink")
  public String nextLink;
  public List<JsonNode> value;

  public Stream<UserResponse> users() {
    // Fails if the JSON had no value field, since it then stays null.
    return value.stream().map(UserResponse::new);
  }
}
