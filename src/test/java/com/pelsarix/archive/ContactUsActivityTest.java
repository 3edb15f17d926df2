/*
 * Fills ContactUsActivity's feedback form. A whitespace-only description brings up an error dialog
 * and starts nothing. A real description starts a chooser around an ACTION_SEND mail, whose
 * receiver, subject and numbered body lines come from resources, the chosen problem type, the
 * saved login id and the app version. A result from that chooser finishes the activity.
 */
package com.pelsarix.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelsarix.archive.fragment.MainTabsTest;
import com.pelsarix.archive.manager.UserServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The feedback form: refused without a description, otherwise handed to an e-mail chooser. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anEmptyDescriptionIsRefusedAndTheFormIsMailedThroughAChooser() {
        // The body reports the saved login id as Username, so it is saved before the activity
        // starts.
        UserServiceManager.getInstance().saveLoginID("member@mail.example", app);
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        ((Spinner) contact.findViewById(R.id.SpinnerFeedbackType)).setSelection(1);
        ((EditText) contact.findViewById(R.id.FeedbackBodyEdit)).setText("  ");
        // Whitespace counts as empty: the click shows the feedback_err_detail dialog and no
        // activity is started.
        contact.findViewById(R.id.FeedbackBtn).performClick();
        StubBackend.idle();
        assertEquals(app.getString(R.string.feedback_err_detail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(shadowOf(contact).getNextStartedActivity());

        ((EditText) contact.findViewById(R.id.FeedbackBodyEdit)).setText("The stream stops");
        contact.findViewById(R.id.FeedbackBtn).performClick();
        // The mail is started for a result, wrapped as EXTRA_INTENT inside an ACTION_CHOOSER
        // intent.
        ShadowActivity.IntentForResult chooser = shadowOf(contact).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {app.getString(R.string.feedback_mail_receiver)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is "[Android/", then the app name, then "]", then the subject resource, with
        // no space in between.
        assertEquals("[Android/" + app.getString(R.string.app_name) + "]" + app.getString(R.string.feedback_mail_sub),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // Spinner selection 1 is the second entry of feedbacktypelist, and the first body line
        // must name it.
        String type = app.getResources().getStringArray(R.array.feedbacktypelist)[1];
        assertTrue(body, body.contains("1.) Problem Type: " + type + "\n"));
        assertTrue(body, body.contains("2.) Problem Desc: The stream stops\n"));
        assertTrue(body, body.contains("3.) Username: member@mail.example\n"));
        assertTrue(body, body.contains("4.) App Version: 1.3.19\n")); // the version Settings shows

        // back from the chooser, the form closes
        shadowOf(contact).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // Delivering RESULT_OK for the chooser request makes the activity finish.
        assertTrue(contact.isFinishing());
    }
}
