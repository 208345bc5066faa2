/*
 * Rewrites the TEMPLATE aspect when it names a relative page ending in ".ivc", prefixing
 * "/ProcessPages/<process name>/", so "Form.ivc" in a process named Main becomes
 * "/ProcessPages/Main/Form.ivc". Absolute paths, other extensions, empty values and other aspects
 * pass unchanged to the next conversion in the chain.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.util.StringUtil;

import org.apache.commons.lang3.StringUtils;

public class FormatConversion_3_17 extends FormatConversion_3_18
{
  public static final String CM_DIR_PROCESSPAGES = "/ProcessPages";
  public static final String CONTENT_PAGE_EXTENSION = ".ivc";

  FormatConversion_3_17(AbstractFileInParser fileInParser)
  {
    super(fileInParser);
  }

  @Override
  SpecsCommand textCommandReplacement(ZField field, String subFieldId, String oldText)
  {
    if (Aspects.TEMPLATE.equals(subFieldId))
    {
      String pageName = oldText.trim();
      boolean wasStringLiteral = false;
      // A quoted value is unquoted for the checks and re-encoded as a literal afterwards, so the
      // stored text keeps its literal form.
      if (pageName.startsWith("\"") && pageName.endsWith("\""))
      {
        pageName = StringUtil.literal2String(pageName);
        wasStringLiteral = true;
      }

      if (!StringUtils.isEmpty(pageName) &&
          !pageName.startsWith("/") &&
          pageName.endsWith(CONTENT_PAGE_EXTENSION))
      {
        String processName = field.getOwner().getModule().getProcessZClass().getPrototype().getName();
        String newText = CM_DIR_PROCESSPAGES + "/" + processName + "/"+ pageName ;
        if (wasStringLiteral)
        {
          newText = StringUtil.string2Literal(newText);
        }
        // The rewritten text still runs through the later conversions; this class supplies its own
        // command only when they return none.
        SpecsCommand superCommand = super.textCommandReplacement(field, subFieldId, newText);
        if (superCommand != null)
          return superCommand;
        return new ZFTextCommand(field, Aspects.TEMPLATE, newText, getZFacade());
      }
    }
    return super.textCommandReplacement(field, subFieldId, oldText);
  }
}
