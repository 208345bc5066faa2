package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.Tagable;

/**
 * <p>A User Task creates a single task and calls a dialog when that task is worked on.
 */
public interface UserTask extends Activity,
        SingleTaskCreator,
        ExceptionCaller,
        DialogCaller,
        Tagable
{
}
