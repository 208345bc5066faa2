package ch.veltavan.ivy.cm.internal;

import ch.veltavan.ivy.checking.CommonFormats;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CmsMatcher
{
  public static final Pattern FULL_URI_PATTERN;
  public static final Pattern CONTENT_OBJECT_NAME_PATTERN;
  public static final Pattern CONTENT_OBJECT_PATH_PATTERN;
  public static final Pattern LANGUAGE_PATTERN;
  public static final Pattern CMS_ID_PATTERN;
  public static final Pattern PMV_NAME_PATTERN;
  
  /**
   * Matcher kept after a successful matches(); every getter reads groups from it, and group() on a
   * matcher that had not matched would throw IllegalStateException.
   */
  private Matcher fMatcher;

  static
  {
    String n = "(\\w+)";
    String appOpt = n + "?";
    String pmName = "\\$([\\w\\-]+)\\$";
    String pmvNumberOpt = "([0-9]+)?";
    String cmsOpt = "(?:,"+n+")?";
    String coName = CommonFormats.CONTENTOBJECT_NAME.getPattern();
    String coUri = "(/|(?:/"+coName+")+)"; // either the root '/' or one or more '/'-prefixed names
    String guidOpt = "(?:#"+n+")?";
    // Exactly two word characters, with an optional underscore and two more: "@de_CH" captures
    // "de_CH", while "@d" or "@deu" fails.
    String lang = "@(\\w{2}(?:_\\w{2})?)";
    FULL_URI_PATTERN = Pattern.compile("(?:cms://(("+appOpt+pmName+pmvNumberOpt+")"+cmsOpt+"))?(?:"+coUri+guidOpt+")?");
    LANGUAGE_PATTERN = Pattern.compile("(?:cms://(("+appOpt+pmName+pmvNumberOpt+")"+cmsOpt+"))?"+lang);
    CMS_ID_PATTERN = Pattern.compile("("+appOpt+pmName+pmvNumberOpt+")"+cmsOpt);
    PMV_NAME_PATTERN = Pattern.compile(appOpt+pmName+pmvNumberOpt);
    
    CONTENT_OBJECT_PATH_PATTERN = Pattern.compile(coUri);
    CONTENT_OBJECT_NAME_PATTERN = Pattern.compile(coName);
  }

  protected CmsMatcher(Matcher matcher)
  {
    this.fMatcher = matcher;
  }

  /**
   * Parses the full URI.
   * @param fullUri
   * @return null if the uri does contain wrong characters
   */
  public static FullUri parseFullUri(String fullUri)
  {
    Matcher matcher = FULL_URI_PATTERN.matcher(fullUri);
    // Uses matches(), not find(), so any trailing text that the pattern cannot absorb, such as a
    // space, makes the result null.
    return matcher.matches() ? new FullUri(matcher) : null;
  }

  public static Language parseLanguage(String lang)
  {
    Matcher matcher = LANGUAGE_PATTERN.matcher(lang);
    return matcher.matches() ? new Language(matcher) : null;
  }

  /**
   * Parses the cms id.
   * @param cmsId
   * @return null if the cmsId does contain wrong characters
   */
  public static CmsId parseCmsId(String cmsId)
  {
    Matcher matcher = CMS_ID_PATTERN.matcher(cmsId);
    return matcher.matches() ? new CmsId(matcher) : null;
  }

  public static PmvName parsePmvName(String pmvName)
  {
    Matcher matcher = PMV_NAME_PATTERN.matcher(pmvName);
    return matcher.matches() ? new PmvName(matcher) : null;
  }

  /**
   * Checks if the string is a valid path
   * @param uri
   * @return true if the whole string is a content object path
   */
  public static boolean matchesPath(String uri)
  {
    Matcher matcher = CONTENT_OBJECT_PATH_PATTERN.matcher(uri);
    return matcher.matches();
  }

  public static boolean matchesName(String name)
  {
    Matcher matcher = CONTENT_OBJECT_NAME_PATTERN.matcher(name);
    return matcher.matches();
  }
  
  public static class FullUri extends CmsMatcher
  {

    FullUri(Matcher matcher)
    {
      super(matcher);
    }

    /**
     * @return e.g. designer$Demos$1,custom | null
     */
    public String getCmsId()
    {
      return super.fMatcher.group(1);
    }

    public PmvName getPmvName()
    {
      String pmvName = super.fMatcher.group(2);
      // Parses the captured pmv text again with PMV_NAME_PATTERN to split it into application,
      // process model and version; that text was captured by the same subpattern, so it matches
      // again.
      return pmvName == null ? null : parsePmvName(pmvName);
    }
    
    /**
     * @return e.g. custom | null
     */
    public String getCms()
    {
      return super.fMatcher.group(6);
    }
    
    public String getCmsOrDefault()
    {
      String cms = getCms();
      return cms == null ? "cms" : cms;
    }

    /**
     * @return e.g. /path/to/file | null
     */
    public String getUri()
    {
      return super.fMatcher.group(7);
    }

    public String getGuid()
    {
      // Text after '#', or null when no guid was given.
      return super.fMatcher.group(8);
    }

  }

  public static class Language extends CmsMatcher
  {

    Language(Matcher matcher)
    {
      super(matcher);
    }

    /**
     * @return e.g. designer$Demos$1 | null
     */
    public String getCmsId()
    {
      return super.fMatcher.group(1);
    }
    
    public PmvName getPmvName()
    {
      String pmvName = super.fMatcher.group(2);
      return pmvName == null ? null : parsePmvName(pmvName);
    }
    
    /**
     * @return e.g. custom | null
     */
    public String getCms()
    {
      return super.fMatcher.group(6);
    }
    
    public String getCmsOrDefault()
    {
      String cms = getCms();
      return cms == null ? "cms" : cms;
    }

    public String getLanguage()
    {
      // The '@' part is mandatory in this pattern, so on a match group 7 is never null.
      return super.fMatcher.group(7);
    }

  }
  
  public static class CmsId extends CmsMatcher
  {

    CmsId(Matcher matcher)
    {
      super(matcher);
    }
    
    @Override
    public String toString()
    {
      // Group 0 is the whole matched input, so toString returns the text that was parsed.
      return super.fMatcher.group(0);
    }
    
    public PmvName getPmvName()
    {
      // CMS_ID_PATTERN has no group around the whole id, so numbers are one lower than in FullUri:
      // the pmv name is group 1 and the cms name group 5.
      String pmvName = super.fMatcher.group(1);
      return pmvName == null ? null : parsePmvName(pmvName);
    }

    public String getCms()
    {
      return super.fMatcher.group(5);
    }
    
    public String getCmsOrDefault()
    {
      String cms = getCms();
      return cms == null ? "cms" : cms;
    }
  }

  public static class PmvName extends CmsMatcher
  {
    PmvName(Matcher matcher)
    {
      super(matcher);
    }
    
    @Override
    public String toString()
    {
      return super.fMatcher.group(0);
    }
    
    public String getApplication()
    {
      return super.fMatcher.group(1);
    }

    public String getApplicationOrDefault()
    {
      String app = getApplication();
      return app == null ? "designer" : app;
    }

    public String getProcessModel()
    {
      return super.fMatcher.group(2);
    }
    
    public Integer getProcessModelVersionNumber()
    {
      String pmvNum = super.fMatcher.group(3);
      // Only digits reach parseInt, but a run longer than an int can hold throws
      // NumberFormatException.
      return pmvNum == null ? null : Integer.parseInt(pmvNum);
    }
    
    public int getProcessModelVersionNumberOrDefault()
    {
      Integer num = getProcessModelVersionNumber();
      // Yields 0 when no digits follow the closing '$', e.g. for "$Demos$".
      return num == null ? 0 : num;
    }

  }
  
}
