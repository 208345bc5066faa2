package ch.veltavan.ivy.dialog.form.component.input;

import ch.veltavan.ivy.dialog.form.Form;
import ch.veltavan.ivy.dialog.form.VisibleComponentImpl;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Text extends VisibleComponentImpl implements Form.Component {

  public enum TextType {
    RAW, MARKDOWN
  }

  public enum TextIconStyle {
    INLINE, BLOCK
  };

  /**
   * Defaults are RAW content and INLINE icon style, with empty content and icon.
   */
  private TextType type = TextType.RAW;

  private String content = "";
  private String icon    = "";
  private TextIconStyle iconStyle = TextIconStyle.INLINE;

  public Text() {
  }

  /**
   * Create a new Text component. For configuration use the setter.
   * @param content 
   */
  public Text(String content) {
    // Sets only the content. Type, icon and icon style keep their defaults.
    this.content = content;
  }

  /**
   * Get type
   * @return type
   */
  public TextType getType() {
    return type;
  }

  /**
   * Set type
   * @param type
   */
  public void setType(TextType type) {
    this.type = type;
  }

  /**
   * Get content
   * @return content
   */
  public String getContent() {
    return content;
  }

  /**
   * Set content
   * @param content
   */
  public void setContent(String content) {
    this.content = content;
  }

  /**
   * Get icon
   * @return icon
   */
  public String getIcon() {
    return icon;
  }

  /**
   * Set icon
   * @param icon
   */
  public void setIcon(String icon) {
    this.icon = icon;
  }

  /**
   * Get iconStyle
   * @return iconStyle
   */
  public TextIconStyle getIconStyle() {
    return iconStyle;
  }

  /**
   * Set iconStyle
   * @param iconStyle
   */
  public void setIconStyle(TextIconStyle iconStyle) {
    this.iconStyle = iconStyle;
  }

  @Override
  public String toString() {
    // Built from the fields by reflection in JSON style, so new fields show up without changes
    // here.
    return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
  }

}
