/*
 * An ArrayList of RestParameter filled with a copy of the given list, plus a shared empty
 * instance.
 */
package ch.veltavan.ivy.rest.client.config.restricted.connector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RestParams extends ArrayList<RestParameter> {

  public static RestParams EMPTY = new RestParams(Collections.emptyList());

  public RestParams(List<RestParameter> value) {
    super(Collections.unmodifiableList(value));
  }
}
