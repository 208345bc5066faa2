/*
 * Maps a class name to one of three sealed results: resolve it as given, resolve it under another
 * name, or treat it as missing; resolveEverything builds a strategy that resolves every name as
 * given.
 */
package ch.veltavan.ivy.scripting.language.refactor;

public interface MissingTypeStrategy
{
  record ResolveTo(String newType) implements Result{}
  record Resolve() implements Result{}
  record Missing() implements Result{}

  sealed interface Result permits Missing, Resolve, ResolveTo
  {
    static Result resolveTo(String newType)
    {
      return new ResolveTo(newType);
    }

    static Result missing()
    {
      return new Missing();
    }

    static Result resolve()
    {
      return new Resolve();
    }
  }
  
  Result handleMissingType(String className);

  static MissingTypeStrategy resolveEverything()
  {
    return s -> Result.resolve();
  }
}
