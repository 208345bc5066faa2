/*
 * Lists the arc kinds, each with a lookup name and an optional dash pattern; PULL and PUSH have no
 * pattern, so their value is null.
 */
package ch.veltavan.ivy.components;

public enum ArcType {

  PULL("PullArc", null),
  PUSH("PushArc", null),
  ANNOTATION("AnnotationArc", new float[] {2, 4}),
  MESSAGE_FLOW("MessageFlowArc", new float[] {6, 4});

  private float[] dashPattern;

  private String name;

  private ArcType(String name, float[] dashPattern) {
    this.name = name;
    this.dashPattern = dashPattern;
  }

  public float[] getDashPattern() {
    return dashPattern;
  }

  /**
   * Scans the constants for an exact name match, so "PushArc" gives PUSH; an unknown name throws
   * instead of returning null.
   */
  static ArcType nameOf(String name) {
    for (ArcType type : values()) {
      if (type.name.equals(name)) {
        return type;
      }
    }
    throw new IllegalArgumentException("No arc type found with name " + name);
  }
}
