// Stand-in for a JSON editor plug-in for Eclipse (outside code that no registry serves); written from the callers in this tree.
package com.boothen.jsonedit.core;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/** The JSON editor plug-in: holds the preferences of its source viewers. */
public class JsonCorePlugin
{
  private static final JsonCorePlugin DEFAULT = new JsonCorePlugin();

  private final IPreferenceStore preferenceStore = new PreferenceStore();

  /** the one instance of the plug-in */
  public static JsonCorePlugin getDefault()
  {
    return DEFAULT;
  }

  /** the preferences of the JSON source viewers (kept in memory) */
  public IPreferenceStore getPreferenceStore()
  {
    return preferenceStore;
  }
}
