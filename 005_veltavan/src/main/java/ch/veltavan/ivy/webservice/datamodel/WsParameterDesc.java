/*
 * Immutable description of one webservice parameter: its name, qualified type and WebParam
 * direction. The string-based constructors set the direction to IN when the mode is missing or is
 * not the name of a Mode constant.
 */
package ch.veltavan.ivy.webservice.datamodel;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

import javax.jws.WebParam;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Holds information about a webservice parameter.
 */
public class WsParameterDesc {
  private final String name;
  private final QualifiedType type;
  private final WebParam.Mode mode;

  public WsParameterDesc(String name, String type) {
    this(name, new QualifiedType(type), WebParam.Mode.IN);
  }

  public WsParameterDesc(String name, String type, String mode) {
    this(name, new QualifiedType(type), toMode(mode));
  }

  /**
   * valueOf needs the exact constant name, so "INOUT" gives INOUT, while "inout", a blank string
   * or null all give IN.
   */
  private static WebParam.Mode toMode(String mode) {
    if (StringUtils.isBlank(mode)) {
      return WebParam.Mode.IN;
    }
    try {
      return WebParam.Mode.valueOf(mode);
    } catch (IllegalArgumentException ex) { // NOSONAR
      return WebParam.Mode.IN;
    }
  }

  /**
   * Name and type are checked to be non-null but mode is not, so only this constructor can store a
   * null mode.
   */
  public WsParameterDesc(String name, QualifiedType type, WebParam.Mode mode) {
    API.checkParameterNotNull(name, "name");
    API.checkParameterNotNull(type, "type");
    this.name = name;
    this.type = type;
    this.mode = mode;
  }

  public String getName() {
    return this.name;
  }

  public QualifiedType getType() {
    return this.type;
  }

  public WebParam.Mode getMode() {
    return this.mode;
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
  }
}
