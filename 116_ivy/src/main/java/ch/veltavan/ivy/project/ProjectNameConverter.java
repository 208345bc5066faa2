package ch.veltavan.ivy.project;

import ch.veltavan.ivy.checking.CommonFormats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;

public class ProjectNameConverter
{

  /**
   * Null stays null. "MyProject" becomes "my.project".
   */
  public static String toPackageName(String name)
  {
    if (name == null)
    {
      return null;
    }

    List<String> nameParts = getParts(name);
    return StringUtils.join(nameParts, ClassUtils.PACKAGE_SEPARATOR);
  }

  /**
   * Uses the same parts as toPackageName, joined with dashes, so "MyProject" becomes "my-project".
   */
  public static String toArtifactName(String name)
  {
    if (name == null)
    {
      return null;
    }

    List<String> nameParts = getParts(name);
    return StringUtils.join(nameParts, "-");
  }

  private static List<String> getParts(String name)
  {
    if (name == null)
    {
      return Collections.emptyList();
    }

    // Camel-case splitting yields "_", "-" and "." as tokens of their own, and these are dropped
    // after lowercasing.
    var nameParts = Arrays
            .asList(StringUtils.splitByCharacterTypeCamelCase(name));
    nameParts = toLowerCase(nameParts);
    nameParts = removeSeparators(nameParts, Arrays.asList("_", "-", "."));
    return joinJavaKeywords(nameParts);
  }

  /**
   * Convert a list of words to a list of lowercase words.
   *
   * @param nameParts words that should be lowercased
   * @return a list of lowercase words
   */
  private static List<String> toLowerCase(List<String> nameParts)
  {
    List<String> lowerCaseParts = new ArrayList<>();
    for (String namePart : nameParts)
    {
      lowerCaseParts.add(namePart.toLowerCase());
    }
    return lowerCaseParts;
  }

  /**
   * Remove separator elements.
   *
   * @param nameParts
   * @param separator Separator element should be removed
   * @return the words without separator elements
   */
  private static List<String> removeSeparators(List<String> nameParts, List<String> separator)
  {
    return nameParts.stream().filter(p -> !separator.contains(p)).collect(Collectors.toList());
  }

  /**
   * Join java keywords
   *
   * @param nameParts Nameparts that may contains java keywords (float, class...)
   * @return the joined words without java keywords
   */
  private static List<String> joinJavaKeywords(List<String> nameParts)
  {
    // A part rejected by JAVA_IDENTIFIER_NO_KEYWORD, such as a keyword, is glued onto the previous
    // part, so "MyClass" gives "myclass". A rejected first part stays alone but pulls the next
    // part onto it, so "ClassName" gives "classname". After a merge the flag resets, so the
    // following part is merged only if it is rejected itself.
    var joined = new ArrayList<String>();
    boolean previousWasJavaKeyword = false;
    for (int i = 0; i < nameParts.size(); i++)
    {
      String part = nameParts.get(i);
      boolean isJavaKeyword = previousWasJavaKeyword || !CommonFormats.JAVA_IDENTIFIER_NO_KEYWORD.test(part);
      boolean isNotFirstElement = i > 0;
      if (isJavaKeyword && isNotFirstElement)
      {
        int previous = joined.size() - 1;
        joined.set(previous, joined.get(previous) + part);
        isJavaKeyword = false;
      }
      else
      {
        joined.add(part);
      }
      previousWasJavaKeyword = isJavaKeyword;
    }
    return joined;
  }
}
