package ch.veltavan.swt.table;

import ch.veltavan.icons.Size;
import ch.veltavan.swt.editors.TypedCellEditSupport;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.validation.ValidationResult;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

/**
 * A column of a table or tree viewer whose rows are of type <code>T</code>, set up fluently: what
 * it shows (text, image, font, tool tip), how its cells are validated (an invalid cell is shown in
 * red, a cell with warnings in dark yellow, the messages as tool tip) and how they are edited.
 *
 * @param <T> the type of the rows
 * @param <C> the concrete column type, returned by the fluent methods
 */
public abstract class AbstractTypedViewerColumn<T, C extends AbstractTypedViewerColumn<T, C>> extends ViewerColumn
{
  /**
   * An edit of a cell: the row and the new value the cell editor delivered.
   */
  public static class Edited<T>
  {
    public final T element;
    public final Object value;

    public Edited(T element, Object value)
    {
      this.element = element;
      this.value = value;
    }
  }

  private final ColumnViewer viewer;
  private Function<T, ?> textProvider = element -> element == null ? "" : element.toString();
  private Function<T, Image> imageProvider;
  private Function<T, Font> fontProvider;
  private Function<T, String> toolTipProvider;
  private Predicate<T> validator;
  private Function<T, ValidationResult> extendedValidator;
  private Runnable changeListener = () -> {};
  private BiConsumer<T, T> rowReplacer;
  private final java.util.List<Runnable> changeNotifiers = new java.util.ArrayList<>();

  protected AbstractTypedViewerColumn(ColumnViewer viewer, Widget column)
  {
    super(viewer, column);
    this.viewer = viewer;
    setLabelProvider(new TypedLabelProvider());
  }

  @SuppressWarnings("unchecked")
  private C self()
  {
    return (C) this;
  }

  public ColumnViewer getViewer()
  {
    return viewer;
  }

  /**
   * Called after each edit of a cell of this column.
   */
  void setChangeListener(Runnable changeListener)
  {
    this.changeListener = changeListener;
  }

  /**
   * Replaces a row by the new one an edit of an immutable row produced.
   */
  void setRowReplacer(BiConsumer<T, T> rowReplacer)
  {
    this.rowReplacer = rowReplacer;
  }

  /**
   * Tells the listeners of the table that a cell of this column was changed.
   */
  public void fireChanged()
  {
    changeListener.run();
    for (Runnable notifier : new java.util.ArrayList<>(changeNotifiers))
    {
      notifier.run();
    }
  }

  /**
   * The notifier is run after each edit of a cell of this column.
   */
  public C withChangeNotifier(Runnable notifier)
  {
    changeNotifiers.add(notifier);
    return self();
  }

  public C withTextProvider(Function<T, ?> provider)
  {
    this.textProvider = provider;
    return self();
  }

  public C withImageProvider(Function<T, Image> provider)
  {
    this.imageProvider = provider;
    return self();
  }

  /**
   * Shows a checked or unchecked check box image.
   */
  public C withCheckBoxImageProvider(Predicate<T> checked)
  {
    this.textProvider = element -> "";
    this.imageProvider = element -> {
      IconFactory icons = IconFactory.get(viewer.getControl());
      return checked.test(element) ? icons.getCheckBoxChecked(Size.SIZE_16) : icons.getCheckBoxUnchecked(Size.SIZE_16);
    };
    return self();
  }

  public C withTextFont(Function<T, Font> provider)
  {
    this.fontProvider = provider;
    return self();
  }

  public C withToolTipProvider(Function<T, String> provider)
  {
    this.toolTipProvider = provider;
    return self();
  }

  /**
   * A row the validator rejects is shown as invalid.
   */
  public C withValidator(Predicate<T> isValid)
  {
    this.validator = isValid;
    return self();
  }

  /**
   * The errors and warnings of a row are shown in its cell and as tool tip.
   */
  public C withExtendedValidator(Function<T, ValidationResult> validation)
  {
    this.extendedValidator = validation;
    return self();
  }

  /**
   * Edits the cells of mutable rows: the writer changes the row in place.
   */
  public C withEditingSupport(Supplier<? extends CellEditor> editor, Function<T, ?> reader, Consumer<Edited<T>> writer)
  {
    setEditingSupport(new Support<>(this, editor, reader, (element, value) -> {
      writer.accept(new Edited<>(element, value));
      viewer.update(element, null);
    }));
    return self();
  }

  /**
   * Edits the cells of mutable rows: the writer changes the row in place.
   */
  public C withEditingSupport(Supplier<? extends CellEditor> editor, Function<T, ?> reader, BiConsumer<T, Object> writer)
  {
    return withEditingSupport(editor, reader, (Consumer<Edited<T>>) edit -> writer.accept(edit.element, edit.value));
  }

  /**
   * Edits the cells of immutable rows: the applier returns the changed row, which replaces the row.
   */
  public <V> C withImmutableEditingSupport(Supplier<? extends CellEditor> editor, Function<T, V> reader,
          BiFunction<T, V, T> applier)
  {
    setEditingSupport(new Support<>(this, editor, reader, (element, value) -> {
      @SuppressWarnings("unchecked")
      T changed = applier.apply(element, (V) value);
      if (rowReplacer != null)
      {
        rowReplacer.accept(element, changed);
      }
    }));
    return self();
  }

  /**
   * Edits the text of the cells of immutable rows.
   */
  public C withImmutableStringEditingSupport(Supplier<? extends CellEditor> editor, Function<T, String> reader,
          BiFunction<T, String, T> applier)
  {
    return withImmutableEditingSupport(editor, reader,
            (BiFunction<T, String, T>) (element, value) -> applier.apply(element, value == null ? "" : value));
  }

  private ValidationResult validate(T element)
  {
    if (validator != null && !validator.test(element))
    {
      return ValidationResult.error("Invalid value");
    }
    if (extendedValidator != null)
    {
      ValidationResult result = extendedValidator.apply(element);
      return result == null ? ValidationResult.SUCCESS : result;
    }
    return ValidationResult.SUCCESS;
  }

  private static final class Support<T> extends TypedCellEditSupport<T>
  {
    private final AbstractTypedViewerColumn<T, ?> column;
    private final Supplier<? extends CellEditor> editorSupplier;
    private final Function<T, ?> reader;
    private final BiConsumer<T, Object> writer;
    private CellEditor editor;

    private Support(AbstractTypedViewerColumn<T, ?> column, Supplier<? extends CellEditor> editorSupplier,
            Function<T, ?> reader, BiConsumer<T, Object> writer)
    {
      super(column.getViewer());
      this.column = column;
      this.editorSupplier = editorSupplier;
      this.reader = reader;
      this.writer = writer;
    }

    @Override
    protected Object readValue(T element)
    {
      return reader.apply(element);
    }

    @Override
    protected void applyValue(T element, Object value)
    {
      if (java.util.Objects.equals(reader.apply(element), value))
      {
        return;
      }
      writer.accept(element, value);
      column.fireChanged();
    }

    @Override
    protected CellEditor getCellEditorOf(T element)
    {
      if (editor == null || editor.getControl() == null || editor.getControl().isDisposed())
      {
        editor = editorSupplier.get();
      }
      return editor;
    }
  }

  private final class TypedLabelProvider extends ColumnLabelProvider
  {
    @SuppressWarnings("unchecked")
    private T typed(Object element)
    {
      return (T) element;
    }

    @Override
    public String getText(Object element)
    {
      Object text = textProvider.apply(typed(element));
      return text == null ? "" : text.toString();
    }

    @Override
    public Image getImage(Object element)
    {
      return imageProvider == null ? null : imageProvider.apply(typed(element));
    }

    @Override
    public Font getFont(Object element)
    {
      return fontProvider == null ? null : fontProvider.apply(typed(element));
    }

    @Override
    public Color getForeground(Object element)
    {
      ValidationResult result = validate(typed(element));
      if (result.hasErrors())
      {
        return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
      }
      if (result.hasWarnings())
      {
        return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_YELLOW);
      }
      return null;
    }

    @Override
    public String getToolTipText(Object element)
    {
      ValidationResult result = validate(typed(element));
      if (!result.isSuccess())
      {
        return result.toToolTipString();
      }
      return toolTipProvider == null ? null : toolTipProvider.apply(typed(element));
    }
  }
}
