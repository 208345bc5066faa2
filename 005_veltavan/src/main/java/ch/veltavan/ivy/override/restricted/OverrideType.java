package ch.veltavan.ivy.override.restricted;

/**
 * The kind of component an override replaces.
 */
public enum OverrideType
{
  PROCESS,
  HTML_DIALOG,
  RICH_DIALOG,
  CMS;
}
