/*
 * Inline CSS fragments for the message elements built by MessageElementFactory, with the warning
 * and error icons embedded as base64 data URIs when the interface is first initialized.
 */
package ch.veltavan.ivy.pagedesigner.extensions.utils;

import ch.veltavan.icons.Category;

public interface IStyleConstants {

    public static final String WARNING_ICON_BASE64 = IconUtils.getIconAsString(Category.APPLICATION_BASICS, "warning", 16);
    public static final String ERROR_ICON_BASE64 = IconUtils.getIconAsString(Category.APPLICATION_BASICS, "error", 16);

    public static final String BACKGROUND_STYLE = "background-repeat:no-repeat;background-position:3px center;";
    public static final String MESSAGE_ELEMENT_STYLE = "border:1px solid silver;background-color:#FFF;background-repeat:no-repeat;background-position:3px center;";
    public static final String ICON_PADDING = "padding:2px 4px 2px 22px !important;";
    /**
     * The 22px left padding leaves room for the 16px icon, which MESSAGE_ELEMENT_STYLE places 3px
     * from the left edge without repeating; if icon loading failed, the URL is empty.
     */
    public static final String WARNING_BACKGROUND = "padding:2px 4px 2px 22px !important;background-image:url(" + WARNING_ICON_BASE64 + ");";
    public static final String ERROR_BACKGROUND = "padding:2px 4px 2px 22px !important;background-image:url(" + ERROR_ICON_BASE64 + ");";
    public static final String FONT_PADDING = "margin:0px !important;line-height:16px;";
    public static final String MESSAGE_FONT = "text-align:left;font-family:Arial;font-size:14px;font-weight:200;" + FONT_PADDING ;
    /**
     * All three level styles share the same font prefix and FONT_PADDING. Information adds plain
     * padding and silver text, while warning and error add their icon background plus a matching
     * text and border colour.
     */
    public static final String INFORMATION_STYLE = "text-align:left;font-family:Arial;font-size:14px;font-weight:200;" + FONT_PADDING + "padding:2px 4px!important; color:silver;";
    public static final String WARNING_STYLE = "text-align:left;font-family:Arial;font-size:14px;font-weight:200;" + FONT_PADDING + WARNING_BACKGROUND + "color:#FF9900;border-color:#FF9900;";
    public static final String ERROR_STYLE = "text-align:left;font-family:Arial;font-size:14px;font-weight:200;" + FONT_PADDING + ERROR_BACKGROUND + "color:#FF0000;border-color:#FF0000;";
    
    public static final String BLOCK_STYLE = "width: 100%;display: inline-block;";

}
