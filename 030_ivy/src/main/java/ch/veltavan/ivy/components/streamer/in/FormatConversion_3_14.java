/*
 * Converts request-start elements from format 3.14. For request-start fields, out-link text also
 * writes a call signature built by createCallSignature. The old task data properties are split
 * into show-in-start-list, workflow user, start name and description aspects, and only name and
 * description stay in the task data. After such a field is built, requests are enabled and
 * triggers disabled.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZClassType;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.util.SortedProperties;

import java.util.Properties;

/**
 * Format conversion for Ivy files in format version 3.14.
 */
public class FormatConversion_3_14  extends FormatConversion_3_15 {

  /**
   * These are the keys looked up in the properties parsed from the task data text.
   */
  private static final String WF_USER_PROP = ".WFU"; //$NON-NLS-1$
  private static final String SHOW_IN_START_LIST = ".SHOW"; //$NON-NLS-1$
  private static final String NAME_PROP = ".NAM"; //$NON-NLS-1$
  private static final String DESCR_PROP = ".DESC"; //$NON-NLS-1$
  
  /**
   * Constructor.
   */
  FormatConversion_3_14 (AbstractFileInParser fileParser) {
    super (fileParser);
    deprecate(ZClassType.START_REQUEST).aspects(Aspects.TEMPLATE, Aspects.TEMPLATE_WIZARD);
  }

  /**@see FormatConversion_3_15#textCommandReplacement(ZField,String,String)
   */
  SpecsCommand textCommandReplacement (ZField field,
                                       String aspect, String text) {
    // Only request-start fields are handled here, and fields of other classes fall through to the
    // final super call.
    if (field.getZClass().equals(ClassFinderAssistant.getInstance().startRequestZClass)) {
      if (Aspects.OUT_LINK.equals(aspect)) {
        // The signature command runs at once, and the out-link text itself still continues to the
        // checks below and then to super.
        String callSignature = createCallSignature(text);
        new ZFTextCommand(field, Aspects.CALL_SIGNATURE, callSignature, getZFacade()).execute();
      }
      if (Aspects.TYPE.equals(aspect)) {
        return super.textCommandReplacement(field, aspect, text);
      }
      else if (Aspects.TASK_DATA.equals(aspect)) {
        // The parsed properties are stored in a field that outlives this call, and the next task
        // data text overwrites them.
        oldTaskProperties = FormatConversionHelper.toProperties(text);
        String showInStartList = oldTaskProperties.getProperty(SHOW_IN_START_LIST);
        String wfUserProp = oldTaskProperties.getProperty(WF_USER_PROP,""); //$NON-NLS-1$
        // Only the exact value "1" counts, so a missing key or any other value writes "0".
        new ZFTextCommand(field, Aspects.SHOW_IN_START_LIST,
                          "1".equals(showInStartList) ? "1" : "0", //$NON-NLS-1$ //$NON-NLS-2$
                          getZFacade()).execute();
        // The workflow user becomes "1" or "", never "0", and the "" default lets equals run on a
        // missing key.
        new ZFTextCommand(field, Aspects.WF_USER,
                          wfUserProp.equals("1") ? "1" : "", //$NON-NLS-1$ //$NON-NLS-2$
                          getZFacade()).execute();
        String oldTaskName = oldTaskProperties.getProperty(NAME_PROP,""); //$NON-NLS-1$
        String oldTaskDesc = oldTaskProperties.getProperty(DESCR_PROP,""); //$NON-NLS-1$
        // An old task without name or description keys writes empty strings to both new aspects.
        new ZFTextCommand(field, Aspects.RequestStart.START_NAME,
                          oldTaskName,
                          getZFacade()).execute();
        new ZFTextCommand(field, Aspects.RequestStart.DESCRIPTION,
                          oldTaskDesc,
                          getZFacade()).execute();
        // The new task data keeps only the name and description keys, each defaulting to "", and
        // drops every other key.
        SortedProperties newProperties = new SortedProperties();
        newProperties.put(NAME_PROP, oldTaskProperties.getProperty(NAME_PROP,"")); //$NON-NLS-1$
        newProperties.put(DESCR_PROP, oldTaskProperties.getProperty(DESCR_PROP,"")); //$NON-NLS-1$
        String result = FormatConversionHelper.toString(newProperties);
        // The reduced text still goes through the newer conversions, and a null answer falls back
        // to a plain TASK_DATA command.
        SpecsCommand superCommand = super.textCommandReplacement(field, aspect, result);
        if (superCommand != null)
          return superCommand;
        return new ZFTextCommand(field, Aspects.TASK_DATA, result, getZFacade());
      }
    }
    return super.textCommandReplacement (field, aspect, text);
  }

  /**
   * Only the TASK_DATA branch writes this field, and it stays null until request-start task data
   * is read.
   */
  private Properties oldTaskProperties;

  /**@see FormatConversion_3_15#afterBuildField(ZClass, ZField)
   */
  @Override
  void afterBuildField(ZClass bigZClass, ZField field) {
    // Super runs first, so these two values are written after the newer conversions have done
    // their afterBuildField work.
    super.afterBuildField(bigZClass, field);
    if (field.getZClass() == ClassFinderAssistant.getInstance().startRequestZClass) {
      new ZFTextCommand(field, Aspects.REQUEST_ENABLED, "true", getZFacade()).execute(); //$NON-NLS-1$
      new ZFTextCommand(field, Aspects.TRIGGER_ENABLED, "false", getZFacade()).execute(); //$NON-NLS-1$
    }
  }
  /**
   * Takes the text between the first '/' and the first '.', keeps Java identifier characters
   * (dropping leading ones that cannot start an identifier) and
   * appends "()". For example, "p/my-start.ivp" gives "mystart()". With no '.' after position 0
   * the result is "".
   */
  public static String createCallSignature(String originalOutLink) {
    // With no '/', indexOf gives -1 and start becomes 0, so the signature is taken from the
    // beginning of the text.
    int start = originalOutLink.indexOf("/") + 1; //$NON-NLS-1$
    int end = originalOutLink.indexOf("."); //$NON-NLS-1$
    // If the first '.' comes before the first '/', start exceeds end and substring throws
    // StringIndexOutOfBoundsException.
    if (end > 0) {
      String signature = originalOutLink.substring(start, end); 
      StringBuilder builder = new StringBuilder(signature.length());
      char[] chars = signature.toCharArray();
      for (char ch : chars) {
        // "p/1a-b.x" gives "1a-b": '1' is skipped because nothing has been kept yet, '-' is
        // skipped as it is not an identifier part, and the result is "ab()".
        if (builder.length() == 0 && Character.isJavaIdentifierStart(ch)) {
          builder.append(ch);
        } else if (builder.length() > 0 && Character.isJavaIdentifierPart(ch)) {
          builder.append(ch);
        }
      }
      // A signature with no usable character still yields "()", as in "p/-.x".
      return builder.toString() + "()"; //$NON-NLS-1$
    }
    return ""; //$NON-NLS-1$
  }

}
