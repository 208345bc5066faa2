/*
 * Small helpers for page-designer tag conversion: creating a registered transform operation bound
 * to a converter context, and appending a declaration to an inline style string.
 */
package ch.veltavan.ivy.pagedesigner.extensions.utils;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jst.pagedesigner.dtmanager.converter.ITagConverterContext;
import org.eclipse.jst.pagedesigner.dtmanager.converter.ITransformOperation;
import org.eclipse.jst.pagedesigner.dtmanager.converter.operations.TransformOperationFactory;

public final class OperationUtil {

  public static final String OP_EXPAND_CMS = "ch.veltavan.ivy.pagedesigner.extensions.ExpandCMSOperation";
  public static final String OP_CONVERT_ATTR_TO_TEXT_SUPPORT_ESCAPE = "ch.veltavan.ivy.pagedesigner.extensions"
      + ".ConvertAttributeToTextSupportEscapeOperation";

  private OperationUtil() {
  }

  /**
   * Looks up the operation by id and parameters from the shared TransformOperationFactory. It
   * attaches the context before returning, so the operation is ready for use during conversion.
   */
  public static ITransformOperation createTransformOperation(String operationId, String[] parameters,
      ITagConverterContext tagConverterContext) {
    TransformOperationFactory operationFactory = TransformOperationFactory.getInstance();
    ITransformOperation operation = operationFactory.getTransformOperation(operationId, parameters);
    operation.setTagConverterContext(tagConverterContext);
    return operation;
  }
  
  /**
   * Adds a separator only when needed: "color:red" plus "width:1px" gives "color:red;width:1px",
   * and "color:red;" gives the same. A null, empty or whitespace-only style returns the property
   * alone.
   */
  public static String addPropertyToStyleAttribute(String styleAttribute, String property) {
    if (StringUtils.isBlank(styleAttribute)) {
      return property;
    }
    
    StringBuilder styleBuilder = new StringBuilder(styleAttribute);
    if (StringUtils.endsWith(styleAttribute, ";")) {
      styleBuilder
          .append(property);
    } else {
      styleBuilder
          .append(";")
          .append(property)
          .toString();
    }
    
    return styleBuilder.toString();
  }

}
