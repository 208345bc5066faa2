/*
 * Copies a table's sort or paging request parameters into the renderer data map, keyed by table
 * name. Request keys carry a "$" prefix ("$page"). Renderer data keys join the table name, "$" and
 * the parameter name, so several tables can keep separate state in one map.
 */
package ch.veltavan.ivy.renderer.smart.table;

import java.util.Map;

/**
 * The smart table process helper class.
 */
public class SmartTableProcessHelper
{
  public static void sort(Map<String, String> requestParameters, Map<String, Object> rendererData)
  {
    String tableName = getTableName(requestParameters);
    // Without a "$table" request parameter nothing is copied, because the renderer data key cannot
    // be formed.
    if(tableName != null)
    {
      copyParameter(requestParameters, rendererData, tableName, ISmartTableConstants.SORT_COLUMN_KEY);
      copyParameter(requestParameters, rendererData, tableName, ISmartTableConstants.SORT_DIRECTION_KEY);
    }
  }

  public static void skip(Map<String, String> requestParameters, Map<String, Object> rendererData)
  {
    String tableName = getTableName(requestParameters);
    if(tableName != null)
    {
      copyParameter(requestParameters, rendererData, tableName, ISmartTableConstants.PAGE_KEY);
      copyParameter(requestParameters, rendererData, tableName, ISmartTableConstants.PAGE_SIZE_KEY);
    }
  }

  private static void copyParameter(Map<String, String> requestParameters, Map<String, Object> rendererData, String tableName, String parameterName)
  {
    String value = getParameterValue(requestParameters, parameterName);
    // An absent parameter leaves any earlier renderer data value in place instead of overwriting
    // it with null.
    if(value != null)
    {
      putRendererData(rendererData, tableName, parameterName, value);
    }
  }

  private static String getTableName(Map<String, String> requestParameters)
  {
    return getParameterValue(requestParameters, ISmartTableConstants.TABLE_KEY);
  }

  private static void putRendererData(Map<String, Object> rendererData, String tableName, String parameterName, Object value)
  {
    // With table "orders" and parameter "page", the key is "orders$page".
    rendererData.put(tableName + ISmartTableConstants.KEY_PREFIX + parameterName, value);
  }

  private static String getParameterValue(Map<String, String> requestParameters, String parameterName)
  {
    return requestParameters.get(ISmartTableConstants.KEY_PREFIX + parameterName);
  }
}
