/*
 * A search field that joins a drop-down tool item, a single-line StyledText and a clear icon in
 * one white row. While empty, the text shows a grey prompt. Listeners keep the caret in front of
 * the prompt, strip the prompt as soon as the user types, and restore it when the text becomes
 * empty. Menu items carry a value: choosing one records it as the selection and copies its image
 * onto the tool item, where getSelectedData reads it.
 */
package ch.veltavan.ivy.designer.cm.ui.widget;

import ch.veltavan.ivy.designer.cm.ui.views.cmstree.icons.CoImageFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ComboInput extends Composite {

  /**
   * It is 30 characters long, and getText reports a field holding exactly this string as empty.
   */
  private static final String PROMPT_TEXT = "Enter filter criteria <Ctrl+F>";
  
  private ToolItem fToolItem;
  private Menu fMenu;
  private MenuItem fSelectedItem;
  private StyledText fText;
  private Label fClearLabel;
  /**
   * Kept so that listeners also reach items added later; see addItemDefaultSelectListeners.
   */
  private final List<SelectionListener> fSelectListeners = new ArrayList<SelectionListener>();
  
  public ComboInput(Composite parent, int style) {
    super(parent, style);
    initComponents();
    addListener();
    showPromptText();
  }

  private void addListener() {
    // Setting doit lets traversal keys such as Tab move focus out of the field instead of being
    // taken by the text.
    fText.addTraverseListener(traverseEvent -> {
        traverseEvent.doit = true;
      });
    
    fText.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent selectionEvent) {
        // Clicks or selections made while the prompt shows put the caret back at 0, so typed
        // characters land in front of the prompt.
        if (isShowingPromptText()) {
          fText.setSelection(0);
        }
      }
    });

    fText.addListener(SWT.MouseDown, event -> {
      if (isShowingPromptText()) {
        fText.setSelection(0);
      }
    });
    
    fText.addModifyListener(modifyEvent -> {
        // Typing over the prompt yields the new text followed by the prompt; for example, "a"
        // gives a 31-character string ending in the 30-character prompt. The suffix is removed,
        // the default colour restored and the caret moved to the end. The length test keeps the
        // bare prompt from being stripped to empty.
        if(fText.getText().endsWith(PROMPT_TEXT) && (fText.getText().length() > PROMPT_TEXT.length())) {
          fText.setText(Strings.CS.removeEnd(fText.getText(), PROMPT_TEXT));
          fText.setForeground(null);
          fText.setSelection((fText.getText().length()));
        }
        // showPromptText calls setText, which re-enters this listener once; the text then equals
        // the prompt, so neither branch fires again.
        if(StringUtils.isEmpty(fText.getText())) {
          showPromptText();
        }
    });

    // Prevent deletion of prompt text.
    fText.addVerifyKeyListener(event -> {
        // These keys could move the caret into the prompt or delete part of it, so they are
        // swallowed while it shows; other keys still reach the text.
        if(isShowingPromptText()) {
          switch (event.keyCode) {
          case SWT.DEL:
          case SWT.ARROW_LEFT:
          case SWT.ARROW_RIGHT:
          case SWT.HOME:
          case SWT.END:
            event.doit = false;
            break;
          }
        }
    });
    
    fText.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        // getText reports an empty string while the prompt shows, so the clear icon stays hidden
        // then.
        if (getText().isEmpty()) {
          setClearLabelVisibility(false);
        } else {
          setClearLabelVisibility(true);
        }
      }
    });
    
    fText.addFocusListener(new FocusListener() {
      @Override
      public void focusGained(FocusEvent e) {
        if (isShowingPromptText()) {
          fText.setSelection(0);
        }
      }

      @Override
      public void focusLost(FocusEvent e) {
        if (StringUtils.isEmpty(fText.getText())) {
          showPromptText();
        }
      }
      
    });

  }

  private boolean isShowingPromptText() {
    return PROMPT_TEXT.equals(fText.getText());
  }

  /**
   * Builds the three grid columns in order: tool bar, text that grabs extra width, and clear
   * label. Zero margins and spacing make them look like one field. This must run before
   * addListener, which uses fText.
   */
  public final void initComponents() {
    setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
    GridLayout gl = new GridLayout(3, false);
    gl.verticalSpacing = 0;
    gl.marginWidth = 0;
    gl.horizontalSpacing = 0;
    gl.marginHeight = 0;
    setLayout(gl);
    
    ToolBar fToolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
    fToolBar.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
    fToolItem = new ToolItem(fToolBar, SWT.DROP_DOWN);
    fToolItem.setImage(CoImageFactory.get().getIconA());
    fMenu = new Menu(getShell(), SWT.POP_UP);
    addDropDownListener(fToolBar, fToolItem, fMenu);

    fText = new StyledText(this, SWT.SINGLE);
    fText.setMargins(4, 0, 0, 0);
    fText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    createClearLabel();
    
  }

  private void showPromptText() {
    fText.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
    fText.setText(PROMPT_TEXT);
    fText.setSelection(0);
  }
  
  private void createClearLabel() {
    GridData gridData = new GridData();
    fClearLabel = new Label(this, SWT.SHADOW_NONE);
    fClearLabel.setLayoutData(gridData);
    fClearLabel.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

    Image imgClear = CoImageFactory.get().getClear();
    fClearLabel.setImage(imgClear);

    // The label starts excluded from the layout, so the text fills its column until something is
    // typed.
    setClearLabelVisibility(false);
   
    fClearLabel.addListener(SWT.MouseDown, e -> {
        setClearLabelVisibility(false);
        showPromptText();
        fText.setSelection(0);
    });

  }
  
  private void setClearLabelVisibility(boolean isVisible) {
    if (fClearLabel != null && !fClearLabel.isDisposed()) {
      GridData data = (GridData)fClearLabel.getLayoutData();
      // Excluding the cell as well as hiding it lets the text column widen into the freed space;
      // layout(false) re-lays the row without flushing cached sizes.
      data.exclude = !isVisible;
      fClearLabel.setLayoutData(data);
      fClearLabel.setVisible(isVisible);
      layout(false);
    }
  }
  
  @Override
  public boolean setFocus() {
    return fText.setFocus();
  }
  
  public void selectAll() {
    if(!isShowingPromptText()) {
      fText.selectAll();
    }
  }
  
  private void addDropDownListener(final ToolBar toolBar, final ToolItem toolItem, final Menu menu) {
    toolItem.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        // Opens the menu just below the tool item's bottom-left corner, converted to display
        // coordinates, whether the arrow or the item body was clicked.
        Rectangle bounds = toolItem.getBounds();
        Point point = toolBar.toDisplay(bounds.x, bounds.y + bounds.height);
        menu.setLocation(point);
        menu.setVisible(true);
      }
    });
  }

  /**
   * Creates a new menu item.
   * @param image - the image to show in combo
   * @param label - the label of the item
   * @param value - the search value
   */
  public void addItem(Image image, String label, Object value) {
    MenuItem item = new MenuItem(fMenu, SWT.PUSH);
    item.setImage(image);
    item.setText(label);
    item.setData(value);
    addItemDefaultSelectListeners(item);
  }

  /**
   * Adds the selection listeners to the given item
   * @param item
   */
  private void addItemDefaultSelectListeners(final MenuItem item) {
    // Registered first, so the selection is updated before any external listener on the same item
    // runs.
    item.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        select(item);
      }
    });
    for (SelectionListener listener : fSelectListeners) {
      item.addSelectionListener(listener);
    }
  }

  public void addSelectItemListener(SelectionListener listener) {
    fSelectListeners.add(listener);
    // Applies to items already in the menu; items added later pick the listener up from
    // fSelectListeners.
    for (MenuItem item : fMenu.getItems()) {
      item.addSelectionListener(listener);
    }
  }
  
  /**
   * Select item with the given index
   * @param index
   */
  public void select(int index) {
    // An index outside the menu's item count throws ArrayIndexOutOfBoundsException.
    MenuItem slcItem = fMenu.getItems()[index];
    select(slcItem);
  }
  
  /**
   * Select with the given data
   * @param data
   */
  public void selectData(Object data) {
    if (data == null) {
      return;
    }
    for (MenuItem item : fMenu.getItems()) {
      // Compares with equals on the given value; the first matching item wins, and no match leaves
      // the selection unchanged.
      if (data.equals(item.getData())) {
        select(item);
        return;
      }
    }
  }
  
  public void setToolTipText(String string) {
    fText.setToolTipText(string);
    fToolItem.setToolTipText(string);
  }
  
  /**
   * Selects the item and shows its image
   * @param item
   */
  protected void select(MenuItem item) {
    // Selection listeners are not notified here; they run only when a menu item is clicked.
    fSelectedItem = item;
    fToolItem.setImage(fSelectedItem.getImage());
  }
  
  /**
   * Removes all search items and clears the selection.
   */
  public void removeItems() {
    // Registered listeners stay in fSelectListeners and are attached to any items added
    // afterwards.
    fSelectedItem = null;
    fToolItem.setImage(null);
    for (MenuItem item : fMenu.getItems()) {
      item.dispose();
    }
  }
  
  /**
   * @return the search value
   */
  public Object getSelectedData() {
    if (fSelectedItem == null) {
      return null;
    }
    return fSelectedItem.getData();
  }

  /**
   * @return the text from the text input field 
   */
  public String getText() {
    if (isShowingPromptText()) {
      return "";
    }
    return fText.getText();
  }
  
  public StyledText getInput() {
    return fText;
  }
  
  public ToolItem getComboSimulation() {
    return fToolItem;
  }  

  public MenuItem getSelectedItem() {
    return fSelectedItem;
  }

  public void setSelectedItem(MenuItem selectedItem) {
    // Unlike select, this leaves the tool item's image unchanged.
    fSelectedItem = selectedItem;
  }

  public void addModifyListener(ModifyListener modifyListener) {
    fText.addModifyListener(modifyListener);
  }
}
