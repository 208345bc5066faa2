/*
 * Converts a REST call's error code to its raw stored string and back; a blank aspect reads back
 * as the REST client error code.
 */
package ch.veltavan.ivy.process.acl.element.activity.value.rest;

import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.process.model.value.IgnoredErrorCode;

import org.apache.commons.lang3.StringUtils;

public class RestErrorCodeConverter {

  public static String toAspect(ErrorCode code) {
    if (code == null) {
      return null;
    }
    return code.getRawCode();
  }

  public static ErrorCode fromAspect(String rawCode) {
    if (StringUtils.isBlank(rawCode)) {
      return ErrorCode.IVY_ERROR_REST_CLIENT;
    }
    // A raw code that starts with ">> Ignore " becomes an IgnoredErrorCode; any other non-blank
    // code becomes a plain ErrorCode.
    if (rawCode.startsWith(">> Ignore ")) {
      return new IgnoredErrorCode(rawCode);
    }
    return new ErrorCode(rawCode);
  }

}
