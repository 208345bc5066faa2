/*
 * Abstract base that adds an id and two column-span values, all kept as strings, to the cid from
 * ComponentImpl.
 */
package ch.veltavan.ivy.dialog.form;

public abstract class CommonComponentImpl extends ComponentImpl  implements  Form.CommonComponent {

  private String id = "";
  /**
   * The spans default to 6 and 12 until a setter replaces them; setters store any string,
   * including null.
   */
  private String lgSpan = "6";
  private String mdSpan = "12";

  public CommonComponentImpl() {}

  @Override
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  @Override
  public String getLgSpan() {
    return lgSpan;
  }

  public void setLgSpan(String lgSpan) {
    this.lgSpan = lgSpan;
  }

  @Override
  public String getMdSpan() {
    return mdSpan;
  }

  public void setMdSpan(String mdSpan) {
    this.mdSpan = mdSpan;
  }

}
