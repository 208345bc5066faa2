/*
 * Parses library names of the form LibraryBuilder writes, in four stages that each take the
 * remainder left by the previous stage. The first failing stage yields an error result that later
 * stages pass on unchanged, and the outcome is fixed in isValid at construction. Fields are set as
 * stages succeed, so the getters are meaningful only when isValid is true.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource.library.parser;

import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.LibraryType;
import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.library.LibraryBuilder;

import java.util.EnumSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class IvyResourceLibraryNameParser extends ResourceLibraryParser
{
  /**
   * Types whose names may omit the process model version id, as in "xpertivy-branding".
   */
  private static final EnumSet<LibraryType> TYPES_WITHOUT_PMV = EnumSet.of(LibraryType.BRANDING);

  private long pmvId;
  private LibraryType libraryType;
  private String htmlDialogId;
  private final boolean isValid;

  public IvyResourceLibraryNameParser(String libraryName)
  {
    isValid = parse(libraryName);
  }
  
  private boolean parse(String libraryName)
  {
    Result result = parseIvy(libraryName);
    result = parsePmvId(result);
    result = parseLibraryType(result);
    result = parseHtmlDialogId(result);
    return result.valid;
  }

  private static Result parseIvy(String libraryName)
  {
    if (libraryName == null)
    {
      return Result.error();
    }
    if (!Strings.CS.startsWith(libraryName, LibraryBuilder.IVY_PARSED_RESOURCE_PREFIX))
    {
      return Result.error();
    }
    return Result.success(StringUtils.substringAfter(libraryName, LibraryBuilder.IVY_PARSED_RESOURCE_PREFIX));
  }

  private Result parsePmvId(Result result)
  {
    if (!result.valid)
    {
      return result;
    }
    // With no delimiter left, the remainder must be a bare type name whose type allows a missing
    // id; "branding" passes unchanged with pmvId left at 0, while "cms" fails.
    if (!result.unparsedName.contains(LibraryBuilder.DELIMITER))
    {
      if (TYPES_WITHOUT_PMV.contains(LibraryType.of(result.unparsedName)))
      {
        return result;
      }
      return Result.error();
    }
    String pmvIdStr = StringUtils.substringBefore(result.unparsedName, LibraryBuilder.DELIMITER);
    try
    {
      // The id is the text before the first delimiter; "xpertivy-42-cms" gives 42, while a
      // non-number such as "abc", or the empty segment in "xpertivy--cms", fails.
      pmvId = Long.parseLong(pmvIdStr);
    }
    catch (NumberFormatException ex)
    {
      return Result.error();
    }
    return Result.success(StringUtils.substringAfter(result.unparsedName, LibraryBuilder.DELIMITER));
  }
  
  private Result parseLibraryType(Result result)
  {
    if (!result.valid)
    {
      return result;
    }
    String dialogId;
    // The type ends at the next delimiter and everything after it, further hyphens included, is
    // the dialog id, so "htmlDialog-my-dialog" gives HTML_DIALOG and "my-dialog".
    if (result.unparsedName.contains(LibraryBuilder.DELIMITER))
    {
      libraryType = LibraryType.of(StringUtils.substringBefore(result.unparsedName, LibraryBuilder.DELIMITER));
      dialogId = StringUtils.substringAfter(result.unparsedName, LibraryBuilder.DELIMITER);
    }
    else
    {
      libraryType = LibraryType.of(result.unparsedName);
      dialogId = null;
    }
    if (libraryType == null)
    {
      return Result.error();
    }
    return Result.success(dialogId);
  }

  private Result parseHtmlDialogId(Result result)
  {
    if (!result.valid)
    {
      return result;
    }
    // HTML_DIALOG requires a non-empty dialog id; every other type must have nothing after its
    // name, so "cms-extra" fails.
    if (LibraryType.HTML_DIALOG == libraryType)
    {
      htmlDialogId = result.unparsedName;
      if (StringUtils.isEmpty(htmlDialogId))
      {
        return Result.error();
      }
      else
      {
        return Result.success();
      }
    }
    if (!StringUtils.isEmpty(result.unparsedName))
    {
      return Result.error();
    }
    return Result.success();
  }

  @Override
  public boolean isValid()
  {
    return isValid;
  }

  @Override
  public long getPmvId()
  {
    return pmvId;
  }

  @Override
  public LibraryType getLibraryType()
  {
    return libraryType;
  }

  @Override
  public String getHtmlDialogId()
  {
    return htmlDialogId;
  }     
  
  /**
   * Carries the not yet parsed remainder of the name and whether parsing has succeeded so far; an
   * error result has no remainder.
   */
  private static class Result
  {
    private final String unparsedName;
    private final boolean valid;

    private Result(String unparsedName, boolean valid)
    {
      this.unparsedName = unparsedName;
      this.valid = valid;
    }

    private static Result success()
    {
      return success(null);
    }

    private static Result success(String unparsedName)
    {
      return new Result(unparsedName, true);
    }

    private static Result error()
    {
      return new Result(null, false);
    }   
  }
  
}
