package ch.veltavan.ivy.project.conversion.file;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class OtherFileRefactorings
{
  private final Map<String, List<OtherFileRefactoring>> refactorings;

  /**
   * search is applied with replaceAll, so replace may use $ group references.
   */
  public static record OtherFileRefactoring(String name, Pattern search, String replace) {};

  public OtherFileRefactorings(Map<String, List<OtherFileRefactoring>> refactorings)
  {
    this.refactorings = refactorings;
  }

  public Collection<String> getFileExtensions()
  {
    // A live view of the map's keys, in unspecified order.
    return refactorings.keySet();
  }

  public List<OtherFileRefactoring> getRefactoringsFor(String fileExtension)
  {
    // Returns null for an extension without refactorings.
    return refactorings.get(fileExtension);
  }

  public static Builder builder()
  {
    return new Builder();
  }

  public static final class Builder
  {
    private final Map<String, List<OtherFileRefactoring>> refactorings = new HashMap<>();

    public Builder searchAndReplaceIn(String fileExtension, List<OtherFileRefactoring> refacts)
    {
      // A repeated extension replaces the earlier list instead of adding to it.
      refactorings.put(fileExtension, refacts);
      return this;
    }

    public OtherFileRefactorings toOtherFileRefactorings()
    {
      // The builder's map is passed on uncopied, so later builder calls change the built instance.
      return new OtherFileRefactorings(refactorings);
    }
  }

}
