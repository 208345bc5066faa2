/*
 * Classifies a raw query text into a query kind. Non-XML text gives ANY, and XML is parsed for a
 * numeric kind code that is then mapped to a QueryKind.
 */
package ch.veltavan.ivy.process.io.acl.historic.v94.db;

import ch.veltavan.db.sql.SqlXmlParser;
import ch.veltavan.ivy.process.model.element.activity.value.db.QueryKind;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

public class QueryKindConverter
{
  private QueryKindConverter()
  {
    // hide
  }

  public static QueryKind fromAspect(String rawQuery)
  {
    if (StringUtils.isBlank(rawQuery))
    {
      // Null, empty or whitespace-only queries count as plain reads.
      return QueryKind.READ;
    }
    switch (toKind(rawQuery))
    {
      case 2: // update
        return QueryKind.UPDATE;

      case 3: // insert
        return QueryKind.WRITE;

      case 4: // delete
        return QueryKind.DELETE;

      case 5: // not parseable XML, needs execution
        {
          return QueryKind.ANY;
        }
      // Codes other than 2 to 5 fall back to READ.
      default:
        return QueryKind.READ;
    }
  }

  public static int toKind(String xml)
  {
    // Text that does not start with "<" is not parsed at all, and code 5 maps to ANY in
    // fromAspect.
    if (!xml.startsWith("<"))
    {
      return 5;
    }
    var contentHandler = new SqlXmlParser.SqlContentHandler();
    try
    {
      // Doubled double quotes are collapsed to single ones before parsing. Parse errors are
      // swallowed, so the kind is read from the handler even when parsing threw.
      SqlXmlParser.parse(xml.replace("\"\"", "\""), contentHandler);
    }
    catch (SAXException | IOException ex)
    {
      // NOP
    }
    return contentHandler.getKind();
  }
}
