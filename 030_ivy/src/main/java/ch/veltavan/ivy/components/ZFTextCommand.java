/*
 * Writes one inscription of a field, the text stored under a key field, and remembers the previous
 * text so undo can restore it. Both execute and undo notify listeners with the path made of field
 * and key.
 */
package ch.veltavan.ivy.components;

import ch.veltavan.ivy.components.exception.ConstraintException;
import ch.veltavan.ivy.components.exception.ObjectLostException;

/**
 * A command that inserts or changes inscriptions.<p>
 */
public class ZFTextCommand extends ZFFieldCommand {

    private ZField key;
    private String text;
    private String oldText;
    private boolean executed = false;

    public ZFTextCommand(ZField field, ZField _key, String _text, ZFacade zFacade) {
        super(field, zFacade);
        this.key = _key;
        this.text = _text;
    }

    /**
     * Constructor where an aspect string identifies the key.
     */
    public ZFTextCommand(ZField field, String aspect, String _text, ZFacade zFacade)
            throws ObjectLostException {
        // The aspect is resolved to a key field of the field's class before delegating, so an
        // unknown aspect throws ObjectLostException from the constructor.
        this(field, zFacade.findFieldWithAspect(aspect, field.getZClass()),
                _text, zFacade);
    }

    @Override
    public String toString() {
        return "ZFTextCommand(" + field() + "." + key
                + " = >>" + text + "<<>>" + oldText + "<<)";
    }

    public final boolean isUseful() {
        return !field().getText(key).equals(text);
    }

    @Override
    protected void performExecute() throws ConstraintException {
        oldText = field().getText(key);
        field().putText(key, text);
        executed = true;
        listeners().inscriptionChanged(new ZPath(field(), key));
    }

    @Override
    public boolean isUndoable() {
        return true;
    }

    @Override
    protected void performUndo() throws ConstraintException {
        // Undo before any execute is a no-op, so oldText, still null then, is never written.
        if (!executed) {
            return;
        }
        field().putText(key, oldText);
        listeners().inscriptionChanged(new ZPath(field(), key));
    }

}
