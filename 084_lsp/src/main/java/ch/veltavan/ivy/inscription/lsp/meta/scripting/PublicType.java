package ch.veltavan.ivy.inscription.lsp.meta.scripting;

import java.util.List;

/**
 * A type of the public API as sent to the client: its name and its functions. Null functions mean
 * "not loaded yet".
 */
public class PublicType {

  private String packageName;
  private String simpleName;
  private List<Function> functions;

  public String getPackageName() {
    return packageName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public String getSimpleName() {
    return simpleName;
  }

  public void setSimpleName(String simpleName) {
    this.simpleName = simpleName;
  }

  public List<Function> getFunctions() {
    return functions;
  }

  public void setFunctions(List<Function> functions) {
    this.functions = functions;
  }

  /**
   * A method or a field (no params) with the type it returns.
   */
  public static class Function {

    private final String name;
    private final List<Parameter> params;
    private PublicType returnType;

    public Function(String name, List<Parameter> params, PublicType returnType) {
      this.name = name;
      this.params = params;
      this.returnType = returnType;
    }

    public static Function field(String name, PublicType type) {
      return new Function(name, List.of(), type);
    }

    public String getName() {
      return name;
    }

    public List<Parameter> getParams() {
      return params;
    }

    public PublicType getReturnType() {
      return returnType;
    }

    public void setReturnType(PublicType returnType) {
      this.returnType = returnType;
    }
  }

  /**
   * A parameter name with its full type name.
   */
  public static class Parameter {

    private final String name;
    private final String type;

    public Parameter(String name, String type) {
      this.name = name;
      this.type = type;
    }

    public String getName() {
      return name;
    }

    public String getType() {
      return type;
    }
  }
}
