/*
 * Swing-style tag editor built with SWT: a combo and an add button on the left, and on the right a
 * wrapping row of buttons, one for each tag. The tag buttons are the only storage: getTags reads
 * their texts in order, setTags reconciles them with a new list, and clicking a tag button
 * disposes it. Registered ModifyListeners are notified only when the user adds or removes a tag,
 * not by setTags. The Option fixed at construction decides whether the combo accepts free text or
 * only the predefined entries.
 */
package ch.veltavan.ivy.guiComponents.swt;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.process.model.value.Tags;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.swt.shell.RootTestShell;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

public class TagsComposite extends Composite
{
  public static enum Option
  {
    NO_USER_DEFINED_TAGS,
    USER_CAN_DEFINE_OWN_TAGS
  }

  private Composite viewComposite;
  private Combo tags;
  private final List<ModifyListener> listeners = new ArrayList<>();
  private final Option option;

  public TagsComposite(Composite parent, Option option)
  {
    super(parent, SWT.NONE);
    setBackground(parent.getBackground());
    this.option = option;
    GridLayout l = new GridLayout(2, false);
    l.marginWidth = 0;
    l.marginHeight = 0;
    setLayout(l);
    createAddComposite();
    createViewComposite();
  }

  /**
   * Every child of viewComposite is created by addTag, which is what makes the Button cast hold.
   */
  public Tags getTags()
  {
    String[] values = Stream.of(viewComposite.getChildren())
        .map(Button.class::cast)
        .map(Button::getText)
        .toArray(String[]::new);
    return new Tags(values);
  }

  /**
   * Rewrites buttons in place instead of recreating them, and lays the control out again only when
   * a text, the count or both changed.
   */
  public void setTags(Tags tags)
  {
    Control[] buttons = viewComposite.getChildren();
    List<String> values = tags.toList();

    boolean changed = modifyExistingButtons(buttons, values);
    changed |= addNewButtons(buttons, values);

    if (changed)
    {
      refreshUi();
    }
  }

  /**
   * In read-only mode the first entry is preselected so the add button has a value; an empty list
   * leaves the combo text unchanged.
   */
  public void setPredefinedTags(Tags predefinedTags)
  {
    List<String> values = predefinedTags.toList();
    this.tags.setItems(values.toArray(String[]::new));
    if (Option.NO_USER_DEFINED_TAGS == option && !values.isEmpty())
    {
      this.tags.setText(values.get(0));
    }
  }
  
  public void addModifyListener(ModifyListener listener)
  {
    listeners.add(listener);
  }

  public void removeModifyListener(ModifyListener listener)
  {
    listeners.remove(listener);
  }

  /**
   * Buttons are matched to values by position. With 3 buttons and values [a, b], the first two are
   * given the texts a and b if they differ, and the third is disposed.
   */
  private boolean modifyExistingButtons(Control[] buttons, List<String> values)
  {
    int index = 0;
    boolean changed = false;
    for (Control button : buttons)
    {
      if (index < values.size())
      {
        Button btn = (Button) button;
        String tag = values.get(index);
        if (!Objects.equals(btn.getText(), tag))
        {
          changed = true;
          btn.setText(values.get(index));
        }
      }
      else
      {
        changed = true;
        button.dispose();
      }

      index++;
    }
    return changed;
  }

  /**
   * Starts after the existing buttons, so with 1 button and values [a, b, c] it adds b and c; when
   * there are more buttons than values, nothing is added.
   */
  private boolean addNewButtons(Control[] buttons, List<String> values)
  {
    boolean changed = false;
    for (int index = buttons.length; index < values.size(); index++)
    {
      changed = true;
      addTag(values.get(index));
    }
    return changed;
  }

  private void createViewComposite()
  {
    viewComposite = new Composite(this, SWT.NONE);
    RowLayout rowLayout = new RowLayout();
    rowLayout.marginTop = 0;
    rowLayout.marginBottom = 0;
    rowLayout.marginRight = 0;
    rowLayout.marginLeft = 0;
    viewComposite.setLayout(rowLayout);
    viewComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
  }

  private void createAddComposite()
  {
    Composite addComposite = new Composite(this, SWT.NONE);
    addComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
    GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    addComposite.setLayout(layout);

    int flags = SWT.NONE;
    if (Option.NO_USER_DEFINED_TAGS == option)
    {
      flags = SWT.READ_ONLY;
    }
    GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
    layoutData.widthHint = 100;
    
    tags = new Combo(addComposite, flags);
    tags.setLayoutData(layoutData);
    // Pressing Enter in the combo fires a default selection and adds the tag, just as the add
    // button does.
    tags.addSelectionListener(SelectionListener.widgetDefaultSelectedAdapter(this::tagAdded));

    Button addButton = new Button(addComposite, SWT.NONE);
    addButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(this::tagAdded));
    addButton.setImage((Image) IconFactory.get(addButton).getAdd(Size.SIZE_16));
  }

  /**
   * Empty text and a tag already shown are rejected silently, with no listener call.
   */
  private void tagAdded(SelectionEvent event)
  {
    String tag = tags.getText();
    if (StringUtils.isEmpty(tag) || getTags().contains(tag))
    {
      // tag not allowed
      return;
    }
    addTag(Tags.format(tag));
    refreshUi();
    modified(event);
  }

  private void addTag(String tag)
  {
    Button tagButton = new Button(viewComposite, SWT.NONE);
    tagButton.setText(tag);
    // The button is laid out right to left, so its icon sits at the end of the text rather than
    // the start.
    tagButton.setOrientation(SWT.RIGHT_TO_LEFT);
    tagButton.setImage((Image) IconFactory.get(tagButton).getForbidden(Size.SIZE_16));
    tagButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(this::tagRemoved));
  }

  /**
   * Lays out the button row and then this composite, so the grid can take a new height when the
   * tags wrap onto more rows.
   */
  private void refreshUi()
  {
    viewComposite.layout();
    layout();
    viewComposite.update();
  }

  /* pkg */ void tagRemoved(SelectionEvent event)
  {
    event.widget.dispose();
    refreshUi();
    modified(event);
  }

  /**
   * Builds a synthetic ModifyEvent whose source is this composite rather than the clicked button,
   * so listeners see the whole tag control as the thing that changed.
   */
  private void modified(SelectionEvent selectionEvent)
  {
    Event event = new Event();
    event.display = selectionEvent.display;
    event.widget = this;
    ModifyEvent modifyEvent = new ModifyEvent(event);
    listeners.forEach(listener -> listener.modifyText(modifyEvent));
  }

  /**
   * Standalone demo that opens a test shell with two predefined tags and free text allowed.
   */
  public static void main(String[] args)
  {
    RootTestShell.run(parent ->
    {
      TagsComposite tags = new TagsComposite(parent, Option.USER_CAN_DEFINE_OWN_TAGS);
      tags.setPredefinedTags(Tags.EMPTY
              .add("connector")
              .add("deprecated"));
      return tags;
    });
  }
}
