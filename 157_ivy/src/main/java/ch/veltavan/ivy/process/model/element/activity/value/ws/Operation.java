package ch.veltavan.ivy.process.model.element.activity.value.ws;

import ch.veltavan.ivy.process.model.element.value.Mappings;

import java.util.Objects;

/**
 * The operation a web service call activity calls: its name, the port it is called on and the
 * mappings that fill its parameters. Immutable: the setters return a changed copy.
 */
public final class Operation {

  private final String name;
  private final String port;
  private final Mappings parameters;

  public Operation(String name, String port, Mappings parameters) {
    this.name = name;
    this.port = port;
    this.parameters = parameters == null ? Mappings.EMPTY : parameters;
  }

  public String getName() {
    return name;
  }

  public String getPort() {
    return port;
  }

  /**
   * @return the mappings of the parameters (left side: parameter, right side: expression)
   */
  public Mappings getParameters() {
    return parameters;
  }

  public Operation setName(String newName) {
    return new Operation(newName, port, parameters);
  }

  public Operation setPort(String newPort) {
    return new Operation(name, newPort, parameters);
  }

  public Operation setParameters(Mappings newParameters) {
    return new Operation(name, port, newParameters);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || obj.getClass() != Operation.class) {
      return false;
    }
    Operation other = (Operation) obj;
    return Objects.equals(name, other.name) && Objects.equals(port, other.port)
            && Objects.equals(parameters, other.parameters);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, port, parameters);
  }

  @Override
  public String toString() {
    return "Operation [name=" + name + ", port=" + port + ", parameters=" + parameters + "]";
  }
}
