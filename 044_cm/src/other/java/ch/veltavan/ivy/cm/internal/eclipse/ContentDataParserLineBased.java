/*
 * Reads and writes the line-based CMS file format, in which each record is one line: a tag such as
 * "cms:", "lang:", "co:", "val:" or "type:" followed by brace-delimited fields. Each parse method
 * reads from the current reader position until it finds its own tag, skips unknown lines, and
 * fails if a tag that must come after its record shows up first. After a record is built it stops
 * without reading further, so callers can parse the following records from the same reader in
 * order. Each writer emits fields in exactly the order its parser reads them, including empty
 * placeholder fields. Dates are written with a GMT zone suffix and read back in either the zoned
 * or the older zoneless form.
 */
package ch.veltavan.ivy.cm.internal.eclipse;

import ch.veltavan.ivy.cm.internal.TypeKeyGenerator;
import ch.veltavan.ivy.cm.internal.data.ContentManagementSystemData;
import ch.veltavan.ivy.cm.internal.data.ContentObjectData;
import ch.veltavan.ivy.cm.internal.data.ContentObjectTypeData;
import ch.veltavan.ivy.cm.internal.data.ContentObjectValueData;
import ch.veltavan.ivy.cm.internal.data.SupportedLanguageData;
import ch.veltavan.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class provides methods for parsing and writing of
 * line based ivy cms files.
 */
public class ContentDataParserLineBased implements IContentDataParser
{

  /**
   * Zone used when formatting dates for writing; the zone name is part of each written date.
   */
  public static final TimeZone INTERNAL_TIMEZONE = TimeZone.getTimeZone("GMT");

  private static final Logger LOGGER = Logger.getPackageLogger(ContentDataParserLineBased.class);

  /**
   * One formatter per thread, created lazily, because SimpleDateFormat keeps mutable state and
   * cannot be shared between threads.
   */
  private static final ThreadLocal<SimpleDateFormat> ISO_DATE_FORMATS = new ThreadLocal<SimpleDateFormat>();
  private static final ThreadLocal<SimpleDateFormat> ISO_DATE_FORMATS_TZ = new ThreadLocal<SimpleDateFormat>();
  
  /**
   * Zoneless pattern, 19 characters long; values are interpreted in the JVM default time zone.
   */
  public static SimpleDateFormat getIsoDateFormatInstance()
  {
    SimpleDateFormat df = ISO_DATE_FORMATS.get();
    if (df == null)
    {
      df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
      df.setTimeZone(TimeZone.getDefault());
      ISO_DATE_FORMATS.set(df);
    }
    return df;
  }
  
  /**
   * Zoned pattern used by all writers; output is longer than 19 characters, which is how
   * parseDateInternal recognizes it.
   */
  public static SimpleDateFormat getIsoDateFormatWithTimezoneInstance()
  {
    SimpleDateFormat df = ISO_DATE_FORMATS_TZ.get();
    if (df == null)
    {
      df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.ENGLISH);
      df.setTimeZone(INTERNAL_TIMEZONE);
      ISO_DATE_FORMATS_TZ.set(df);
    }
    return df;
  }
  
  /**
   * CTOR
   */
  public ContentDataParserLineBased()
  {
    //EMPTY BODY
  }

  public ContentManagementSystemData parseCms(BufferedReader r, CmKey cmsKey) 
                throws ParseException, IOException
  {
    ContentManagementSystemData cms = null;
    String line = r.readLine();
    // The loop ends once a record is built or the stream runs out. The continue after building
    // skips the next readLine, so the following line stays unread for the next parse call.
    while(cms == null && line != null)
	{
	  if(line.startsWith("cms:"))
	  {
        FieldParser parser = new FieldParser(line);
        LOGGER.debug("parsing line {0}", line);
        try
        {
          // Fields come in the order writeCms emits them: description, default language, default
          // layout, default style sheet; an empty field is mapped back to null.
          String desc = parser.nextField();
          desc = (desc.equals("") ? null : desc);
          String defLang = parser.nextField();
          defLang = (defLang.equals("") ? null : defLang);
          String defLayout = parser.nextField();
          defLayout = (defLayout.equals("") ? null : defLayout);
          String defStyle = parser.nextField();
          defStyle = (defStyle.equals("") ? null : defStyle);
          // Layout and style sheet are stored in the file as URIs and turned back into content
          // object keys through cmsKey.
          cms = new ContentManagementSystemData(cmsKey.getCmsKey(),
                                                cmsKey.getPmvKey(),
                                                cmsKey.getPmvKey(),
                                                cmsKey.getCmsName(),
                                                desc,
                                                defLang,
                                                defLayout == null ? null : cmsKey.getCoKey(defLayout),
                                                defStyle == null ? null : cmsKey.getCoKey(defStyle));
          continue;
        }
        catch(Exception ex)
        {
          // Any failure, such as a missing field or a bad key, is reported as ParseException at
          // the parser's current position.
          LOGGER.error("Exception when parsing cms", ex);
          throw new ParseException("Illegal Cms format: " + ex.getMessage(), parser.getPosition());
        }
	  }
	  else if(line.startsWith("lang:"))
      {
        // A language line before the cms line means the stream is out of order, so parsing stops
        // instead of skipping it.
        throw new ParseException("Found SupportedLanguage before Cms (not allowed).", 0);
      }
      else if(line.startsWith("spage:"))
      {
        throw new ParseException("Found StartPage before Cms (not allowed).", 0);
      }
	  else
	  {
        // Ignore unknown tags and garbage
	  }
      line = r.readLine();
    }
    // Null when the stream ends without a cms line.
    return cms;
  }

  public SupportedLanguageData parseSupportedLanguage(BufferedReader r, CmKey cmsKey) 
                throws ParseException, IOException
  {
    SupportedLanguageData lang = null;
    String line = r.readLine();
    while(lang == null && line != null)
    {
      if(line.startsWith("lang:"))
      {
        FieldParser parser = new FieldParser(line);
        LOGGER.debug("parsing line {0}", line);
        try
        {
          // The locale code is the first field; the second (id) field is always written empty and
          // is read only to consume it.
          String localeCode = parser.nextField().toString();
          parser.nextField();
          lang = new SupportedLanguageData(cmsKey.getSuppLangKey(localeCode), 
                                           cmsKey.getCmsKey(), 
                                           localeCode);
          continue;
        }
        catch(Exception ex)
        {
          LOGGER.error("Exception when parsing supported language", ex);
          throw new ParseException("Illegal SupportedLanguage format: " + ex.getMessage(),
                                    parser.getPosition());
        }
      }
      else if(line.startsWith("spage:"))
      {
        // Start pages belong after the languages, so meeting one first is an ordering error.
        throw new ParseException("Found StartPage before SupportedLanguage (not allowed).", 0);
      }
      else
      {
        // Ignore unknown tags and garbage
      }
      line = r.readLine();
    }
    return lang;
  }

  public ContentObjectData parseContentObject(BufferedReader r, CmKey coKey) 
      throws ParseException, IOException
  {
    ContentObjectData co = null;
    String line = r.readLine();
    while(co == null && line != null)
    {
      if(line.startsWith("co:"))
      {
        FieldParser parser = new FieldParser(line);
        LOGGER.debug("parsing line {0}", line);
        try
        {
          // Field order follows writeContentObject: parentguid after the guid and the id, parentid
          // and typeid fields at the end are read and discarded.
          String name = parser.nextField().toString();
          String descr = parser.nextField().toString();
          Date changed = parseDateInternal(parser.nextField());
          String changedBy = parser.nextField().toString();
          int visualOrder = Integer.parseInt(parser.nextField());
          String guid = parser.nextField().toString();
          parser.nextField();
          String typeGuid = parser.nextField().toString();
          parser.nextField();
          parser.nextField();
          parser.nextField();
          // The depth passed to the data object is the number of slashes in the URI: "/a/b" gives
          // 2, and a null URI gives -1.
          co = new ContentObjectData(coKey.getCoKey(),
                                     coKey.getParentKey(),
                                     countChar(coKey.getUri(), '/'),
                                     name, 
                                     descr, 
                                     coKey.getUri(), 
                                     typeGuid, 
                                     changed, 
                                     changedBy, 
                                     guid, 
                                     visualOrder, 
                                     coKey.getCmsKey());
          continue;
        }
        catch(Exception ex)
        {
          LOGGER.error("Exception when parsing content object", ex);
          throw new ParseException("Illegal ContentObject format: " + ex.getMessage(),
                                    parser.getPosition());
        }
      }
      else if(line.startsWith("val:"))
      {
        // A value line before its content object is an ordering error.
        throw new ParseException("Found ContentObjectValue before ContentObject (not allowed).", 0);
      }
      else
      {
        // Ignore unknown tags and garbage
      }
      line = r.readLine();
    }
    return co;
  }

  public ContentObjectValueData parseContentObjectValue(BufferedReader r, CmKey coKey) 
      throws ParseException, IOException
  {
    ContentObjectValueData cov = null;
    String line = r.readLine();
    while(cov == null && line != null)
    {
      if(line.startsWith("val:"))
      {
        FieldParser parser = new FieldParser(line);
        LOGGER.debug("parsing line {0}", line);
        try
        {
          // The datatype field is skipped. Only the exact text "true" makes the value default.
          // Empty date fields become null through parseDateInternal.
          String guid = parser.nextField().toString();
          parser.nextField();
          boolean isDefault = parser.nextField().toString().equals("true");
          String locale = parser.nextField().toString();
          String descr = parser.nextField().toString();
          Date validFrom = parseDateInternal(parser.nextField());
          Date validTo = parseDateInternal(parser.nextField());
          Date changed = parseDateInternal(parser.nextField());
          String changedBy = parser.nextField().toString();
          String propertyStr = parser.nextField().toString();
          parser.nextField();
          // The value key is derived from the content object key and the value's own guid.
          cov = new ContentObjectValueData(coKey.getCovKey(guid),
                                           coKey.getCoKey(),
                                           descr,
                                           validFrom,
                                           validTo,
                                           locale,
                                           changed,
                                           changedBy,
                                           isDefault,
                                           guid,
                                           propertyStr);
          continue;
        }
        catch(Exception ex)
        {
          LOGGER.error("Exception when parsing content object value", ex);
          throw new ParseException("Illegal ContentObjectValue format: " + ex.getMessage(),
                                   parser.getPosition());
        }
      }
      else
      {
        // Ignore unknown tags and garbage
      }
      line = r.readLine();
    }
    return cov;
  }

  public ContentObjectTypeData parseContentObjectType(BufferedReader r, TypeKeyGenerator keyGenerator) 
      throws ParseException, IOException
  {
    ContentObjectTypeData cot = null;
    String line = r.readLine();
    while(cot == null && line != null)
    {
      if(line.startsWith("type:"))
      {
        FieldParser parser = new FieldParser(line);
        LOGGER.debug("parsing line {0}", line);
        try
        {
          String guid = parser.nextField().toString();
          String name = parser.nextField().toString();
          String descr = parser.nextField().toString();
          String mimeType = parser.nextField().toString();
          String dataType = parser.nextField().toString();
          String fileExt = parser.nextField().toString();
          boolean isDownldbl = parser.nextField().toString().equals("true");
          String iconKey = parser.nextField().toString();
          String editorName = parser.nextField().toString();
          int visualOrder = Integer.parseInt(parser.nextField());
          parser.nextField();
          String rendererName = parser.nextField();
          // The renderer is the last field and may be blank; blank or whitespace-only text is
          // stored as null.
          if (rendererName != null && rendererName.trim().length() == 0) rendererName = null;
          cot = new ContentObjectTypeData(keyGenerator.createTypeKey(guid),
                                          name,
                                          descr,
                                          mimeType,
                                          dataType,
                                          fileExt,
                                          isDownldbl,
                                          iconKey,
                                          editorName,
                                          guid,
                                          visualOrder,
                                          rendererName);
          continue;
        }
        catch(Exception ex)
        {
          LOGGER.error("Exception when parsing content object type", ex);
          throw new ParseException("Illegal ContentObjectType format: " + ex.getMessage(),
                                   parser.getPosition());
        }
      }
      else
      {
        // Ignore unknown tags and garbage
      }
      line = r.readLine();
    }
    return cot;
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.cm.internal.eclipse.IContentDataParser#parseVersion(java.io.BufferedReader)
   */
  public int parseVersion(BufferedReader r) throws ParseException, IOException
  {
    String line = r.readLine();
    // The version must be the first line; an empty stream is a parse error, not a default.
    if(line == null)
    {
      throw new ParseException("No version found (empty stream).", 0);
    }
    LOGGER.debug("parsing line {0}", line);
    try
    {
      // Surrounding whitespace is tolerated, so " 3 " parses as 3.
      return Integer.parseInt(line.trim());
    }
    catch(NumberFormatException ex)
    {
      LOGGER.error("Exception when parsing version", ex);
      throw new ParseException("Illegal version format: " + ex.getMessage(), 0);
    }
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.cm.internal.eclipse.IContentDataParser#writeCms(ch.veltavan.ivy.cm.internal.data.ContentManagementSystemData, java.io.Writer)
   */
  public void writeCms(ContentManagementSystemData cms, Writer w) throws IOException
  {
    // Null layout or style sheet ids become empty fields, which parseCms reads back as null;
    // otherwise the URI of the CmKey is written.
    StringBuffer line = new StringBuffer();
    line.append("cms: description={");
    line.append(FieldParser.escape(cms.getDescription()));
    line.append("} defaultLanguage={");
    line.append(FieldParser.escape(cms.getDefaultLocaleCode()));
    line.append("} defaultPageLayout={");
    line.append(cms.getDefaultPageLayoutId() == null ? 
               "" : FieldParser.escape(((CmKey)cms.getDefaultPageLayoutId()).getUri()));
    line.append("} defaultPageStyleSheet={");
    line.append(cms.getDefaultPageStyleSheetId() == null ? 
               "" : FieldParser.escape(((CmKey)cms.getDefaultPageStyleSheetId()).getUri()));
    line.append("}");
    line.append('\n');
    LOGGER.debug("writing line {0}", line);
    w.write(line.toString());
  }

  public void writeSupportedLanguage(SupportedLanguageData lang, Writer w) throws IOException
  {
    StringBuffer line = new StringBuffer();
    // The id field is kept, always empty, so the parser's field positions stay fixed.
    line.append("lang: language={");
    line.append(FieldParser.escape(lang.getLocaleCode()));
    line.append("} id={");
    line.append("}");
    line.append('\n');
    LOGGER.debug("writing line {0}", line);
    w.write(line.toString());
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.cm.internal.eclipse.IContentDataParser#writeContentObject(ch.veltavan.ivy.cm.internal.data.ContentObjectData, java.io.Writer)
   */
  public void writeContentObject(ContentObjectData co, Writer w) throws IOException
  {
    StringBuffer line = new StringBuffer();
    line.append("co: name={");
    line.append(FieldParser.escape(co.getName()));
    line.append("} description={");
    line.append(FieldParser.escape(co.getDescription()));
    line.append("} changed={");
    // Written with the zoned GMT format, so on reading the length check picks the zoned parser.
    line.append(FieldParser.escape(getIsoDateFormatWithTimezoneInstance().format(co.getChanged())));
    line.append("} changedby={");
    line.append(FieldParser.escape(co.getChangedBy()));
    line.append("} visualorder={");
    line.append(co.getVisualOrder());
    line.append("} guid={");
    line.append(FieldParser.escape(co.getGuid()));
    line.append("} parentguid={");
    // Empty parentguid, id, parentid and typeid fields are written only to keep the positions that
    // parseContentObject skips.
    line.append("} typeguid={");
    line.append(FieldParser.escape(co.getContentObjectTypeId().toString()));
    line.append("} id={");
    line.append("} parentid={");
    line.append("} typeid={");
    line.append("}");
    line.append('\n');
    LOGGER.debug("writing line {0}", line);
    w.write(line.toString());
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.cm.internal.eclipse.IContentDataParser#writeContentObjectValue(ch.veltavan.ivy.cm.internal.data.ContentObjectValueData, java.io.Writer)
   */
  public void writeContentObjectValue(ContentObjectValueData cov, Writer w) throws IOException
  {
    StringBuffer line = new StringBuffer();
    // One zoned formatter serves all dates of the line; it is this thread's own instance.
    SimpleDateFormat dateFormat = getIsoDateFormatWithTimezoneInstance();
    line.append("val: guid={");
    line.append(FieldParser.escape(cov.getGuid()));
    line.append("} datatype={");
    line.append("} isdefault={");
    line.append(cov.getIsDefault());
    line.append("} langid={");
    line.append(FieldParser.escape(cov.getLocaleCode()));
    line.append("} description={");
    line.append(FieldParser.escape(cov.getDescription()));
    line.append("} validfrom={");
    // Null validity bounds are written as empty fields and parsed back as null.
    line.append(cov.getValidFrom() == null ? "" : FieldParser.escape(dateFormat.format(cov.getValidFrom())));
    line.append("} validto={");
    line.append(cov.getValidTo() == null ? "" : FieldParser.escape(dateFormat.format(cov.getValidTo())));
    line.append("} changed={");
    line.append(FieldParser.escape(dateFormat.format(cov.getChanged())));
    line.append("} changedby={");
    line.append(FieldParser.escape(cov.getChangedBy()));
    line.append("} properties={");
    line.append(FieldParser.escape(cov.getPropertyString()));
    line.append("} id={");
    line.append("}");
    line.append('\n');
    LOGGER.debug("writing line {0}", line);
    w.write(line.toString());
  }

  /* (non-Javadoc)
   * @see ch.veltavan.ivy.cm.internal.eclipse.IContentDataParser#writeContentObjectType(ch.veltavan.ivy.cm.internal.data.ContentObjectTypeData, java.io.Writer)
   */
  public void writeContentObjectType(ContentObjectTypeData cot, Writer w) throws IOException
  {
    StringBuffer line = new StringBuffer();
    line.append("type: guid={");
    line.append(FieldParser.escape(cot.getGuid()));
    line.append("} name={");
    line.append(FieldParser.escape(cot.getName()));
    line.append("} description={");
    line.append(FieldParser.escape(cot.getDescription()));
    line.append("} mimetype={");
    line.append(FieldParser.escape(cot.getMimeType()));
    line.append("} datatype={");
    line.append(FieldParser.escape(cot.getDataType()));
    line.append("} ext={");
    line.append(FieldParser.escape(cot.getFileExtension()));
    line.append("} download={");
    line.append(cot.getDownloadable());
    line.append("} icon={");
    line.append(FieldParser.escape(cot.getIconKey()));
    line.append("} editor={");
    line.append(FieldParser.escape(cot.getEditorName()));
    line.append("} visualorder={");
    line.append(cot.getVisualOrder());
    line.append("} id={");
    // The id stays empty, and renderer stays last, matching the read order in
    // parseContentObjectType.
    line.append("} renderer={");
    line.append(FieldParser.escape(cot.getRendererName()));
    line.append("}");
    line.append('\n');
    LOGGER.debug("writing line {0}", line);
    w.write(line.toString());
  }

  private int countChar(String str, char c)
  {
    // Null input gives -1, distinct from the 0 of a string with no match.
    if (str == null)
    {
      return -1;
    }

    StringBuffer sb = new StringBuffer(str);
    int count = 0;
    //count all occurrences of c
    for (int i = 0; i < sb.length(); i++)
    {
      if (sb.charAt(i) == c)
      {
        count++;
      }
    }
    return count;
  }
  
  static Date parseDateInternal(String dateStr) throws ParseException
  {
    // A blank field means no date. The trim applies only to this check; the untrimmed text is what
    // gets parsed.
    if (dateStr.trim().equals(""))
    {
      return null;
    }
    // More than 19 characters means a zone suffix is present. Exactly 19, like "yyyy-MM-dd
    // HH:mm:ss", is parsed in the JVM default zone.
    return (dateStr.length() > 19) ? 
              (getIsoDateFormatWithTimezoneInstance().parse(dateStr)) :
              (getIsoDateFormatInstance().parse(dateStr));
  }
}
