package ch.veltavan.ivy.dialog.configuration.internal.descriptor;

/**
 * Mutable holder for one input or output parameter of an {@link InterfaceMethod}: its name, its
 * type name and an optional description.
 */
public class MethodParameter {

  private String name;
  private String parameterType;
  private String description;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getParameterType() {
    return parameterType;
  }

  public void setParameterType(String parameterType) {
    this.parameterType = parameterType;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public String toString() {
    return "MethodParameter[name=" + name + ", type=" + parameterType + "]";
  }
}
