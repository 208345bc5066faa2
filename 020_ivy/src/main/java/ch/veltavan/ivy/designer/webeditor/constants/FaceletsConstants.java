/*
 * Facelets tag names, the template attribute name and a stylesheet value as string constants;
 * fields of an interface are implicitly public static final.
 */
package ch.veltavan.ivy.designer.webeditor.constants;

/**
 * 
 * Facelet constants
 *
 */
public interface FaceletsConstants
{
  /** remove element */
  String TAG_REMOVE = "remove";
  /** composition tag */
  String TAG_COMPOSITION = "composition";
  String TAG_DECORATE = "decorate";
  String TAG_COMPONENT = "component";
  String TAG_FRAGMENT = "fragment";
  String TAG_INCLUDE = "include";
  String TAG_DEFINE = "define";
  String TAG_INSERT = "insert";
  String ATTR_TEMPLATE = "template";
  /** value of the stylesheet */
  String VALUE_STYLESHEET = "stylesheet";
}
