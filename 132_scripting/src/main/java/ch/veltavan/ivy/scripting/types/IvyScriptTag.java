package ch.veltavan.ivy.scripting.types;

public enum IvyScriptTag
{
  DEPRECATED, VIRTUAL, BEAN_PROPERTY, FORCED_VISIBLE,
  /**
   * Hide field from Rich Dialog Tree and Rest Client Generation
   */
  RD_COMMAND,
  /**
   * Mark members that should not be included into automatic Rich Dialog serialization
   */
  RD_PRIVATE
}
