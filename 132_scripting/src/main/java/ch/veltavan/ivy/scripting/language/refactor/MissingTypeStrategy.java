/*
 * Maps a type name to one of three outcomes: resolve it as written, resolve it under a new name,
 * or treat it as missing.
 */
package ch.veltavan.ivy.scripting.language.refactor;

/**
 * Decides how to handle missing or not-found types during parsing and refactoring
 */
public interface MissingTypeStrategy {

  static MissingTypeStrategy resolveEverything() {
    // Resolves every name as written, so nothing is faked or renamed.
    return type -> Result.resolve();
  }

  Result handleMissingType(String type);

  public static sealed interface Result permits Missing, Resolve, ResolveTo {

    static Result resolveTo(String newType) {
      return new ResolveTo(newType);
    }

    static Result missing() {
      return new Missing();
    }

    static Result resolve() {
      return new Resolve();
    }
  }

  public static record ResolveTo(String newType) implements Result {}
  public static record Resolve() implements Result {}
  public static record Missing() implements Result {}

}
