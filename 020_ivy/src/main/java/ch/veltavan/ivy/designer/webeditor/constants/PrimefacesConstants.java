/*
 * Builds a single read-only lookup from PrimeFaces tag names to their component classes once, when
 * the class is initialised. Callers read COMPONENTS by tag name and get the matching Class object,
 * or null when the tag is not listed. Nothing is instantiated here, and the map cannot change
 * after the static block runs.
 */
package ch.veltavan.ivy.designer.webeditor.constants;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.primefaces.component.accordionpanel.AccordionPanel;
import org.primefaces.component.autocomplete.AutoComplete;
import org.primefaces.component.blockui.BlockUI;
import org.primefaces.component.breadcrumb.BreadCrumb;
import org.primefaces.component.button.Button;
import org.primefaces.component.calendar.Calendar;
import org.primefaces.component.carousel.Carousel;
import org.primefaces.component.chart.Chart;
import org.primefaces.component.checkbox.Checkbox;
import org.primefaces.component.clock.Clock;
import org.primefaces.component.colorpicker.ColorPicker;
import org.primefaces.component.columntoggler.ColumnToggler;
import org.primefaces.component.commandbutton.CommandButton;
import org.primefaces.component.confirmdialog.ConfirmDialog;
import org.primefaces.component.contentflow.ContentFlow;
import org.primefaces.component.contextmenu.ContextMenu;
import org.primefaces.component.dashboard.Dashboard;
import org.primefaces.component.datagrid.DataGrid;
import org.primefaces.component.datalist.DataList;
import org.primefaces.component.datascroller.DataScroller;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.component.dialog.Dialog;
import org.primefaces.component.dock.Dock;
import org.primefaces.component.fieldset.Fieldset;
import org.primefaces.component.fileupload.FileUpload;
import org.primefaces.component.galleria.Galleria;
import org.primefaces.component.growl.Growl;
import org.primefaces.component.imagecropper.ImageCropper;
import org.primefaces.component.inplace.Inplace;
import org.primefaces.component.inputmask.InputMask;
import org.primefaces.component.inputswitch.InputSwitch;
import org.primefaces.component.inputtext.InputText;
import org.primefaces.component.inputtextarea.InputTextarea;
import org.primefaces.component.keyboard.Keyboard;
import org.primefaces.component.lightbox.LightBox;
import org.primefaces.component.link.Link;
import org.primefaces.component.log.Log;
import org.primefaces.component.megamenu.MegaMenu;
import org.primefaces.component.menu.Menu;
import org.primefaces.component.menubar.Menubar;
import org.primefaces.component.menubutton.MenuButton;
import org.primefaces.component.message.Message;
import org.primefaces.component.messages.Messages;
import org.primefaces.component.mindmap.Mindmap;
import org.primefaces.component.multiselectlistbox.MultiSelectListbox;
import org.primefaces.component.notificationbar.NotificationBar;
import org.primefaces.component.orderlist.OrderList;
import org.primefaces.component.outputpanel.OutputPanel;
import org.primefaces.component.overlaypanel.OverlayPanel;
import org.primefaces.component.panel.Panel;
import org.primefaces.component.panelgrid.PanelGrid;
import org.primefaces.component.panelmenu.PanelMenu;
import org.primefaces.component.password.Password;
import org.primefaces.component.photocam.PhotoCam;
import org.primefaces.component.picklist.PickList;
import org.primefaces.component.progressbar.ProgressBar;
import org.primefaces.component.radiobutton.RadioButton;
import org.primefaces.component.rating.Rating;
import org.primefaces.component.resizable.Resizable;
import org.primefaces.component.ring.Ring;
import org.primefaces.component.schedule.Schedule;
import org.primefaces.component.scrollpanel.ScrollPanel;
import org.primefaces.component.selectbooleanbutton.SelectBooleanButton;
import org.primefaces.component.selectbooleancheckbox.SelectBooleanCheckbox;
import org.primefaces.component.selectcheckboxmenu.SelectCheckboxMenu;
import org.primefaces.component.selectmanybutton.SelectManyButton;
import org.primefaces.component.selectmanycheckbox.SelectManyCheckbox;
import org.primefaces.component.selectmanymenu.SelectManyMenu;
import org.primefaces.component.selectonebutton.SelectOneButton;
import org.primefaces.component.selectonelistbox.SelectOneListbox;
import org.primefaces.component.selectonemenu.SelectOneMenu;
import org.primefaces.component.selectoneradio.SelectOneRadio;
import org.primefaces.component.signature.Signature;
import org.primefaces.component.slidemenu.SlideMenu;
import org.primefaces.component.slider.Slider;
import org.primefaces.component.spinner.Spinner;
import org.primefaces.component.splitbutton.SplitButton;
import org.primefaces.component.spotlight.Spotlight;
import org.primefaces.component.stack.Stack;
import org.primefaces.component.sticky.Sticky;
import org.primefaces.component.tabmenu.TabMenu;
import org.primefaces.component.tabview.TabView;
import org.primefaces.component.tagcloud.TagCloud;
import org.primefaces.component.terminal.Terminal;
import org.primefaces.component.texteditor.TextEditor;
import org.primefaces.component.tieredmenu.TieredMenu;
import org.primefaces.component.toolbar.Toolbar;
import org.primefaces.component.tooltip.Tooltip;
import org.primefaces.component.tree.Tree;
import org.primefaces.component.treetable.TreeTable;
import org.primefaces.component.watermark.Watermark;
import org.primefaces.component.wizard.Wizard;

/**
 * Maps PrimeFaces tag names to their component classes.
 */
public final class PrimefacesConstants
{

  /**
   * Private constructor; the class holds only the static COMPONENTS map, so no instances are
   * needed.
   */
  private PrimefacesConstants()
  {
  }

  /**
   * Holds 92 entries, one per distinct key. Lookups are exact and case-sensitive: get("dataTable")
   * returns DataTable.class, while get("DataTable") or get("p:dataTable") returns null.
   */
  public static final Map<String, Class<?>> COMPONENTS;
  static
  {
    // Filled through a local variable and published only after the last put, so COMPONENTS is
    // never seen half-built. HashMap keeps no insertion order, so the order of the put lines has
    // no effect.
    Map<String, Class<?>> map = new HashMap<String, Class<?>>();
    // Keys are tag names without a namespace prefix, in camelCase with a lowercase first letter,
    // for example accordionPanel.
    map.put("accordionPanel", AccordionPanel.class);
    map.put("autoComplete", AutoComplete.class);
    map.put("blockUI", BlockUI.class);
    map.put("breadCrumb", BreadCrumb.class);
    // "button" and "commandButton" are separate keys with separate classes, so one cannot stand in
    // for the other.
    map.put("button", Button.class);
    map.put("calendar", Calendar.class);
    map.put("carousel", Carousel.class);
    // A single key, "chart", maps to the Chart class.
    map.put("chart", Chart.class);
    map.put("checkbox", Checkbox.class);
    map.put("clock", Clock.class);
    map.put("colorPicker", ColorPicker.class);
    map.put("columnToggler", ColumnToggler.class);
    map.put("commandButton", CommandButton.class);
    map.put("confirmDialog", ConfirmDialog.class);
    map.put("contentFlow", ContentFlow.class);
    map.put("contextMenu", ContextMenu.class);
    map.put("dashboard", Dashboard.class);
    map.put("dataGrid", DataGrid.class);
    map.put("dataList", DataList.class);
    map.put("dataScroller", DataScroller.class);
    map.put("dataTable", DataTable.class);
    map.put("dialog", Dialog.class);
    map.put("dock", Dock.class);
    // textEditor sits between dock and fieldset rather than in alphabetical order; since HashMap
    // order is irrelevant, this placement does not change lookups.
    map.put("textEditor", TextEditor.class);
    map.put("fieldset", Fieldset.class);
    map.put("fileUpload", FileUpload.class);
    map.put("galleria", Galleria.class);
    map.put("growl", Growl.class);
    map.put("imageCropper", ImageCropper.class);
    map.put("inplace", Inplace.class);
    map.put("inputMask", InputMask.class);
    // inputSwitch, inputText and inputTextarea share a prefix but are three distinct keys; only
    // the full name matches.
    map.put("inputSwitch", InputSwitch.class);
    map.put("inputText", InputText.class);
    map.put("inputTextarea", InputTextarea.class);
    map.put("keyboard", Keyboard.class);
    map.put("lightBox", LightBox.class);
    map.put("link", Link.class);
    map.put("log", Log.class);
    map.put("megaMenu", MegaMenu.class);
    map.put("menu", Menu.class);
    map.put("menubar", Menubar.class);
    map.put("menuButton", MenuButton.class);
    // "message" and "messages" differ only by a trailing s; exact matching keeps them apart, each
    // with its own class.
    map.put("message", Message.class);
    map.put("messages", Messages.class);
    map.put("mindmap", Mindmap.class);
    map.put("multiSelectListbox", MultiSelectListbox.class);
    map.put("notificationBar", NotificationBar.class);
    map.put("orderList", OrderList.class);
    map.put("outputPanel", OutputPanel.class);
    map.put("overlayPanel", OverlayPanel.class);
    // panel, panelGrid and panelMenu are separate entries, as are outputPanel, overlayPanel and
    // scrollPanel.
    map.put("panel", Panel.class);
    map.put("panelGrid", PanelGrid.class);
    map.put("panelMenu", PanelMenu.class);
    map.put("password", Password.class);
    map.put("photoCam", PhotoCam.class);
    map.put("pickList", PickList.class);
    map.put("progressBar", ProgressBar.class);
    map.put("radioButton", RadioButton.class);
    map.put("rating", Rating.class);
    map.put("resizable", Resizable.class);
    map.put("ring", Ring.class);
    map.put("schedule", Schedule.class);
    map.put("scrollPanel", ScrollPanel.class);
    // The select* keys each name one variant, such as selectOneMenu or selectManyCheckbox, and a
    // lookup must use that full variant name.
    map.put("selectBooleanButton", SelectBooleanButton.class);
    map.put("selectBooleanCheckbox", SelectBooleanCheckbox.class);
    map.put("selectCheckboxMenu", SelectCheckboxMenu.class);
    map.put("selectManyButton", SelectManyButton.class);
    map.put("selectManyCheckbox", SelectManyCheckbox.class);
    map.put("selectManyMenu", SelectManyMenu.class);
    map.put("selectOneButton", SelectOneButton.class);
    map.put("selectOneListbox", SelectOneListbox.class);
    map.put("selectOneMenu", SelectOneMenu.class);
    map.put("selectOneRadio", SelectOneRadio.class);
    map.put("signature", Signature.class);
    map.put("slideMenu", SlideMenu.class);
    map.put("slider", Slider.class);
    map.put("spinner", Spinner.class);
    map.put("splitButton", SplitButton.class);
    map.put("spotlight", Spotlight.class);
    map.put("stack", Stack.class);
    map.put("sticky", Sticky.class);
    // tabMenu and tabView are two different tags with two different classes.
    map.put("tabMenu", TabMenu.class);
    map.put("tabView", TabView.class);
    map.put("tagCloud", TagCloud.class);
    map.put("terminal", Terminal.class);
    map.put("tieredMenu", TieredMenu.class);
    map.put("toolbar", Toolbar.class);
    map.put("tooltip", Tooltip.class);
    map.put("tree", Tree.class);
    map.put("treeTable", TreeTable.class);
    map.put("watermark", Watermark.class);
    // To add a tag, import its class and add a put line before the wrapping step below. A key that
    // is already present would silently replace the earlier class.
    map.put("wizard", Wizard.class);
    // put or remove through the read-only view throws UnsupportedOperationException. The local
    // HashMap has no other reference, so the entries stay fixed after class initialisation.
    COMPONENTS = Collections.unmodifiableMap(map);
  }

}
