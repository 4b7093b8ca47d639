/*
 * Robolectric tests of the Contact Us form, reached through the floating button after
 * StandInServices is started. A send is judged by the toast shown on reply, the state of the form
 * fields, and the last line of StandInServices.OUTBOX parsed as JSON. One case leaves the form
 * while a send is in flight: the message must still arrive, and the late reply must leave the new
 * screen as it is.
 */
package com.daldetia.notamapps;

import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import standin.StandInServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Contact Us form, sent to the stand-in contact service (job 11). */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    private MainActivity activity;
    private EditText name;
    private EditText email;
    private EditText message;

    @Before
    public void openForm() throws Exception {
        // Started before the activity is built, so it is ready by the time the form sends
        // anything.
        StandInServices.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.fab).performClick();
        name = activity.findViewById(R.id.Name);
        email = activity.findViewById(R.id.Email);
        message = activity.findViewById(R.id.Message);
    }

    private void send() {
        activity.findViewById(R.id.Send_Message).performClick();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void sendPostsTheFormAndClearsIt() throws Exception {
        // nanoTime makes the message unique, so the last outbox line can be matched to this run
        // rather than an earlier one.
        String text = "Please add EGHL, test " + System.nanoTime();
        name.setText("Ann Pilot");
        email.setText("ann@example.org");
        message.setText(text);
        ((Spinner) activity.findViewById(R.id.reason)).setSelection(1);
        // The spinner, set to position 1 just above, is expected to arrive as the Reason "Report a
        // Problem".
        send();
        // The toast marks the reply's arrival; the fields are cleared only after a successful
        // reply.
        App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(string(R.string.contactToastSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("", name.getText().toString());
        assertEquals("", email.getText().toString());
        assertEquals("", message.getText().toString());
        JsonObject sent = new Gson().fromJson(lastSent(), JsonObject.class);
        assertEquals(text, sent.get("Message").getAsString());
        assertEquals("Ann Pilot", sent.get("Name").getAsString());
        assertEquals("ann@example.org", sent.get("Email").getAsString());
        assertEquals("Report a Problem", sent.get("Reason").getAsString());
        assertEquals("Android App V2+", sent.get("From").getAsString());

        // Leaving the form before the reply: the message still goes, and its reply is dropped.
        name.setText("Ann Pilot");
        // The name is filled again because the success cleared it, and the message gets a suffix
        // so waitFor can tell this send from the first.
        message.setText(text + " again");
        send();
        App.pick(activity, R.id.nav_search);
        App.waitFor(() -> lastSent().contains(text + " again"));
        // letReplyLand gives the reply time to reach the form that was left; the test passes only
        // if the screen stays on Search.
        App.letReplyLand();
        assertTrue(App.screen(activity) instanceof SearchFragment);
    }

    /** The last message the stand-in contact service accepted. */
    private static String lastSent() {
        try {
            // The whole file is read on every call, and its last line is the message accepted
            // last; an empty file makes get(-1) throw.
            List<String> outbox = Files.readAllLines(StandInServices.OUTBOX);
            return outbox.get(outbox.size() - 1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void missingNameOrMessageIsMarkedAndNothingIsSent() {
        // First the name is missing, then the message; each send must flag the empty field with an
        // error.
        message.setText("Hello");
        send();
        assertNotNull(name.getError());
        name.setText("Ann");
        message.setText("");
        send();
        assertNotNull(message.getError());
        // No dialog at all is taken to mean that no request was made.
        assertNull("no request is sent", ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRefusedMessageKeepsTheText() throws Exception {
        // A name of only spaces gets past the form's own check, but the reply is a failure, and
        // the message text stays for another try.
        name.setText("   ");
        message.setText("Only spaces for a name");
        send();
        App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(string(R.string.contactToastFailure), ShadowToast.getTextOfLatestToast());
        assertEquals("Only spaces for a name", message.getText().toString());
        assertTrue(name.getText().length() > 0);
    }
}
