/*
 * Collects a feedback report and hands it to an email app. A spinner listener keeps the chosen
 * problem type in mProblemType, and the image picker result fills mPicturePath and mPictureUri.
 * The submit button reads these shared fields together with the description text and device
 * details, then builds an HTML body and opens a send chooser. Each return from that chooser
 * finishes the activity, so the picker must run before the submit.
 */
package com.pelsarix.archive;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsarix.archive.manager.UserServiceManager;

import java.util.TimeZone;

public class ContactUsActivity extends AppCompatActivity {

    //SpinnerFeedbackType for feedback type

    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * Request code for the send chooser; any result carrying it closes this screen.
     */
    private static int RESULT_EMAIL_SENT = 2;
    /**
     * Local file path read from the MediaStore DATA column; when it is non-null, the submit
     * handler attaches the image.
     */
    private String mPicturePath = null;
    /**
     * Content Uri that is actually attached; it is only set together with mPicturePath.
     */
    private Uri mPictureUri = null;
    /**
     * Stays null until the spinner reports a selection, and is reset to null by onNothingSelected;
     * the submit check rejects null or blank.
     */
    private String mProblemType = null;
    private ImageView mImagePreview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayShowHomeEnabled(false);

        Spinner spinner = (Spinner) findViewById(R.id.SpinnerFeedbackType);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.feedbacktypelist, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the label text of the chosen entry from the feedbacktypelist array, not
                // its position.
                mProblemType = parent.getSelectedItem().toString();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                mProblemType = null;
            }
        });

        Button buttonLoadImage = (Button) findViewById(R.id.FeedbackAddImage);
        mImagePreview = (ImageView) findViewById(R.id.FeedbackImagePreview);
        buttonLoadImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens a picker over external images; the chosen item comes back to
                // onActivityResult under RESULT_LOAD_IMAGE.
                Intent i = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        });

        ImageButton buttonSubmitForm = (ImageButton) findViewById(R.id.FeedbackBtn);
        buttonSubmitForm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText mDesc = (EditText) findViewById(R.id.FeedbackBodyEdit);
                String mDescString = mDesc.getText().toString();
                String mDeviceName = null;
                // If reading the model fails, mDeviceName stays null and string concatenation
                // writes it into the body as "null".
                try {
                    mDeviceName = Build.MODEL;
                } catch (Exception e) {
                    if (e != null)
                        e.printStackTrace();
                }
                String mAndroidVersion = Build.VERSION.RELEASE;
                String mTimezone = TimeZone.getDefault().getID();

                // Checks run in order and only the first failure shows a dialog; a description
                // made only of spaces counts as empty.
                if (mDescString == null || mDescString.trim().length() <= 0)
                    showDialog(getString(R.string.feedback_err_detail));
                else if (mProblemType == null || mProblemType.trim().length() <= 0)
                    showDialog(getString(R.string.feedback_err_type));
                else {

                    try {

                        // Lines are split with <br /> tags, which Html.fromHtml below turns into
                        // styled text so the mail app shows line breaks instead of tags.
                        String mMailContent = "Dear radio.example, <br /><br /> 1.) Problem Type: "
                                + mProblemType
                                + "<br /> 2.) Problem Desc: "
                                + mDescString
                                + "<br /> 3.) Username: "
                                + UserServiceManager.getInstance().getLoginID()
                                + "<br /> 4.) App Version: "
                                + getPackageManager().getPackageInfo(getPackageName(), 0).versionName
                                + "<br /> 5.) Android Version: " + mAndroidVersion
                                + "<br /> 6.) Device Name: " + mDeviceName
                                + "<br /> 7.) Time Zone: " + mTimezone;

                        // Example: app name "Archive" and subject text "Feedback" give
                        // "[Android/Archive]Feedback", with no space between them.
                        String mSubject = "[Android/" + getString(R.string.app_name) + "]"
                                + getString(R.string.feedback_mail_sub);
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
                                getResources().getString(R.string.feedback_mail_receiver),
                        });
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mSubject);
                        intent.putExtra(android.content.Intent.EXTRA_TEXT,
                                Html.fromHtml(mMailContent));
                        // Lets the receiving mail app read the attached content Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The type changes from text/plain to image/jpeg only when a file path was
                        // resolved for the picked image.
                        if (mPicturePath != null) {
                            intent.setType("image/jpeg");
                            intent.putExtra(android.content.Intent.EXTRA_STREAM,
                                    mPictureUri);
                        }
                        // The chooser has an empty title; onActivityResult closes this screen once
                        // it returns, whatever its result code.
                        startActivityForResult(Intent.createChooser(intent, ""), RESULT_EMAIL_SENT);
                    } catch (android.content.ActivityNotFoundException ex) {
                        // To handle App not install issue
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick that carries data is handled; a cancelled pick leaves the earlier
        // image choice in place.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {
                MediaStore.Images.Media.DATA
            };
            // Looks up the file path of the picked content Uri; the cursor is closed in the
            // finally block even if reading throws.
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null,
                    null);
            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // getColumnIndex returns -1 when the column is absent, so both checks guard
                    // the read; on failure the fields keep their earlier values.
                    if (cursor.moveToFirst() && columnIndex >= 0) {
                        mPicturePath = cursor.getString(columnIndex);
                        mPictureUri = selectedImage;
                    }
                } finally {
                    cursor.close();
                }
            }
            // Decodes whatever path is now stored, which may still be the one from an earlier pick
            // if this lookup found none.
            Bitmap bitmap = BitmapFactory.decodeFile(mPicturePath);
            // the picked file may not be decodable, e.g. when no local path is known
            if (bitmap != null) {
                // The preview is forced to 50 by 50 pixels without filtering, so the aspect ratio
                // is not kept.
                mImagePreview
                        .setImageBitmap(Bitmap.createScaledBitmap(bitmap, 50, 50,
                                false));
            }
        }

        // Closes the form after the send chooser returns, whether or not a mail was sent.
        if (requestCode == RESULT_EMAIL_SENT)
            finish();
    }

    /**
     * The message is shown as the dialog title, and the single neutral button has no listener, so
     * it only dismisses the dialog.
     */
    private void showDialog(String dialog_txt) {
        new android.app.AlertDialog.Builder(this)
                .setTitle(dialog_txt)
                .setNeutralButton(R.string.confirm,
                        null).show();
    }
}
