package ch.veltavan.ivy.pagedesigner.extensions.utils;

/**
 * Tag and attribute names of the JSF composite library; they apply under either URI in
 * ALL_URI_JSF_COMPOSITE.
 */
public interface ICompositeConstants {

  /**
   * Namespace URIs of the JSF composite tag library
   */
  String[] ALL_URI_JSF_COMPOSITE = new String[] { "http://java.sun.com/jsf/composite", "http://xmlns.jcp.org/jsf/composite" };
  
  /*
   * Tag Composite Library Parameter Name
   */
  public static final String TAG_IMPLEMENTATION = "implementation";
  public static final String TAG_INSERT_CHILDREN = "insertChildren";
  public static final String TAG_RENDER_FACET = "renderFacet";
  public static final String TAG_INSERT_FACET = "insertFacet";
  public static final String TAG_INTERFACE = "interface";
  public static final String TAG_ATTRIBUTE = "attribute";
  
  /*
   * Attribute Composite Library Parameter Name
   */
  public static final String ATTR_TYPE = "type";
  public static final String ATTR_NAME = "name";
  public static final String ATTR_REQUIRED = "required";
  public static final String ATTR_METHOD_SIGNATURE = "method-signature";
  public static final String ATTR_SHORT_DESCRIPTION = "shortDescription";
  public static final String ATTR_START_METHOD = "startMethod";
  
  /*
   * Default start method of process
   */
  public static final String DEFAULT_START_METHOD = "start";
  
}
