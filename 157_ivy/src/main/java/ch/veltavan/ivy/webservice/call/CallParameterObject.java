package ch.veltavan.ivy.webservice.call;

/**
 * A named parameter or return value of a web service call.
 */
public class CallParameterObject {
  private final String name;
  private final Object value;

  public CallParameterObject(String name, Object value) {
    this.name = name;
    this.value = value;
  }

  /**
   * @return the name of the parameter, e.g. "response" for the return value
   */
  public String getName() {
    return name;
  }

  public Object getValue() {
    return value;
  }

  @Override
  public String toString() {
    return "CallParameterObject [name=" + name + ", value=" + value + "]";
  }
}
