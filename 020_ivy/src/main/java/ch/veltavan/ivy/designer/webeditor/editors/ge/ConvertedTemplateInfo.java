/*
 * Holds one shared registry, created on the first getInstance call, that maps each successfully
 * loaded template URL to its list of UI insert names. Callers record a template once its load
 * succeeds and later query the registry by URL.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ueber diese Klasse kann schnell erfragt werden, ob das Laden eines Templates erfolgreich war
 * und welche UI-Inserts es enthaelt.
 */
public class ConvertedTemplateInfo
{
   private static ConvertedTemplateInfo instance;
   private Map<String, List<String>> successfullyLoadedTemplates = new HashMap<String, List<String>>();

   public static ConvertedTemplateInfo getInstance()
   {
      if (instance == null)
      {
         instance = new ConvertedTemplateInfo();
      }
      return instance;
   }

   public void addLoadingSucessfullTemplate(String templateUrl, List<String> uiInserts)
   {
      // Adding the same URL again replaces its earlier list.
      successfullyLoadedTemplates.put(templateUrl, uiInserts);
   }

   public Map getLoadingSucessfullTemplate()
   {
      // Returns the live map itself, so changes made through it show up in all later queries.
      return successfullyLoadedTemplates;
   }

   public boolean existLoadedTemplate(String templateUrl)
   {
      return successfullyLoadedTemplates.containsKey(templateUrl);
   }

   public List<String> getUIInserts(String templateUrl)
   {
      // Returns null for a URL that was never recorded.
      return successfullyLoadedTemplates.get(templateUrl);
   }

   public boolean existUIInsert(String templateUrl, String uiInsert)
   {
      // An unrecorded URL yields false without any list lookup.
      if (successfullyLoadedTemplates.containsKey(templateUrl))
      {
          List<String> uiInserts = successfullyLoadedTemplates.get(templateUrl);
          return uiInserts.contains(uiInsert);
      }
      return false;
   }
}
