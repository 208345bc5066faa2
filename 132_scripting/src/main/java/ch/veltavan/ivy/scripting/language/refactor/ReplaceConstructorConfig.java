package ch.veltavan.ivy.scripting.language.refactor;

/**
 * Configurator for a constructor replacement
 * that replaces an old constructor call with another instruction. 
 * If the constructor call is part of a larger instruction (like a method call) all
 * other instructions are preserved.
 * <p>
 *   The replacement can include following Placeholder string in any place:
 *   <ul>
 *     <li>{@code $type}: the name of the type as it is written in the constructor call</li>
 *     <li>{@code $arg<NR>}: the source code of the constructor param where {@code <NR>} is present by the index, starting from 0</li>
 *   </ul>
 * </p>
 * Example: <br>
 * If you want to replace the instruction {@code new java.util.ArrayList<String>(items)} by {@code Util.copyList(items)}, you have to configure you renaming as follows: <br>
 * <pre>{@code .replace(ReplaceConstructorConfig.constructor("java.util.ArrayList", "java.util.Collection").with("Util.copyList($arg0)"))}</pre>
 */
public final class ReplaceConstructorConfig {

  private final String type;
  /**
   * Order matters: entry i is matched against constructor argument i and belongs to placeholder
   * $arg i.
   */
  private final String[] argTypes;
  /**
   * Template text that may contain $type and $argN.
   */
  private final String replacement;

  private ReplaceConstructorConfig(String type, String[] argTypes, String replacement) {
    this.type = type;
    this.argTypes = argTypes;
    this.replacement = replacement;
  }

  public String type() {
    return type;
  }

  /**
   * @return a list of fully qualified class names
   */
  String[] argTypes() {
    return argTypes;
  }

  String replacement() {
    return replacement;
  }

  /**
   * @param type the fully qualified type of the constructor to replace. 
   * @param argTypes the fully qualified argument types of the constructor
   * @return builder to create a {@link ReplaceConstructorConfig}
   */
  public static Builder constructor(String type, String... argTypes) {
    // With no argTypes given, only calls without arguments match, because the argument counts must
    // be equal.
    return new Builder(type, argTypes);
  }

  public static final class Builder {

    private final String type;
    private final String[] argTypes;

    private Builder(String type, String[] argTypes) {
      this.type = type;
      this.argTypes = argTypes;
    }

    /**
     * Each call builds a separate config that shares this builder's type and argTypes.
     */
    public ReplaceConstructorConfig with(String replacement) {
      return new ReplaceConstructorConfig(type, argTypes, replacement);
    }

  }

}
