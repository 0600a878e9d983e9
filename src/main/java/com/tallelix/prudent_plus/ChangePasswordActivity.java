/*
 * Screen for changing the signed-in member's password, reached only when the launching intent
 * carries from=fromprudent. onCreate wires the fields and links and takes policy holder, client id
 * and access token from the first entry of MemberRecord.allMembers. The submit button checks the
 * three fields locally and then starts PasswordChangeTask, which runs changePassword off the UI
 * thread. changePassword leaves its outcome in the shared status and response fields, which
 * onPostExecute reads on the UI thread. On success a popup is shown and closing it routes to the
 * PIN, main or profile screen; session errors go back to DemoActivity; any other failure shows the
 * message inline.
 */
package com.tallelix.prudent_plus;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.PolicyDetails2;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

    SharedPreferences prefs;
    String pinConfigurable = "";
    String response;

    TextView companyInfoText, signInButton, errorText;

    Dialog popupDialog;
    String policyHolderId, clientId, accessToken;
    String backPressWork = "";
    String oldPasswordValue, newPasswordValue, confirmPasswordValue;
    String status;
    /**
     * status is "SUCCESS" or "Failed" once changePassword has run. response starts as the raw
     * service reply and is then replaced with the text to show the user.
     */
    String message = "";
    EditText oldPasswordField, newPasswordField, confirmPasswordField;
    String key;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            // Any value other than fromprudent (case ignored) ends the whole process through
            // System.exit rather than just closing this screen.
            String check = extras.getString("from", "");
            if (!check.equalsIgnoreCase("fromprudent"))
                System.exit(0);

            String str = extras.getString("oldpassword", "");

            if (str.equalsIgnoreCase("yes")) {

                // Passing oldpassword=yes (case ignored) shows a dialog that can only be dismissed
                // with its Ok button before the form is used.
                showMessageDialog("Kindly change your password as your password is 90 days old");
            }

            if (extras.getString("BackPressWork") != null) {
                // backPressWork decides in onBackPressed whether Back closes only this screen
                // ("YES") or the whole task.
                backPressWork = extras.getString("BackPressWork", "");

            }
        }
        // One key is generated per screen instance and sent as the "Key" parameter of every
        // ChangePassword request made from it.
        key = AppUtils.generateKey();

        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/OpenSans-Regular.ttf");
        prefs = getSharedPreferences("PinLockPrefs",
                Context.MODE_PRIVATE);
        // Read once here; a value of "Y" later sends a successful change with a complete profile
        // to PinActivity.
        pinConfigurable = prefs.getString("strotpconfigurable", "");
        oldPasswordField = (EditText) findViewById(R.id.edtxtCurrentPassword);
        newPasswordField = (EditText) findViewById(R.id.edtxtNewPassword);
        confirmPasswordField = (EditText) findViewById(R.id.edtxtReEnterPassword);
        errorText = (TextView) findViewById(R.id.txt_error);

        signInButton = (TextView) findViewById(R.id.buttonSignIn);
        signInButton.setTransformationMethod(null);
        signInButton.setPaintFlags(signInButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        ImageView company_img = (ImageView) findViewById(R.id.txtCompany);

        // The old-password field gets the custom font only when PolicyDetails2.staticContentList
        // has entries; the other views always get it.
        if (PolicyDetails2.staticContentList != null && PolicyDetails2.staticContentList.size() > 0) {

            oldPasswordField.setTypeface(typeface);
        }
        newPasswordField.setTypeface(typeface);
        confirmPasswordField.setTypeface(typeface);
        errorText.setTypeface(typeface);
        signInButton.setTypeface(typeface);
        companyInfoText = (TextView) findViewById(R.id.txtinfocompany);
        companyInfoText.setTypeface(typeface);

        // flag image is placed on the space after "India"
        SpannableStringBuilder cs = new SpannableStringBuilder(
                "Made in India   by Sample Software (I) Pvt. Ltd.");
        // Index 14 is the middle of the three spaces that follow "India" (indexes 8 to 12), so the
        // flag image replaces that single space and leaves one space on each side.
        cs.setSpan(
                new ImageSpan(getApplicationContext(),
                        R.drawable.flag), 14, 15, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        companyInfoText.setText(cs, TextView.BufferType.SPANNABLE);

        companyInfoText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("http://www.sample-software.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        oldPasswordField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each field's hint is cleared while it has focus and restored when focus leaves,
                // so the label never sits over typed text.
                if (hasFocus)
                    oldPasswordField.setHint("");
                else
                    oldPasswordField.setHint("OLD PASSWORD");
            }
        });
        newPasswordField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    newPasswordField.setHint("");
                else
                    newPasswordField.setHint("NEW PASSWORD");
            }
        });
        confirmPasswordField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    confirmPasswordField.setHint("");
                else
                    confirmPasswordField.setHint("RE-ENTER PASSWORD");
            }
        });

        company_img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // startActivity throws ActivityNotFoundException when no app can open the link; it
                // is caught and reported with a toast instead of crashing.
                try {
                    Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sample-software.example"));
                    startActivity(twitterIntent);


                } catch (ActivityNotFoundException e) { // no browser installed to open the link
                    Toast.makeText(getApplicationContext(), "No Application can handle this request. \n Please install web browser. ", Toast.LENGTH_LONG).show();
                }
            }
        });


        // Credentials for the request always come from the first member in the static list; with
        // an empty list the screen is finished.
        if (MemberRecord.allMembers.size() > 0) {

            policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            clientId = MemberRecord.allMembers.get(0).getClientId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();
        } else {
            finish();
        }

        signInButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                oldPasswordValue = oldPasswordField.getText().toString();
                newPasswordValue = newPasswordField.getText().toString();
                confirmPasswordValue = confirmPasswordField.getText().toString();
                // status is cleared before each attempt so that a value from an earlier attempt is
                // not reused.
                status = "";

                // Checks run in order and only the first failure is shown. The match test is
                // case-sensitive, so "Abc1" and "abc1" count as different passwords.
                if (oldPasswordValue.equalsIgnoreCase("")) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Please Enter the Old Password");
                } else if (newPasswordValue.equalsIgnoreCase("")) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Please Enter the New Password");
                } else if (confirmPasswordValue.equalsIgnoreCase("")) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Please confirm the New Password");
                } else if (!confirmPasswordValue.equals(newPasswordValue)) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("confirm password does not match with your new password.");
                } else {
                    // A new task is needed for every tap because an AsyncTask instance can be
                    // executed only once.
                    new PasswordChangeTask().execute();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // finishAffinity, available from API 16, closes every activity in this task; on older
        // devices only this screen is finished.
        if (backPressWork.equalsIgnoreCase("YES")) {
            finish();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            finish();
        }
    }

    public void showMessageDialog(String message) {

        // Exceptions from building or showing the dialog are swallowed, so a failure here shows
        // nothing and the screen carries on.
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setMessage("" + message)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        @SuppressLint("NewApi")
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }

                    });
            AlertDialog dialog1 = dialog.show();
            // Made non-cancelable after show, so Back and outside taps do not close it; only Ok
            // does.
            dialog1.setCancelable(false);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the background thread and touches no views; its results are passed back only through
     * the status and response fields.
     */
    private void changePassword() {

        try {

            // Each comma in either password is replaced with '+' before the JSON is built; for
            // example "ab,c" is sent as "ab+c".
            String JsonString = AppUtils.buildJson(
                    new String[]{
                            "polHolderID", "ClientId", "AccesstokenId", "NewPassword", "OldPassword"},
                    new String[]{
                            "" + policyHolderId, "" + clientId, "" + accessToken, "" + newPasswordValue.replace(",", "+"), "" + oldPasswordValue.replace(",", "+")});

            String deviceId = AppUtils.getDeviceId(this);

            // Prepare a request object
            String[] keys = {"JSonString", "Key", "IMEINO"};
            // IMEINO is sent empty. The value from getDeviceId is passed only to the SoapClient
            // constructor.
            String[] values = {"" + JsonString, key, ""};

            ServiceRequest request = new ServiceRequest();
            request.methodName = "ChangePassword";
            request.paramNames = keys;
            request.paramValues = values;
            request.requestType = 0;

            SoapClient client = new SoapClient(deviceId);
            // Blocking network call; this is why the method must run inside PasswordChangeTask and
            // not on the UI thread.
            response = client.callService(request);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("ChangePassword Response", "" + response);
            }

            // A null reply or the literal "Network Error" counts as failure. A null is turned into
            // "Error" so that later string comparisons have a value to work with.
            if (response == null || response.equalsIgnoreCase("Network Error")) {
                status = "Failed";
                if (response == null) {
                    response = "Error";
                }
            } else {
                JSONObject jsonObject = new JSONObject(response);
                // A "requeststatus" array marks a server-side rejection, and its first element's
                // errormessage becomes the text shown. An empty array throws JSONException, which
                // the catch below turns into Failed/"Error".
                if (jsonObject.has("requeststatus")) {
                    JSONArray jsonArray = jsonObject
                            .getJSONArray("requeststatus");
                    status = "Failed";
                    JSONObject attrObject = jsonArray
                            .getJSONObject(0);
                    response = attrObject.getString("errormessage");
                } else {
                    jsonObject = new JSONObject(response);
                    // A successful reply carries the message to show under the "ChangePassword"
                    // key; a missing key throws and is reported as Failed/"Error".
                    response = jsonObject.getString("ChangePassword");
                    status = "SUCCESS";
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            status = "Failed";
            response = "Error";
        } catch (Exception e) {
            e.printStackTrace();
            status = "Failed";
            response = "Error";
        }
    }

    /**
     * Called only after a successful change. Nothing happens until the user taps the close button,
     * which then picks the next screen.
     */
    public void showResultPopup(String message) {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/bahnschrift_0.ttf");

        popupDialog = new Dialog(this);
        popupDialog.setContentView(R.layout.popup_alert);
        TextView details = (TextView) popupDialog.findViewById(R.id.tvDetails);
        TextView msg = (TextView) popupDialog.findViewById(R.id.tvMsg);
        Button cancel = (Button) popupDialog.findViewById(R.id.btnClose);
        msg.setText("" + message);
        details.setTypeface(typeface);
        msg.setTypeface(typeface);
        cancel.setTypeface(typeface);

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                popupDialog.dismiss();
                // Routing happens only when status is SUCCESS; otherwise the button just closes
                // the popup.
                if (status.equalsIgnoreCase("SUCCESS")) {

                    // A profile flag that is neither "N" nor empty leads to the PIN screen or the
                    // main screen. "N" or an empty flag marks the password as changed and opens
                    // the profile screen instead.
                    if (!MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase("N") && !MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase("")) {
                        if (pinConfigurable.equalsIgnoreCase("Y")) {
                            Intent intent = new Intent(ChangePasswordActivity.this, PinActivity.class);
                            intent.putExtra("from", "fromprudent");
                            intent.putExtra("isLogin", true);
                            startActivity(intent);
                            finish();
                        } else {
                            Bundle bun = new Bundle();
                            bun.putInt("Position", 12);

                            // The main screen is opened with from=fromprudent and position 12 so
                            // that it passes its own from check.
                            Intent intent = new Intent(ChangePasswordActivity.this, MainActivity_new.class);
                            intent.putExtra("from", "fromprudent");
                            intent.putExtra("position", 12);
                            startActivity(intent);
                            finish();
                        }
                    } else {

                        MemberRecord.allMembers.get(0).setChangePasswordFlag("Y");
                        Intent intent = new Intent(ChangePasswordActivity.this, MyProfileActivity.class);
                        intent.putExtra("from", "fromprudent");
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
        popupDialog.setCanceledOnTouchOutside(false);
        popupDialog.show();
    }


    public class PasswordChangeTask extends AsyncTask<Object, Object, Object> {
        /**
         * Created when the task is constructed, so it is tied to this activity instance.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(ChangePasswordActivity.this);

        @Override
        protected void onPreExecute() {
            // Any earlier validation or server error is hidden while the new request runs.
            errorText.setVisibility(View.GONE);
            super.onPreExecute();
            progressDialog.setMessage(" Please wait...");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            changePassword();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The isShowing check avoids dismissing a dialog that is no longer on screen.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (status
                    .equalsIgnoreCase("SUCCESS")) {
                showResultPopup(response);
            } else {

                // These two exact server messages are treated as an ended session: the member is
                // marked unverified and the login screen gets the message with
                // isSessionTimout=true.
                if (response.contentEquals("Illigle Access.")
                        || response.contentEquals("Session TimeOut")) {

                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(ChangePasswordActivity.this,
                            DemoActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", response);
                    // CLEAR_TOP, together with finishAffinity below, removes this screen and the
                    // screens behind it, so Back cannot return into the ended session.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        finishAffinity();
                    } else {

                        finish();
                    }
                } else {
                    // Every other failure, including network and parse errors, is shown inline in
                    // the error label.
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("" + response);
                }
            }
        }
    }
}
