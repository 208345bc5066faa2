/*
 * Holds the localized user-interface strings for the filterable script tree. The static
 * initializer fills each public static field from the message bundle, matching bundle keys to
 * field names as Eclipse NLS does. The private constructor keeps the class from being
 * instantiated.
 */
package ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
  private static final String BUNDLE_NAME = "ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees.messages"; 

  public static String FilterableIvyScriptTree_collaps_all;
  public static String FilterableIvyScriptTree_edit_next_node_with_data;
  public static String FilterableIvyScriptTree_edit_previous_node_with_data;
  public static String FilterableIvyScriptTree_expand_all;
  public static String FilterableIvyScriptTree_filter_edited_only;
  public static String FilterableIvyScriptTree_folder_up;
  public static String FilterableIvyScriptTree_go_into;
  public static String FilterableIvyScriptTree_string_filter_text;

  static 
  {   
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }
  
  private Messages()
  {
  }
}
