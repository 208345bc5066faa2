package ch.veltavan.ivy.scripting.lsp.completion;

/**
 * IvyScript type names as written in scripts. BPM_ERROR uses its fully qualified class name.
 */
enum IvyScriptType {

  STRING("String"), TEXT("Text"), NUMBER("Number"), INTEGER("Integer"), BOOLEAN(
      "Boolean"), TIME("Time"), DURATION("Duration"), TIMESTAMP("Timestamp"), BPM_ERROR(
          "ch.veltavan.ivy.bpm.error.BpmError");

  private final String type;

  private IvyScriptType(String type) {
    this.type = type;
  }

  /**
   * @return the formatted type
   */
  public String format() {
    return type;
  }

  /**
   * @param format a String indicating the ivy script type
   * @return the ScriptTypes for the given {@link IvyScriptType#format()}, or null if none matches
   */
  public static IvyScriptType of(String format) {
    // The match is exact and case-sensitive, so "string" or a null format returns null.
    for (IvyScriptType value : values()) {
      if (value.format().equals(format)) {
        return value;
      }
    }
    return null;
  }
}
