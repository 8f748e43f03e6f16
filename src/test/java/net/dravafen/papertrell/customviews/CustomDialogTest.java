/*
 * Checks CustomDialog, which is built from button labels, a title, an HTML body and a listener.
 * Each button click passes its index and the body's edit text to
 * CustomDialogListener.onBtnClicked, and the dialog closes only when that call returns true.
 * Options such as the body edit text, the help panel and message copying are set on the dialog
 * before show. The show helper then idles the main looper so posted work has run before any views
 * are read.
 */
package net.dravafen.papertrell.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.dravafen.papertrell.baselibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest
{
    private Activity activity;
    private final List<String> clicks = new ArrayList<>();

    /** Records each click as "index:text"; only the first button lets the dialog close. */
    private final CustomDialog.CustomDialogListener listener = new CustomDialog.CustomDialogListener()
    {
        @Override
        public boolean onBtnClicked(int index, String editText)
        {
            clicks.add(index + ":" + editText);
            // Only index 0 returns true, so any other button leaves the dialog open. That lets the
            // first test check both outcomes on one dialog.
            return index == 0;
        }
    };

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private CustomDialog show(CustomDialog dialog)
    {
        dialog.show();
        // Runs whatever show posted to the main looper, so the views are set up before the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The buttons sit in the container with spacers between them. */
    private View button(CustomDialog dialog, int index)
    {
        LinearLayout container = dialog.findViewById(R.id.llbtncontainer);
        // Buttons sit at even child positions, so button n is child 2n; the odd children are the
        // spacers.
        return container.getChildAt(index * 2);
    }

    @Test
    public void buttonCallsListenerAndClosesOnlyWhenItReturnsTrue()
    {
        CustomDialog dialog = show(new CustomDialog(activity, new String[]{"OK", "Cancel"}, "Title", "<b>Hello</b> reader", listener));
        // The body is read as HTML, so the bold tags are dropped and only the text remains.
        assertEquals("Hello reader", ((TextView) dialog.findViewById(R.id.exitText)).getText().toString());
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.book_title)).getText().toString());

        button(dialog, 1).performClick();
        assertTrue(dialog.isShowing());
        button(dialog, 0).performClick();
        assertFalse(dialog.isShowing());
        // When there is no body edit text, the listener gets an empty string. The log records the
        // order of clicks: Cancel first, then OK.
        assertEquals("[1:, 0:]", clicks.toString());
    }

    @Test
    public void editTextInBodyHandsTypedTextToListener()
    {
        CustomDialog dialog = new CustomDialog(activity, new String[]{"Save"}, "Note", "Add a note", listener);
        // addEditTextInBody is called before show so the edit row is shown with the dialog.
        dialog.addEditTextInBody(true, "Your note", InputType.TYPE_CLASS_TEXT, "Note text");
        show(dialog);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llEt).getVisibility());
        assertEquals("Note text", ((TextView) dialog.findViewById(R.id.editTextTitle)).getText().toString());

        ((EditText) dialog.findViewById(R.id.editTextBody)).setText("my note");
        button(dialog, 0).performClick();
        assertEquals("[0:my note]", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void helpButtonTogglesHelpPanel()
    {
        // A null listener is accepted when the test never clicks a button.
        CustomDialog dialog = new CustomDialog(activity, new String[]{"OK"}, "Title", "Body", null);
        dialog.setHelpVisible(true, "How it works");
        show(dialog);
        View help = dialog.findViewById(R.id.llDialogHelp);
        View main = dialog.findViewById(R.id.llDialogMain);

        // Each tap on the help button swaps which panel is visible, the help panel or the main
        // one.
        dialog.findViewById(R.id.ibHelp).performClick();
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(View.GONE, main.getVisibility());
        assertEquals("How it works", ((TextView) dialog.findViewById(R.id.tvHelp)).getText().toString());

        dialog.findViewById(R.id.ibHelp).performClick();
        assertEquals(View.GONE, help.getVisibility());
        assertEquals(View.VISIBLE, main.getVisibility());
    }

    @Test
    public void copyPutsMessageWithoutLocPrefixOnClipboard()
    {
        CustomDialog dialog = new CustomDialog(activity, new String[]{"OK"}, "Location", "Loc. 42", null);
        dialog.allowCopyingMsg(true);
        show(dialog);

        dialog.findViewById(R.id.llCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The "Loc." prefix is removed but the space after it stays, so the clipboard holds " 42".
        assertEquals(" 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
