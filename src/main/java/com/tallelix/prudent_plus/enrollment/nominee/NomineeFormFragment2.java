/*
 * Runs a screen where a policy holder lists, adds, edits and deletes the nominees of one
 * enrollment, confirms them, prints the nomination form and uploads a signed document. Every
 * server call is a SOAP request sent through SoapClient from the doInBackground of an AsyncTask.
 * The background work writes its outcome into shared fields, mainly resultStatus, responseMessage,
 * nominees, relations and memberStatus, which the task's onPostExecute then reads on the UI
 * thread. The row a user acts on travels through selectedIndex, which the list adapter's callback
 * sets and which the delete and update requests read later. Input and server errors appear in an
 * error bar that hideErrorLater slides away after a delay.
 */
package com.tallelix.prudent_plus.enrollment.nominee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.LoginActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.adapter.PolicyAdapter2;
import com.tallelix.prudent_plus.callbacks.ByteIntListener;
import com.tallelix.prudent_plus.enrollment.GtlEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.NomineeFormActivity;
import com.tallelix.prudent_plus.enrollment.adapter.DependentAdapter2;
import com.tallelix.prudent_plus.enrollment.adapter.RelationAdapter;
import com.tallelix.prudent_plus.enrollment.model.Beneficiary;
import com.tallelix.prudent_plus.enrollment.model.Coverage;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.enrollment.model.EnrollmentState;
import com.tallelix.prudent_plus.enrollment.model.MemberDetail;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.PolicyItem;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.services.PermissionHelper;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;
import com.tallelix.prudent_plus.utils.CameraPermission;
import com.tallelix.prudent_plus.utils.DialogUtils;
import com.tallelix.prudent_plus.utils.MyListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment whose state lives in plain fields shared between the UI thread and the task threads.
 * A task must finish before its results are read, which is why every result is read only in
 * onPostExecute. The constructor arguments come from newInstance, and onCreate must read them
 * before onCreateView runs.
 */
public class NomineeFormFragment2 extends Fragment {

    TextView daysText, dateLabel, dayLabel, dateText, titleText, statusLabel, statusText, policyNameText;
    TextView titleGtlText, subTitleText, declarationText, addDependentButton, addButton, printButton, appointeeRelationLabel, appointeeNameLabel, appointeeDobLabel, resetButton, readMoreButton, processButton;
    Button browseButton;
    /**
     * Static so that the static showMessage can scroll it. It therefore always refers to the
     * scroll view of whichever instance ran bindViews last.
     */
    public static ScrollView mainScroll;
    LinearLayout addFormLayout, errorLayout, nomineeListLayout, statusLayout, documentLayout, appointeeLayout;
    MyListView nomineeListView;
    Spinner relationSpinner, policySpinner, appointeeRelationSpinner;
    EditText nameInput, emailInput, contactInput, dobInput, addressInput, shareInput, appointeeNameInput, appointeeDobInput;
    CheckBox declarationCheckBox;
    TextView errorText, uploadButton;
    TextView instructionHeader, instructionOne, instructionTwo, instructionThree, instructionFour;
    LinearLayout instructionLayout;
    Context context;
    ImageView closeButton;
    Coverage summary;
    Enrollment proposal;
    PermissionHelper fileChooser;
    private ArrayList<Coverage> summaryList;
    ArrayList<Coverage> extraList, underwritingList;
    /**
     * Rebuilt from each server reply that carries NominationMembers. Its positions match the rows
     * the adapter shows, so selectedIndex can index it directly.
     */
    ArrayList<MemberDetail> nominees;
    ArrayList<PolicyItem> policyList;
    /**
     * Index 0 is always a placeholder entry with an empty id, added before the server relations.
     * Because both spinners share an adapter over this list, spinner position N maps to
     * relations.get(N), and position 0 means nothing has been chosen.
     */
    ArrayList<Beneficiary> relations;
    Calendar calendar, timestamp;
    /**
     * Holds the thread from the latest hideErrorLater call so the next call can interrupt it.
     */
    private Thread hideThread;
    String policyHolderId, clientId, prId, imei, accessToken;
    String underwritingFlag = "";
    /**
     * An empty value hides the read-more button in setupListeners. Any other value is shown in an
     * HTML dialog.
     */
    private String readMoreUrl = "";
    String pdfSourcePath = "sdcard/results/part3/chapter12/xmp_metadata.pdf", pdfContent;
    String autoPdfPath = "results/part3/chapter12/xmp_metadata_automatic.pdf", fileExtension;
    String addedPdfPath = "results/part3/chapter12/xmp_metadata_added.pdf";
    String xmlPath = "results/part3/chapter12/xmp.xml";
    /**
     * resultStatus equal to SUCCESS, ignoring case, marks success, and any other value, empty
     * included, is treated as failure by every task. responseMessage holds the raw reply, then the
     * server error text, or the decoded guide message after a confirm.
     */
    String responseMessage = "", resultStatus = "", relationId = "", nomineeId = "", nomineeRecordId = "", addEditFlag = "", extraText = "";
    /**
     * Copied from the first element of a successful reply, and only when the key is present. A
     * reply without the key keeps the earlier value. memberStatus drives the status banner: C, P
     * or anything else.
     */
    String printVisible = "", checkedFlag = "", submitEnable = "", finalSubmitEnable = "", resetEnable = "", memberStatus = "";
    private String policyNumber;
    /**
     * Request codes for startActivityForResult. onActivityResult tests camera and gallery
     * explicitly, and any other code, requestFile included, falls into its generic file branch.
     */
    private int requestCamera = 0, requestGallery = 1, requestFile = 2;
    /**
     * selectedIndex is written by the list adapter callback and read by the edit form,
     * deleteNominee and saveNominee, so it must still point at the same row when those run.
     */
    int selectedIndex = 0, pickerIndex = 0, uploadLimit = 18000;
    MemberDetail selectedMember;
    /**
     * Set to false by the add button and to true by the edit callback. SaveTask copies it when it
     * is created, so later taps do not change a request already in flight.
     */
    boolean isUpdate;
    private String pendingAction;
    String timestampText = "";
    /**
     * Null until the first successful pick. onActivityResult replaces it with a fresh object on
     * every OK result, and the upload button requires it to have at least one key.
     */
    JSONObject uploadData;
    /**
     * Captured from the form on the UI thread before SaveTask starts, so that saveNominee on the
     * background thread never reads views.
     */
    String nomineeName, nomineeDob, nomineeEmail, nomineeContact, nomineeAddress, nomineeShare, relationName;
    /**
     * These start empty rather than null, and saveNominee also guards each one against null before
     * building the request.
     */
    String appointeeName = "", appointeeDob = "", appointeeRelationId = "", appointeeRelationName = "";
    TextView fileNameText;

    /**
     * Packs the nine values under keys param1 to param9. onCreate reads them back into fields
     * under the same keys. param7 is a String stored through putSerializable, so it must be read
     * back with getSerializable.
     */
    public static NomineeFormFragment2 newInstance(String param1, Enrollment param2, MemberDetail param3, Coverage param4, ArrayList<Coverage> param5, ArrayList<Coverage> param6, String param7, ArrayList<Coverage> param8, String param9) {
        NomineeFormFragment2 fragment = new NomineeFormFragment2();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putSerializable("param2", param2);
        args.putSerializable("param3", param3);
        args.putSerializable("param4", param4);
        args.putSerializable("param5", param5);
        args.putSerializable("param6", param6);
        args.putSerializable("param7", param7);
        args.putSerializable("param8", param8);
        args.putSerializable("param9", param9);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments every field here stays null. setupListeners calls proposal.getPolicyId()
     * and readMoreUrl.equalsIgnoreCase(...), so callers must build this fragment through
     * newInstance with those values set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            policyNumber = getArguments().getString("param1");
            proposal = (Enrollment) getArguments().getSerializable("param2");
            selectedMember = (MemberDetail) getArguments().getSerializable("param3");
            summary = (Coverage) getArguments().getSerializable("param4");
            summaryList = (ArrayList<Coverage>) getArguments().getSerializable("param5");
            extraList = (ArrayList<Coverage>) getArguments().getSerializable("param6");
            underwritingFlag = (String) getArguments().getSerializable("param7");
            underwritingList = (ArrayList<Coverage>) getArguments().getSerializable("param8");
            readMoreUrl = getArguments().getString("param9");
        }
    }

    /**
     * bindViews must run before setupListeners, because the listeners and the LoadTask started at
     * the end of setupListeners use the bound views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enr_gtl_nominee, container, false);
        bindViews(view);
        setupListeners();
        return view;
    }

    /**
     * Looks up every view by id from the inflated layout. It loads the OpenSans typeface from
     * assets once and applies it to the label and instruction text views. Input fields keep the
     * layout's font.
     */
    public void bindViews(View v) {
        daysText = v.findViewById(R.id.tvDays);
        dateLabel = v.findViewById(R.id.tvDateLbl);
        dayLabel = v.findViewById(R.id.tvDayLbl);
        dateText = v.findViewById(R.id.tvDate);
        titleText = v.findViewById(R.id.tvTitle);
        titleGtlText = v.findViewById(R.id.tvTitlegtl);
        statusLabel = v.findViewById(R.id.tvStatusLbl);
        statusText = v.findViewById(R.id.tvStatus);
        subTitleText = v.findViewById(R.id.tvSubTitle);
        declarationText = v.findViewById(R.id.tvDeclaration);
        mainScroll = v.findViewById(R.id.svMain);
        addFormLayout = v.findViewById(R.id.llAddForm);
        errorLayout = v.findViewById(R.id.errorTextLayout);
        errorText = v.findViewById(R.id.txt_error);
        nomineeListView = v.findViewById(R.id.lvAdded);
        nomineeListLayout = v.findViewById(R.id.lr_lvadded);
        fileNameText = v.findViewById(R.id.tvFileName);
        documentLayout = v.findViewById(R.id.lldocument);
        statusLayout = v.findViewById(R.id.llcurrentstatus);
        addDependentButton = v.findViewById(R.id.btnAddDependent);
        printButton = v.findViewById(R.id.btnPrint);
        browseButton = v.findViewById(R.id.btnBrowse);
        uploadButton = v.findViewById(R.id.btnUpload);
        processButton = v.findViewById(R.id.btnProcess);
        policySpinner = v.findViewById(R.id.spPolicy);
        relationSpinner = v.findViewById(R.id.spRelation);
        nameInput = v.findViewById(R.id.etName);
        emailInput = v.findViewById(R.id.etEmail);
        contactInput = v.findViewById(R.id.etContact);
        dobInput = v.findViewById(R.id.etDOB);
        addressInput = v.findViewById(R.id.etAddress);
        shareInput = v.findViewById(R.id.etShare);
        addButton = v.findViewById(R.id.btnAdd);
        appointeeLayout = v.findViewById(R.id.llappointee);
        appointeeRelationLabel = v.findViewById(R.id.tvAppointeeRel);
        appointeeNameLabel = v.findViewById(R.id.tvAppointeename);
        appointeeDobLabel = v.findViewById(R.id.tvAppointeeDOBLable);
        appointeeRelationSpinner = v.findViewById(R.id.spApponiteeRelation);
        appointeeNameInput = v.findViewById(R.id.etAppointeename);
        appointeeDobInput = v.findViewById(R.id.etAppointeeDOB);
        resetButton = v.findViewById(R.id.btnReset);
        readMoreButton = v.findViewById(R.id.btnReadMore);
        closeButton = v.findViewById(R.id.btnClosed);
        declarationCheckBox = v.findViewById(R.id.cbDeclaration);
        policyNameText = v.findViewById(R.id.tvpolicyname);
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");
        daysText.setTypeface(type);
        dateLabel.setTypeface(type);
        dateText.setTypeface(type);
        dayLabel.setTypeface(type);
        errorText.setTypeface(type);
        titleText.setTypeface(type);
        titleGtlText.setTypeface(type);
        statusLabel.setTypeface(type);
        statusText.setTypeface(type);
        subTitleText.setTypeface(type);
        declarationText.setTypeface(type);
        policyNameText.setTypeface(type);
        appointeeRelationLabel.setTypeface(type);
        appointeeNameLabel.setTypeface(type);
        appointeeDobLabel.setTypeface(type);

        instructionLayout = v.findViewById(R.id.tvInstruction);
        instructionHeader = (TextView) v.findViewById(R.id.tvi);
        instructionOne = (TextView) v.findViewById(R.id.tvone);
        instructionTwo = (TextView) v.findViewById(R.id.tvtwo);
        instructionThree = (TextView) v.findViewById(R.id.tvthree);
        instructionFour = (TextView) v.findViewById(R.id.tvfour);
        instructionHeader.setTypeface(type);
        instructionOne.setTypeface(type);
        instructionTwo.setTypeface(type);
        instructionThree.setTypeface(type);
        instructionFour.setTypeface(type);
    }

    /**
     * Reads the session (policy holder id, client id, access token, device id) from
     * MemberRecord.allMembers.get(0), so at least one member must already be loaded. It fills the
     * header from proposal, wires every button, and finally starts LoadTask. A missing network
     * shows an alert, and the lists then stay empty.
     */
    public void setupListeners() {
        context = getActivity();
        fileChooser = new PermissionHelper(getActivity());
        // calendar is fixed at the moment the view is created, so both date pickers open on that
        // day, not on the date currently in the field.
        calendar = Calendar.getInstance();
        policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
        clientId = MemberRecord.allMembers.get(0).getClientId();
        accessToken = MemberRecord.allMembers.get(0).getAccessToken();
        imei = "" + MemberRecord.allMembers.get(0).getDeviceImei();
        prId = proposal.getPolicyId();
        daysText.setText(proposal.getDaysRemaining());
        dateText.setText(proposal.getRatingDate() + "");
        policyNameText.setText(proposal.getPolicyName());

        // Only swaps the checkbox image. isChecked() itself is read directly by the upload and
        // process buttons.
        declarationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    declarationCheckBox.setButtonDrawable(R.mipmap.checkbox_ckecked);
                } else {
                    declarationCheckBox.setButtonDrawable(R.mipmap.checkbox_unchecked);
                }
            }
        });

        // Asks for one missing permission per tap: storage first, then camera. The chooser opens
        // only when both are granted. Nothing here reacts to the grant result, so the user taps
        // again after granting.
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!fileChooser.hasWriteStoragePermission()) {
                    fileChooser.requestWriteStoragePermission();
                } else if (!fileChooser.hasCameraPermission()) {
                    fileChooser.requestCameraPermission();
                } else {
                    showAttachmentChooser();
                }
            }
        });

        // Checks run in order: a file has been picked, the declaration is ticked, the network is
        // up. Only then does UploadTask send uploadData.
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (uploadData != null && uploadData.length() > 0) {

                    if (!declarationCheckBox.isChecked()) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Please select the declaration");
                        hideErrorLater();
                    } else if (AppUtils.isNetworkAvailable(getActivity())) {
                        new UploadTask().execute();
                    } else {
                        AppUtils.showAlert(getActivity(), "Internet connection not available");
                    }

                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("Kindly Upload File.");
                    hideErrorLater();
                }

            }
        });

        // Opens the nominee picker. Its listener writes the date and decides whether the appointee
        // section is shown.
        dobInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickerIndex = 0;
                showStartDatePicker();
            }
        });

        // Opens the appointee picker. Its listener accepts only dates giving an age of 18 or more.
        appointeeDobInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickerIndex = 0;
                showAppointeeDatePicker();
            }
        });

        // Opens the form in add mode. Fields are not cleared here; close, reset and a successful
        // save clear them. The appointee section is hidden until a birth date under 18 is picked
        // again.
        addDependentButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isUpdate = false;
                addFormLayout.setVisibility(View.VISIBLE);
                if (appointeeLayout.getVisibility() == View.VISIBLE) {
                    appointeeLayout.setVisibility(View.GONE);
                }
                addFormLayout.setVisibility(View.VISIBLE);
                mainScroll.setVisibility(View.GONE);
                addButton.setText("ADD");
            }
        });

        // Confirming needs at least one nominee, the declaration ticked and a network connection.
        // ConfirmTask then decides whether to show the confirmation message or offer the upload
        // popup.
        processButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (nominees != null && nominees.size() > 0) {

                    if (!declarationCheckBox.isChecked()) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Please select the declaration");
                        hideErrorLater();
                    } else {

                        if (nominees.size() > 0) {
                            if (AppUtils.isNetworkAvailable(getActivity())) {
                                new ConfirmTask().execute();
                            } else {
                                errorLayout.setVisibility(View.VISIBLE);
                                errorText.setText("Internet Connection not Available.");
                                hideErrorLater();
                            }
                        } else {
                            errorLayout.setVisibility(View.VISIBLE);
                            errorText.setText("There is No Record to Submit.");
                            hideErrorLater();
                        }
                    }
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("There is No Record to Submit.");
                    hideErrorLater();
                }
            }
        });

        // Closes the form without saving. It clears the shared popup-open flag on
        // EnrollmentState.states.get(0) and resets every field, so the next open starts blank.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                EnrollmentState.states.get(0).setPopupOpen(false);

                mainScroll.setVisibility(View.VISIBLE);
                addFormLayout.setVisibility(View.GONE);
                relationSpinner.setSelection(0);
                nameInput.setText("");
                emailInput.setText("");
                contactInput.setText("");
                dobInput.setText("");
                addressInput.setText("");
                shareInput.setText("");
                appointeeRelationSpinner.setSelection(0);
                appointeeDobInput.setText("");
                appointeeNameInput.setText("");
            }
        });

        // Clears the same fields as the close button but leaves the form open.
        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                relationSpinner.setSelection(0);
                nameInput.setText("");
                emailInput.setText("");
                contactInput.setText("");
                dobInput.setText("");
                addressInput.setText("");
                shareInput.setText("");
                appointeeRelationSpinner.setSelection(0);
                appointeeDobInput.setText("");
                appointeeNameInput.setText("");
            }
        });

        // Checks the network before the nominee count, so when offline the user sees the network
        // alert even with no nominees. createTimestamp runs just before PdfTask starts.
        printButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (AppUtils.isNetworkAvailable(getActivity())) {

                    if (nominees != null && nominees.size() > 0) {
                        createTimestamp();
                        new PdfTask().execute();
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("There is No Record to take print.");
                        hideErrorLater();
                    }

                } else {
                    AppUtils.showAlert(getActivity(), "Internet connection not available");
                }

            }
        });

        // Runs the checks in order and shows only the first failing message. Share must parse as a
        // float greater than 0 and at most 100: 100 passes, 100.5 and 0 fail. Non-numeric text
        // such as "abc" makes Float.parseFloat throw, and the catch at the end shows the exception
        // text as a toast.
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {
                    if (nameInput.getText().toString().trim().length() <= 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly enter your Nominee name.");
                        hideErrorLater();
                    } else if (relationSpinner.getSelectedItemPosition() == 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly select a valid relationship with the dependent.");
                        hideErrorLater();
                    } else if (dobInput.getText().toString().trim().length() <= 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly enter your Nominee date of birth");
                        hideErrorLater();
                    } else if (nameInput.getText().toString().trim().length() > 0 && !AppUtils.isValidEmail(emailInput.getText().toString())) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly enter valid email id");
                        hideErrorLater();
                    } else if (contactInput.getText().toString().trim().length() <= 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly enter a Contact No.");
                        hideErrorLater();
                    } else if (contactInput.getText().toString().trim().length() < 10) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly enter a valid Contact No.");
                        hideErrorLater();
                    } else if (addressInput.getText().toString().trim().length() <= 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly enter your Address.");
                        hideErrorLater();
                    } else if (addressInput.getText().toString().trim().contains("{") || addressInput.getText().toString().trim().contains("}")) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Please enter valid address.");
                        hideErrorLater();
                    } else if (shareInput.getText().toString().trim().length() <= 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly enter Share Percentage between 1 and 100 %");
                        hideErrorLater();
                    } else if (Float.parseFloat(shareInput.getText().toString().trim()) <= 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly enter Share Percentage between 1 and 100 %");
                        hideErrorLater();
                    } else if (Float.parseFloat(shareInput.getText().toString().trim()) > 100) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly enter Share Percentage between 1 and 100 %");
                        hideErrorLater();
                    } else if (appointeeLayout.getVisibility() == View.VISIBLE && appointeeRelationSpinner.getSelectedItemPosition() == 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly Please select a valid Appointee relationship.");
                        hideErrorLater();
                    } else if (appointeeLayout.getVisibility() == View.VISIBLE && appointeeDobInput.getText().toString().trim().length() <= 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly Kindly enter your Appointee date of birth.");
                        hideErrorLater();
                    } else if (appointeeLayout.getVisibility() == View.VISIBLE && appointeeNameInput.getText().toString().trim().length() <= 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly enter your Appointee name.");
                        hideErrorLater();
                    } else {

                        if (AppUtils.isNetworkAvailable(getActivity())) {

                            nomineeName = nameInput.getText().toString();
                            nomineeDob = dobInput.getText().toString();

                            nomineeEmail = emailInput.getText().toString();
                            // Slashes in the contact are turned into dashes before sending:
                            // "022/1234" becomes "022-1234".
                            nomineeContact = "" + contactInput.getText().toString().trim().replace("/", "-");
                            nomineeAddress = "" + addressInput.getText().toString();
                            nomineeShare = "" + shareInput.getText().toString();

                            if (appointeeLayout.getVisibility() == View.VISIBLE) {
                                appointeeName = "" + appointeeNameInput.getText().toString();
                                appointeeDob = "" + appointeeDobInput.getText().toString();
                                // The appointee id and name come from relations at the spinner
                                // position. The placeholder at position 0 was already rejected
                                // above.
                                appointeeRelationId = relations.get(appointeeRelationSpinner.getSelectedItemPosition()).getRelationId();
                                appointeeRelationName = relations.get(appointeeRelationSpinner.getSelectedItemPosition()).getRelation();
                            } else {
                                appointeeName = "";
                                appointeeDob = "";
                                appointeeRelationId = "";
                            }

                            // Any date text longer than two characters passes through reformatDate
                            // before it is sent.
                            if (dobInput.getText().toString().trim().length() > 2) {
                                nomineeDob = reformatDate(nomineeDob);
                            }

                            // The relation id is looked up by the same position the spinner shows,
                            // because relations backs the spinner's adapter. If relations were
                            // never loaded, this throws and the catch shows a toast.
                            relationId = relations.get(relationSpinner.getSelectedItemPosition()).getRelationId();
                            relationName = relations.get(relationSpinner.getSelectedItemPosition()).getRelation();

                            // The current isUpdate goes into the task's constructor, so the task
                            // keeps the mode that was active when the user tapped.
                            new SaveTask(isUpdate).execute();

                        } else {
                            AppUtils.showAlert(getActivity(), "Internet connection not available.");
                        }
                    }
                } catch (Exception e) {
                    // Any exception during validation or capture appears only as a toast of its
                    // text. Nothing is sent in that case.
                    Toast.makeText(getActivity(), "" + e.toString(), Toast.LENGTH_LONG).show();
                }
            }

        });

        if (readMoreUrl.equalsIgnoreCase("")) {
            readMoreButton.setVisibility(View.GONE);
        } else {
            readMoreButton.setVisibility(View.VISIBLE);
        }

        readMoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogUtils.showHtmlDialog(getActivity(), readMoreUrl);
            }
        });


        if (AppUtils.isNetworkAvailable(getActivity())) {
            new LoadTask().execute();
        } else {
            AppUtils.showAlert(getActivity(), "Internet connection not available.");
        }
    }

    /**
     * Callback from each list row. Code 0 means delete and 1 means edit, and any other code only
     * records selectedIndex. Both actions are posted to the UI thread because they touch views.
     */
    private ByteIntListener listenerNewNomineeStatus = new ByteIntListener() {
        @Override
        public void onByteEvent(final byte byteAbel, final int value) {

            selectedIndex = value;
            if (byteAbel == 0) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showConfirmDialog(byteAbel, "Do you want to Delete Record?");
                    }
                });
            } else if (byteAbel == 1) {
                // Set before the UI work is posted, so a save started from this form goes out as
                // an update of nominees.get(selectedIndex).
                isUpdate = true;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addFormLayout.setVisibility(View.VISIBLE);
                        mainScroll.setVisibility(View.GONE);
                        addButton.setText("UPDATE");
                        nameInput.setText("" + nominees.get(selectedIndex).getNomineeName());

                        // The server sends dates like "05 Jan 1990", and the form shows
                        // "05-01-1990".
                        String cDate = formatDate(nominees.get(selectedIndex).getDob());
                        dobInput.setText("" + cDate);

                        addressInput.setText("" + nominees.get(selectedIndex).getAddress());
                        shareInput.setText("" + nominees.get(value).getSharePercent());
                        contactInput.setText("" + nominees.get(selectedIndex).getContactNo());
                        emailInput.setText("" + nominees.get(selectedIndex).getEmailId());

                        // The appointee section reopens only when all three stored appointee
                        // values are non-empty. Otherwise it is hidden, and its fields keep
                        // whatever text they had.
                        if (nominees.get(selectedIndex).getAppointeeName().equalsIgnoreCase("") || nominees.get(selectedIndex).getAppointeeDob().equalsIgnoreCase("") || nominees.get(selectedIndex).getAppointeeRelationId().equalsIgnoreCase("")) {
                            appointeeLayout.setVisibility(View.GONE);
                        } else {
                            appointeeLayout.setVisibility(View.VISIBLE);
                            appointeeNameInput.setText("" + nominees.get(selectedIndex).getAppointeeName());
                            appointeeDobInput.setText("" + nominees.get(selectedIndex).getAppointeeDob());

                            // Selects the first relation whose id matches, ignoring case. With no
                            // match the spinner keeps its current position.
                            for (int i = 0; i < relations.size(); i++) {
                                if (nominees.get(selectedIndex).getAppointeeRelationId().equalsIgnoreCase(relations.get(i).getRelationId())) {
                                    appointeeRelationSpinner.setSelection(i);
                                    break;
                                }
                            }
                        }

                        for (int i = 0; i < relations.size(); i++) {
                            if (nominees.get(selectedIndex).getRelationId().equalsIgnoreCase(relations.get(i).getRelationId())) {
                                relationSpinner.setSelection(i);
                                break;
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Builds a new adapter over the current nominees list each time. This is needed because the
     * background methods replace the list object rather than changing the old one in place.
     */
    public void refreshNomineeList() {
        DependentAdapter2 adapter = new DependentAdapter2(getActivity(), "", "", nominees, listenerNewNomineeStatus);
        nomineeListView.setAdapter(adapter);
    }

    /**
     * Parses "dd MMM yyyy" using the default locale's month names and returns "dd-MM-yyyy": "05
     * Jan 1990" gives "05-01-1990". When parsing fails, the trimmed input is returned with slashes
     * turned into dashes.
     */
    public String formatDate(String date) {
        String dat = date;
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy");
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
        try {
            String formattedDate = "" + date.trim().replace("/", "-");
            Date d = sdf1.parse(formattedDate);
            dat = sdf2.format(d);
        } catch (ParseException e1) {
            e1.printStackTrace();
            dat = date.trim().replace("/", "-");
        }

        if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
            System.out.println("date is==== " + date);
        }

        return dat;
    }

    /**
     * Only code 0 starts an action on OK: DeleteTask, when the network is up. Cancel just closes
     * the dialog, and an exception while building the dialog is ignored.
     */
    public void showConfirmDialog(final byte byteAbel, String msg) {
        try {
            new android.support.v7.app.AlertDialog.Builder(getActivity()).setMessage("" + msg).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    if (AppUtils.isNetworkAvailable(getActivity()) && byteAbel == 0) {
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            new DeleteTask().execute();
                        } else {
                            errorLayout.setVisibility(View.VISIBLE);
                            errorText.setText("Internet Connection Not Available.");
                            hideErrorLater();
                        }
                    }
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface menu, int id) {
                }
            }).show();
        } catch (Exception e) {
        }
    }

    /**
     * Runs on DeleteTask's thread. It sends the selected nominee's id and share and expects one of
     * two reply shapes. Text containing "requeststatus" is an error object whose message is kept.
     * Anything else is an array whose first element carries the flags and the refreshed nominee
     * list.
     */
    public void deleteNominee() {
        try {
            resultStatus = "";
            responseMessage = "";

            String NomineeID = "" + nominees.get(selectedIndex).getNomineeId();
            String GTLDNom_SharePer = "" + nominees.get(selectedIndex).getSharePercent();

            // The request identifies the caller by client id, policy holder id, access token and
            // policy id. The nominee id and share are appended for this call.
            String nominneData = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id", "GTLDNom_id", "GTLDNom_SharePer"}, new String[]{"" + clientId, "" + policyHolderId, "" + accessToken, "" + prId, "" + NomineeID, "" + GTLDNom_SharePer});

            String url = AppUtils.getServiceUrl(getActivity());
            String[] names = new String[]{"JsonString", "Key", "IMEINO"};
            String[] values = new String[]{"" + nominneData, AppConstants.SERVICE_KEY, "" + imei};

            ServiceRequest service = new ServiceRequest();
            service.methodName = "GTLDeleteNomineeMembers";
            service.paramNames = names;
            service.paramValues = values;
            service.requestType = 0;

            SoapClient client = new SoapClient(url);
            responseMessage = client.callService(service);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Nominee Response", "" + responseMessage);
            }

            // A null reply or the literal text "Network Error" counts as failure, and
            // responseMessage then keeps that text.
            if (responseMessage != null && !responseMessage.equalsIgnoreCase("Network Error")) {
                if (responseMessage.contains("requeststatus")) {
                    JSONObject res = new JSONObject(responseMessage);
                    JSONArray resMsg = res.getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseMessage = resMsg.getJSONObject(0).getString("errormessage");
                } else {
                    JSONArray jsonArray = new JSONArray(responseMessage);
                    JSONObject object;
                    object = jsonArray.getJSONObject(0);
                    if (object.has("PrintVisible")) {
                        printVisible = object.getString("PrintVisible");
                    }
                    if (object.has("chbChecked")) {
                        checkedFlag = object.getString("chbChecked");
                    }
                    if (object.has("btnSbmtEnable")) {
                        submitEnable = object.getString("btnSbmtEnable");
                    }

                    if (object.has("BtnFinalSubmitEnable")) {
                        finalSubmitEnable = object.getString("BtnFinalSubmitEnable");
                    }

                    if (object.has("btnRstEnable")) {
                        resetEnable = object.getString("btnRstEnable");
                    }
                    if (object.has("GTLNom_status")) {
                        memberStatus = object.getString("GTLNom_status");
                    }

                    // Members arrive as keys No1 to NoN, where N is the number of keys. An object
                    // with 3 keys is read as No1, No2 and No3, and a missing key throws
                    // JSONException, which marks the call Failed. When the key is absent the
                    // previous list stays as it was.
                    if (object.has("NominationMembers")) {
                        // The old list is emptied before the new one is built, so an adapter still
                        // holding the old list shows no rows until refreshNomineeList installs a
                        // new adapter.
                        if (nominees != null && nominees.size() > 0)
                            nominees.clear();
                        nominees = new ArrayList<MemberDetail>();

                        JSONObject obj = object.getJSONObject("NominationMembers");
                        for (int i = 1; i <= obj.length(); i++) {
                            JSONObject arr = obj.getJSONObject("No" + i);
                            MemberDetail policy = new MemberDetail();

                            policy.setNomineeId(arr.getString("GTLDNom_id"));
                            policy.setNominationId(arr.getString("GTLNom_Id"));
                            policy.setPolicyHolderId(arr.getString("GTLNom_Ph_id"));
                            policy.setNomineeName(arr.getString("GTLDNom_NomNm"));
                            policy.setFamilyId(arr.getString("fr_fmly_id"));
                            policy.setRelationName(arr.getString("fr_nm"));
                            policy.setDob(arr.getString("GTLDNom_DOB"));
                            policy.setSharePercent(arr.getString("GTLDNom_SharePer"));
                            policy.setAddress(arr.getString("GTLDNom_Address"));
                            policy.setContactNo(arr.getString("GTLDNom_ContactNo"));
                            policy.setEmailId(arr.getString("GTLDNom_EmailId"));
                            policy.setRelationId(arr.getString("Nom_fr_id"));
                            policy.setAppointeeName(arr.getString("GTLDNom_AppNm"));
                            policy.setAppointeeRelationId(arr.getString("GTLDNom_Appfr_id"));
                            policy.setAppointeeDob(arr.getString("GTLDNom_AppDOB"));

                            nominees.add(policy);
                        }
                    }
                    resultStatus = "SUCCESS";
                }
            } else {
                resultStatus = "Failed";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseMessage = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseMessage = "Error Occured.";
        }
    }

    /**
     * Runs once from LoadTask. On top of the delete reply's fields it reads FamilyRelation into
     * relations. On a null or "Network Error" reply resultStatus is left unchanged; on the first
     * load that is the empty string, so LoadTask reports failure.
     */
    public void loadNominees() {
        try {
            String nominneData = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id"}, new String[]{"" + clientId, "" + policyHolderId, "" + accessToken, "" + prId});

            String url = AppUtils.getServiceUrl(getActivity());
            String[] names = new String[]{"JsonString", "Key", "IMEINO"};
            String[] values = new String[]{"" + nominneData, AppConstants.SERVICE_KEY, "" + imei};

            ServiceRequest service = new ServiceRequest();
            service.methodName = "GTLGetNomineeDetails";
            service.paramNames = names;
            service.paramValues = values;
            service.requestType = 0;

            SoapClient client = new SoapClient(url);
            responseMessage = client.callService(service);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Dependent Response", "" + responseMessage);
            }

            if (responseMessage != null && !responseMessage.equalsIgnoreCase("Network Error")) {
                if (responseMessage.contains("requeststatus")) {
                    JSONObject res = new JSONObject(responseMessage);
                    JSONArray resMsg = res.getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseMessage = resMsg.getJSONObject(0).getString("errormessage");
                } else {
                    JSONArray jsonArray = new JSONArray(responseMessage);
                    if (relations != null)
                        relations.clear();

                    // relations is replaced even when the reply has no FamilyRelation, leaving it
                    // empty. LoadTask then skips setting the spinner adapters.
                    relations = new ArrayList<Beneficiary>();
                    JSONObject object;
                    object = jsonArray.getJSONObject(0);

                    if (object.has("PrintVisible")) {
                        printVisible = object.getString("PrintVisible");
                    }
                    if (object.has("chbChecked")) {
                        checkedFlag = object.getString("chbChecked");
                    }
                    if (object.has("btnSbmtEnable")) {
                        submitEnable = object.getString("btnSbmtEnable");
                    }

                    if (object.has("BtnFinalSubmitEnable")) {
                        finalSubmitEnable = object.getString("BtnFinalSubmitEnable");
                    }

                    if (object.has("btnRstEnable")) {
                        resetEnable = object.getString("btnRstEnable");
                    }
                    if (object.has("GTLNom_status")) {
                        memberStatus = object.getString("GTLNom_status");
                    }

                    if (object.has("FamilyRelation")) {
                        JSONObject obj = object.getJSONObject("FamilyRelation");

                        // The placeholder keeps index 0 reserved, which is what the add form's
                        // "position 0 is invalid" checks rely on.
                        Beneficiary ben = new Beneficiary();
                        ben.setRelationId("");
                        ben.setRelation("Select Relation");
                        relations.add(ben);

                        for (int i = 1; i <= obj.length(); i++) {
                            JSONObject arr = obj.getJSONObject("No" + i);
                            Beneficiary relation = new Beneficiary();

                            relation.setRelationId(arr.getString("fr_id"));
                            relation.setRelation(arr.getString("fr_nm"));

                            relations.add(relation);
                        }
                    }

                    if (object.has("NominationMembers")) {
                        if (nominees != null && nominees.size() > 0)
                            nominees.clear();
                        nominees = new ArrayList<MemberDetail>();

                        JSONObject obj = object.getJSONObject("NominationMembers");
                        for (int i = 1; i <= obj.length(); i++) {
                            JSONObject arr = obj.getJSONObject("No" + i);
                            MemberDetail policy = new MemberDetail();

                            policy.setNomineeId(arr.getString("GTLDNom_id"));
                            policy.setNominationId(arr.getString("GTLNom_Id"));
                            policy.setPolicyHolderId(arr.getString("GTLNom_Ph_id"));
                            policy.setNomineeName(arr.getString("GTLDNom_NomNm"));
                            policy.setFamilyId(arr.getString("fr_fmly_id"));
                            policy.setRelationName(arr.getString("fr_nm"));
                            policy.setDob(arr.getString("GTLDNom_DOB"));
                            policy.setSharePercent(arr.getString("GTLDNom_SharePer"));
                            policy.setAddress(arr.getString("GTLDNom_Address"));
                            policy.setContactNo(arr.getString("GTLDNom_ContactNo"));
                            policy.setEmailId(arr.getString("GTLDNom_EmailId"));
                            policy.setRelationId(arr.getString("Nom_fr_id"));
                            policy.setStatus(arr.getString("GTLNom_status"));
                            // Each member's status overwrites memberStatus, so the last member
                            // listed decides the banner, even over the top-level GTLNom_status
                            // read above.
                            memberStatus = arr.getString("GTLNom_status");
                            policy.setAppointeeName(arr.getString("GTLDNom_AppNm"));
                            policy.setAppointeeRelationId(arr.getString("GTLDNom_Appfr_id"));
                            policy.setAppointeeDob(arr.getString("GTLDNom_AppDOB"));

                            nominees.add(policy);
                        }
                    }
                    resultStatus = "SUCCESS";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseMessage = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseMessage = "Error Occured.";
        }
    }

    private void saveNominee(boolean isUpdate) {
        try {

            if (isUpdate) {
                nomineeId = nominees.get(selectedIndex).getNomineeId();
                nomineeRecordId = nominees.get(selectedIndex).getNominationId();
                if (nomineeRecordId.equalsIgnoreCase("0")) {
                    addEditFlag = "I";
                } else {
                    addEditFlag = "U";
                }
            } else {
                nomineeId = "0";
                nomineeRecordId = "0";
                addEditFlag = "I";
            }

            String address = "";
            // Every comma in the address becomes a tilde before sending: "12, Main Road" is sent
            // as "12~ Main Road".
            if (nomineeAddress.contains(",")) {
                address = "" + nomineeAddress.replace(",", "~");
            } else {
                address = "" + nomineeAddress;
            }

            if (appointeeDob == null)
                appointeeDob = "";
            if (appointeeRelationId == null)
                appointeeRelationId = "";
            if (appointeeRelationName == null)
                appointeeRelationName = "";
            if (appointeeName == null)
                appointeeName = "";

            // Two separate JSON strings are sent. The session identity goes as JsonString and the
            // nominee fields go as NomineeData.
            String nomineeInformation = AppUtils.buildJson(new String[]{"addeditFlag", "GTLDNom_id", "GTLDNom_NomNm", "GTLDNom_DOB", "GTLDNom_Address",
                    "GTLDNom_ContactNo", "GTLDNom_EmailId", "GTLDNom_fr_id", "GTLDNom_SharePer", "GTLNom_Id", "GTLDNom_AppNomNm", "GTLDNom_Appfr_id", "GTLDNom_AppDOB"}, new String[]{"" + addEditFlag,
                    "" + nomineeId, "" + nomineeName, "" + nomineeDob,
                    "" + address, "" + nomineeContact, "" + nomineeEmail, "" + relationId, "" + nomineeShare, "" + nomineeRecordId, "" + appointeeName, "" + appointeeRelationId, "" + appointeeDob});
            String nominneData = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id"},
                    new String[]{"" + clientId, "" + policyHolderId, "" + accessToken, "" + prId});
            String url = AppUtils.getServiceUrl(getActivity());
            String[] names = new String[]{"JsonString", "NomineeData", "Key", "IMEINO"};
            String[] values = new String[]{"" + nominneData, nomineeInformation, AppConstants.SERVICE_KEY, "" + imei};

            ServiceRequest service = new ServiceRequest();
            service.methodName = "GTLAddUpdateNomineeMembers";
            service.paramNames = names;
            service.paramValues = values;
            service.requestType = 0;

            SoapClient client = new SoapClient(url);
            responseMessage = client.callService(service);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("NomineeMembers Response", "" + responseMessage);
            }

            if (responseMessage != null && !responseMessage.equalsIgnoreCase("Network Error")) {
                if (responseMessage.contains("requeststatus")) {
                    JSONObject res = new JSONObject(responseMessage);
                    JSONArray resMsg = res.getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseMessage = resMsg.getJSONObject(0).getString("errormessage");
                } else {
                    JSONArray jsonArray = new JSONArray(responseMessage);
                    JSONObject object;
                    object = jsonArray.getJSONObject(0);
                    if (object.has("PrintVisible")) {
                        printVisible = object.getString("PrintVisible");
                    }
                    if (object.has("chbChecked")) {
                        checkedFlag = object.getString("chbChecked");
                    }
                    if (object.has("btnSbmtEnable")) {
                        submitEnable = object.getString("btnSbmtEnable");
                    }

                    if (object.has("BtnFinalSubmitEnable")) {
                        finalSubmitEnable = object.getString("BtnFinalSubmitEnable");
                    }

                    if (object.has("btnRstEnable")) {
                        resetEnable = object.getString("btnRstEnable");
                    }
                    if (object.has("GTLNom_status")) {
                        memberStatus = object.getString("GTLNom_status");
                    }

                    if (object.has("NominationMembers")) {
                        if (nominees != null && nominees.size() > 0)
                            nominees.clear();
                        nominees = new ArrayList<MemberDetail>();

                        JSONObject obj = object.getJSONObject("NominationMembers");
                        for (int i = 1; i <= obj.length(); i++) {
                            JSONObject arr = obj.getJSONObject("No" + i);
                            MemberDetail policy = new MemberDetail();

                            policy.setNomineeId(arr.getString("GTLDNom_id"));
                            policy.setNominationId(arr.getString("GTLNom_Id"));
                            policy.setPolicyHolderId(arr.getString("GTLNom_Ph_id"));
                            policy.setNomineeName(arr.getString("GTLDNom_NomNm"));
                            policy.setFamilyId(arr.getString("fr_fmly_id"));
                            policy.setRelationName(arr.getString("fr_nm"));
                            policy.setDob(arr.getString("GTLDNom_DOB"));
                            policy.setSharePercent(arr.getString("GTLDNom_SharePer"));
                            policy.setAddress(arr.getString("GTLDNom_Address"));
                            policy.setContactNo(arr.getString("GTLDNom_ContactNo"));
                            policy.setEmailId(arr.getString("GTLDNom_EmailId"));
                            policy.setRelationId(arr.getString("Nom_fr_id"));
                            policy.setStatus(arr.getString("GTLNom_status"));
                            policy.setAppointeeName(arr.getString("GTLDNom_AppNm"));
                            policy.setAppointeeRelationId(arr.getString("GTLDNom_Appfr_id"));
                            policy.setAppointeeDob(arr.getString("GTLDNom_AppDOB"));
                            memberStatus = arr.getString("GTLNom_status");

                            nominees.add(policy);
                        }
                    }
                    resultStatus = "SUCCESS";
                }
            } else {
                resultStatus = "Failed";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseMessage = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseMessage = "Error Occured.";
        }
    }

    /**
     * Expects the picker's "d-M-yyyy" form, as in "5-1-1990". If parsing fails, the result is the
     * trimmed text with slashes turned into dashes: " 5/1/1990 " gives "5-1-1990".
     */
    public String reformatDate(String date) {
        String dat = date;
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat sdf2 = new SimpleDateFormat("d-M-yyyy");
        try {
            String formattedDate = "" + date.trim().replace("/", "-");
            Date d = sdf2.parse(formattedDate);
            // The converted value is only logged; the entered text is returned unchanged.
            date = sdf1.format(d);
        } catch (ParseException e1) {
            e1.printStackTrace();
            dat = date.trim().replace("/", "-");
        }

        if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
            System.out.println("date is==== " + date);
        }

        return dat;
    }

    /**
     * Runs on PdfTask's thread. It adds the employee name and number to the identity JSON. The
     * reply's FormPDF.PDFContent is Base64-decoded and turned into a String with the platform
     * default charset, and that String is what PdfTask passes on.
     */
    public void fetchPdf() {
        try {
            resultStatus = "";
            responseMessage = "";

            String empName = MemberRecord.allMembers.get(0).getEmployeeName();
            String empNo = MemberRecord.allMembers.get(0).getEmpCode();

            String nominneData = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id", "ph_name", "ph_empno"}, new String[]{"" + clientId, "" + policyHolderId, "" + accessToken, "" + prId, "" + empName, "" + empNo});

            String url = AppUtils.getServiceUrl(getActivity());
            String[] names = new String[]{"JsonString", "Key", "IMEINO"};
            String[] values = new String[]{"" + nominneData, AppConstants.SERVICE_KEY, "" + imei};

            ServiceRequest service = new ServiceRequest();
            service.methodName = "GTLNomineeFormPDF";
            service.paramNames = names;
            service.paramValues = values;
            service.requestType = 0;

            SoapClient client = new SoapClient(url);
            responseMessage = client.callService(service);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("NomineeFormPDF Response", "" + responseMessage);
            }

            if (responseMessage != null && !responseMessage.equalsIgnoreCase("Network Error")) {
                if (responseMessage.contains("requeststatus")) {
                    JSONObject res = new JSONObject(responseMessage);
                    JSONArray resMsg = res.getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseMessage = resMsg.getJSONObject(0).getString("errormessage");
                } else {
                    JSONArray jsonArray = new JSONArray(responseMessage);
                    JSONObject object;
                    object = jsonArray.getJSONObject(0);

                    JSONObject obj = object.getJSONObject("FormPDF");

                    String pdfBase64 = obj.getString("PDFContent");
                    if (pdfBase64 != null) {
                        byte[] data1 = Base64.decode(pdfBase64, Base64.DEFAULT);
                        pdfContent = new String(data1);
                    } else {
                        pdfContent = "";
                    }
                    resultStatus = "SUCCESS";
                }
            } else {
                resultStatus = "Failed";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseMessage = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseMessage = "Error Occured.";
        }
    }

    /**
     * Uses 12-hour hours, so 14:05:09 on a day gives "...-02-05-09". The same string is produced
     * morning and afternoon.
     */
    public void createTimestamp() {
        timestamp = Calendar.getInstance();
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss", Locale.US);
        timestampText = sdfDate.format(timestamp.getTime());
    }

    /**
     * Groups the views of one upload popup so that the click listeners can reach its window.
     */
    class PopupHolder {
        private PopupWindow popup;
        public TextView headerText, messageText;
        Button okButton, skipButton;
        ImageView closeIcon;
    }

    /**
     * A full-screen overlay shown behind the upload popup. Every button of showUploadPopup
     * dismisses it, so showFadePopup must run first, as ConfirmTask does.
     */
    PopupWindow fadePopup;

    /**
     * Offers three ways out. Close just dismisses. OK shows the confirm message and reveals the
     * document section. Skip opens GtlEnrollmentActivity at position 3 with the enrollment data
     * and finishes this activity and its affinity.
     */
    public void showUploadPopup(String msg) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.appsecurity_popup, null);
        final PopupHolder holder = new PopupHolder();
        holder.headerText = (TextView) popupView.findViewById(R.id.tvheader);
        holder.messageText = (TextView) popupView.findViewById(R.id.tvmessage);
        holder.messageText.setVisibility(View.GONE);
        holder.okButton = (Button) popupView.findViewById(R.id.btnok);
        holder.skipButton = (Button) popupView.findViewById(R.id.btncancel);
        holder.skipButton.setText("SKIP");
        holder.closeIcon = (ImageView) popupView.findViewById(R.id.close);

        holder.headerText.setText("" + msg);

        // The window is created focusable and then set non-focusable before it is shown, so the
        // later setting is the one in effect.
        holder.popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        holder.popup.setOutsideTouchable(false);
        holder.popup.setFocusable(false);
        holder.popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        holder.closeIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                holder.popup.dismiss();
                fadePopup.dismiss();
            }
        });

        holder.okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                holder.popup.dismiss();
                fadePopup.dismiss();
                showMessage(getActivity(), "" + responseMessage);
                printVisible = "Y";
                documentLayout.setVisibility(View.VISIBLE);
            }
        });

        holder.skipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                holder.popup.dismiss();
                fadePopup.dismiss();

                Bundle bundle = new Bundle();
                bundle.putSerializable("PD", proposal);
                // Coverage.coverageSummaryList and Coverage.taxDetailsList are static lists,
                // passed on as they stand at the moment of the tap.
                bundle.putSerializable("CoverageSUMMARY", Coverage.coverageSummaryList);
                bundle.putSerializable("Summary", summary);
                bundle.putSerializable("TaxDetails", Coverage.taxDetailsList);
                bundle.putSerializable("underwritingflag", underwritingFlag);
                bundle.putSerializable("GtlUnderwriting", underwritingList);
                bundle.putInt("POSITION", 3);

                Intent intent = new Intent(getActivity(), GtlEnrollmentActivity.class);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                getActivity().finish();
                getActivity().finishAffinity();
            }
        });
    }

    /**
     * Non-focusable and full screen. The caller receives the window, and it is also kept in
     * fadePopup for the upload popup's buttons to dismiss.
     */
    public PopupWindow showFadePopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.fadepopup, null);
        fadePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        fadePopup.showAtLocation(popupView, Gravity.NO_GRAVITY, 0, 0);
        fadePopup.setOutsideTouchable(false);
        return fadePopup;
    }

    /**
     * Renders the message as HTML. On OK it posts a scroll to the bottom of the static mainScroll,
     * so the scroll happens after the current layout pass, where the document section just made
     * visible can be seen.
     */
    public static void showMessage(Activity act, String message) {
        try {
            new AlertDialog.Builder(act).setMessage(Html.fromHtml(message)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    mainScroll.post(new Runnable() {
                        @Override
                        public void run() {
                            mainScroll.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on ConfirmTask's thread and calls GTLConfirmNomineeMembers. On success the reply's
     * UserGuide.Message is Base64-decoded as UTF-8 into responseMessage, which ConfirmTask then
     * shows.
     */
    public void fetchUserGuide() {
        try {
            String nominneData = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id"}, new String[]{"" + clientId, "" + policyHolderId, "" + accessToken, "" + prId});

            String url = AppUtils.getServiceUrl(getActivity());
            String[] names = new String[]{"JsonString", "Key", "IMEINO"};
            String[] values = new String[]{"" + nominneData, AppConstants.SERVICE_KEY, "" + imei};

            ServiceRequest service = new ServiceRequest();
            service.methodName = "GTLConfirmNomineeMembers";
            service.paramNames = names;
            service.paramValues = values;
            service.requestType = 0;

            SoapClient client = new SoapClient(url);
            responseMessage = client.callService(service);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.d("Nominee Response", "" + responseMessage);

            if (responseMessage != null && !responseMessage.equalsIgnoreCase("Network Error")) {
                if (responseMessage.contains("requeststatus")) {
                    JSONObject res = new JSONObject(responseMessage);
                    JSONArray resMsg = res.getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseMessage = resMsg.getJSONObject(0).getString("errormessage");
                } else {
                    JSONArray jsonArray = new JSONArray(responseMessage);
                    JSONObject object;
                    object = jsonArray.getJSONObject(0);

                    JSONObject obj = object.getJSONObject("UserGuide");

                    byte[] data = Base64.decode(obj.getString("Message"), Base64.DEFAULT);
                    try {
                        responseMessage = new String(data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    resultStatus = "SUCCESS";
                }
            } else {
                resultStatus = "Failed";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseMessage = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseMessage = "Error Occured.";
        }
    }

    /**
     * Both pickers pass year, month (0-based, as Calendar gives it) and day through arguments.
     * Only the listener differs between them.
     */
    private void showStartDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        date.setDateListener(dateListener);
        date.show(getFragmentManager(), "Date Picker");
    }

    private void showAppointeeDatePicker() {
        DatePickerFragment date = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        date.setDateListener(appointeeDateListener);
        date.show(getFragmentManager(), "Date Picker");
    }

    /**
     * Builds "d-M-yyyy" from the picker's 0-based month: year 1990, month 0, day 5 gives
     * "5-1-1990". An appointee whose age works out under 18 is refused, and the field keeps its
     * old text.
     */
    DatePickerDialog.OnDateSetListener appointeeDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            final String selectedDate = day + "-" + (month + 1) + "-" + year;
            String or = calculateAge(year, month, day);
            int z = Integer.parseInt(or);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                System.out.print("Age =====  " + or);
            }
            if (z < 18) {
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText("Kindly enter valid Appointee date of birth.");
                hideErrorLater();
            } else {
                appointeeDobInput.setText("" + selectedDate);
            }
        }
    };

    /**
     * The date is written before the age check. An age under 18, for example 17, shows the
     * appointee section, and 18 or more hides it.
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            final String selectedDate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;

            dobInput.setText("" + selectedDate);
            String or = calculateAge(year, monthOfYear, dayOfMonth);
            int versionInt = Integer.parseInt(or);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                System.out.print("Age =====  " + or);
            }
            if (versionInt < 18) {
                appointeeLayout.setVisibility(View.VISIBLE);
            } else {
                appointeeLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Copies year, month and day from the arguments as soon as they are set. onCreateDialog opens
     * a DatePickerDialog on those values and reports the chosen date to the listener given through
     * setDateListener.
     */
    public static class DatePickerFragment extends DialogFragment {

        private int year, month, day;
        DatePickerDialog.OnDateSetListener dateListener;

        public void setDateListener(DatePickerDialog.OnDateSetListener dateListener) {
            this.dateListener = dateListener;
        }

        @SuppressLint("NewApi")
        @Override
        public void setArguments(Bundle args) {
            super.setArguments(args);
            year = args.getInt("year");
            month = args.getInt("month");
            day = args.getInt("day");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new DatePickerDialog(getActivity(), dateListener, year, month, day);
        }
    }

    /**
     * OK leads to the same place as the upload popup's skip button: GtlEnrollmentActivity at
     * position 3, with this activity and its affinity finished.
     */
    public final void showSuccessDialog(Activity act, String message, final Coverage s, final Enrollment p, ArrayList<Coverage> e) {
        try {
            new AlertDialog.Builder(act).setMessage(Html.fromHtml(message)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PD", p);
                    bundle.putSerializable("CoverageSUMMARY", Coverage.coverageSummaryList);
                    bundle.putSerializable("Summary", s);
                    bundle.putSerializable("TaxDetails", Coverage.taxDetailsList);
                    bundle.putSerializable("underwritingflag", underwritingFlag);
                    bundle.putSerializable("GtlUnderwriting", underwritingList);
                    bundle.putInt("POSITION", 3);

                    Intent intent = new Intent(getActivity(), GtlEnrollmentActivity.class);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                    getActivity().finishAffinity();
                }
            }).show();
        } catch (Exception d) {
            d.printStackTrace();
        }
    }

    /**
     * Runs on UploadTask's thread and sends uploadData in full as Request_Data, with its FileType
     * repeated in the identity JSON. On a normal reply both status and message are taken from
     * RespaonseStatus[0], so success depends on the server returning SUCCESS. An exception leaves
     * resultStatus empty, which UploadTask treats as failure.
     */
    public void uploadForm() {

        try {
            resultStatus = "";
            responseMessage = "";

            String empNo = MemberRecord.allMembers.get(0).getEmpCode();

            String nominneData = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id", "ph_empno", "FileType"}, new String[]{"" + clientId, "" + policyHolderId, "" + accessToken, "" + prId, "" + empNo, "" + uploadData.getString("FileType")});

            String url = AppUtils.getServiceUrl(getActivity());
            String[] names = new String[]{"JsonString", "Request_Data", "Key", "IMEINO"};
            String[] values = new String[]{"" + nominneData, "" + uploadData.toString(), AppConstants.SERVICE_KEY, "" + imei};

            ServiceRequest service = new ServiceRequest();
            service.methodName = "GTLUploadNomineeForm";
            service.paramNames = names;
            service.paramValues = values;
            service.requestType = 0;

            SoapClient client = new SoapClient(url);
            responseMessage = client.callService(service);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("upload Response", "" + responseMessage);
            }

            if (responseMessage != null && !responseMessage.equalsIgnoreCase("Network Error")) {
                if (responseMessage.contains("requeststatus")) {
                    JSONObject res = new JSONObject(responseMessage);
                    JSONArray resMsg = res.getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseMessage = resMsg.getJSONObject(0).getString("errormessage");
                } else {
                    JSONObject jsonArray = new JSONObject(responseMessage);
                    JSONArray responseArray = jsonArray.getJSONArray("RespaonseStatus");
                    JSONObject object;
                    object = responseArray.getJSONObject(0);

                    responseMessage = object.getString("errormessage");
                    resultStatus = object.getString("status");

                }
            } else {
                resultStatus = "Falied";
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Age is the difference in years, minus one if today's month and day have not reached the
     * birth month and day. A birth on 20 March, with today on 10 March and a year difference of
     * 18, gives 17.
     */
    private String calculateAge(int year, int month, int day) {

        Calendar birth = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        // Only the date fields are set; the time of day stays at now, which does not affect
        // month or day.
        birth.set(year, month, day);

        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);

        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DATE) < birth.get(Calendar.DATE))) {
            age--;
        }

        // Returned as text; both date listeners parse it back to an int.
        Integer ageInt = new Integer(age);
        return ageInt.toString();
    }

    /**
     * Each call starts its own thread, which waits 3000 ms and then slides the error bar up by 45
     * px over 1000 ms before hiding it. An earlier call's thread is interrupted first, so it cannot
     * hide a newer error early.
     */
    public void hideErrorLater() {
        // Brings the bar in front of other views when it is shown, so overlapping views do not
        // hide it.
        errorLayout.bringToFront();
        if (hideThread != null) {
            hideThread.interrupt();
        }
        hideThread = new Thread() {
            @Override
            public void run() {
                try {
                    // wait needs the thread's own monitor, which synchronized on this provides. An
                    // interrupt from a newer call ends the wait with InterruptedException, and the
                    // hide is skipped.
                    synchronized (this) {
                        wait(3000);
                        // getActivity() returns null once the fragment is detached. The resulting
                        // NullPointerException is caught below, so a late timer does nothing.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Animation anim = new TranslateAnimation(0, 0, 0, -45);
                                anim.setDuration(1000);
                                // The animation is attached before the view is set to GONE, so the
                                // slide-up plays as the view goes.
                                errorLayout.setAnimation(anim);
                                errorLayout.setVisibility(View.GONE);
                                errorLayout.bringToFront();
                            }
                        });
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (InternalError error) {
                    error.printStackTrace();
                }
            }
        };
        hideThread.start();
    }

    /**
     * Records the chosen action in pendingAction. The camera or gallery opens only when
     * CameraPermission.checkPermission returns true; otherwise nothing is launched from this tap.
     */
    private void showAttachmentChooser() {
        final CharSequence[] options = {"Take Photo", "Choose Photo", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Attachment");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                boolean result = CameraPermission.checkPermission(getActivity());

                if (options[item].equals("Take Photo")) {
                    pendingAction = "Open Camera";
                    if (result) {
                        launchCamera();
                    }
                } else if (options[item].equals("Choose Photo")) {
                    pendingAction = "Attach Photo";
                    if (result) {
                        launchGallery();
                    }
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, requestCamera);
    }

    private void launchGallery() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, requestGallery);
    }

    /**
     * Needs RESULT_OK and a non-null intent, or it shows a "no file capture" toast. uploadData is
     * replaced before decoding starts, so an exception part-way leaves it partly filled, and that
     * is sent on the next upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent paramIntent) {
        super.onActivityResult(requestCode, resultCode, paramIntent);
        if (resultCode == Activity.RESULT_OK && paramIntent != null) {
            uploadData = new JSONObject();
            try {
                if (requestCode == requestCamera) {

                    // Without EXTRA_OUTPUT the camera returns only a small bitmap under the "data"
                    // extra. It is stored as PNG, where the quality value 100 has no effect.
                    Bitmap bitmap = (Bitmap) paramIntent.getExtras().get("data");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] imageData = baos.toByteArray();
                    String base64Data = Base64.encodeToString(imageData, Base64.DEFAULT);

                    uploadData.put("File_Id", "" + policyHolderId);
                    uploadData.put("File_Name", "image_" + policyHolderId + ".jpg");
                    uploadData.put("File_Content", "" + base64Data);
                    uploadData.put("FileType", "I");
                    // File_Size is the bitmap's size in memory, not the encoded length: rowBytes
                    // 2048 times height 384 gives 786432.
                    uploadData.put("File_Size", "" + (bitmap.getRowBytes() * bitmap.getHeight()));
                    fileNameText.setText("Image_" + policyHolderId + ".jpg");

                } else if (requestCode == requestGallery) {

                    // Resolves the picked image to a file path through the MediaStore DATA column
                    // and decodes that file.
                    Uri uri = paramIntent.getData();
                    String[] filePath = {MediaStore.Images.Media.DATA};

                    Cursor c = getActivity().getContentResolver().query(uri, filePath, null, null, null);
                    c.moveToFirst();

                    String imageReal = c.getString(c.getColumnIndex(filePath[0]));
                    Bitmap bitmap = BitmapFactory.decodeFile(imageReal);

                    int original_Image_Width = bitmap.getWidth();
                    int original_Image_Height = bitmap.getHeight();
                    // Every image is scaled to 512 px wide with its aspect ratio kept: 2048x1536
                    // gives a ratio of 0.25 and a height of 384. A 256 px wide image is enlarged
                    // by 2.
                    int reSized_Image_Width = 512;

                    double variable = ((double) reSized_Image_Width) / ((double) original_Image_Width);
                    int reSized_Image_Height = (int) (original_Image_Height * variable);

                    Bitmap converetd_Bitmap = Bitmap.createScaledBitmap(bitmap, reSized_Image_Width, reSized_Image_Height, true);
                    c.close();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    converetd_Bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] imageData = baos.toByteArray();
                    String base64Data = Base64.encodeToString(imageData, Base64.DEFAULT);

                    uploadData.put("File_Id", "" + policyHolderId);
                    uploadData.put("File_Name", "image_" + policyHolderId + ".jpg");
                    uploadData.put("File_Content", "" + base64Data);
                    uploadData.put("FileType", "I");
                    uploadData.put("File_Size", "" + (converetd_Bitmap.getRowBytes() * converetd_Bitmap.getHeight()));

                    // The displayed name is the last segment of the URI path with ".jpg" appended.
                    String path = paramIntent.getData().getPath();
                    fileExtension = path.substring((path.lastIndexOf(".")) + 1, (path.length()));
                    String fileName = path.substring((path.lastIndexOf("/")) + 1, (path.length()));
                    fileNameText.setText(fileName + ".jpg");


                } else {
                    // Covers every request code other than camera and gallery. The extension is
                    // taken after the last dot of the URI path, so a path without a dot yields the
                    // whole path and is rejected.
                    Uri uri = paramIntent.getData();
                    String sourceFileName = paramIntent.getData().getPath();
                    sourceFileName = uri.getPath();

                    fileExtension = sourceFileName.substring(sourceFileName.lastIndexOf(".") + 1, sourceFileName.length());
                    String fileName = sourceFileName.substring(sourceFileName.lastIndexOf("/") + 1, sourceFileName.length());

                    // Accepts pdf, jpeg, jpg and png in any letter case. Anything else shows a
                    // toast, and uploadData stays an empty object.
                    if (fileExtension.equalsIgnoreCase("pdf") || fileExtension.equalsIgnoreCase("jpeg") || fileExtension.equalsIgnoreCase("jpg") || fileExtension.equalsIgnoreCase("png")) {

                        File cFile = new File(sourceFileName);
                        fileNameText.setText("" + fileName);
                        if (fileExtension.equalsIgnoreCase("pdf")) {

                            // Reads the whole PDF into memory in 1024-byte chunks before
                            // Base64-encoding it. File_Size then records the raw byte count.
                            InputStream inputStream = getActivity().getContentResolver().openInputStream(paramIntent.getData());
                            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                            int bufferSize = 1024;
                            byte[] buffer = new byte[bufferSize];
                            int len = 0;
                            while ((len = inputStream.read(buffer)) != -1) {
                                byteBuffer.write(buffer, 0, len);
                            }
                            String base64Data = Base64.encodeToString(byteBuffer.toByteArray(), Base64.DEFAULT);

                            uploadData.put("File_Id", "" + policyHolderId);
                            uploadData.put("File_Name", fileName);
                            uploadData.put("File_Content", "" + base64Data);

                            if (fileExtension.equalsIgnoreCase("pdf")) {
                                uploadData.put("FileType", "P");
                            } else {
                                uploadData.put("FileType", "I");
                            }
                            uploadData.put("File_Size", "" + byteBuffer.size());

                        } else {

                            // Images picked here go through the same MediaStore lookup and 512 px
                            // scaling as the gallery branch.
                            Uri uri1 = paramIntent.getData();
                            String[] filePath1 = {MediaStore.Images.Media.DATA};

                            Cursor c1 = getActivity().getContentResolver().query(uri1, filePath1, null, null, null);
                            c1.moveToFirst();

                            String imageReal1 = c1.getString(c1.getColumnIndex(filePath1[0]));
                            Bitmap bitmap1 = BitmapFactory.decodeFile(imageReal1);

                            int original_Image_Width1 = bitmap1.getWidth();
                            int original_Image_Height1 = bitmap1.getHeight();
                            int reSized_Image_Width1 = 512;

                            double variable1 = ((double) reSized_Image_Width1) / ((double) original_Image_Width1);
                            int reSized_Image_Height1 = (int) (original_Image_Height1 * variable1);

                            Bitmap converetd_Bitmap1 = Bitmap.createScaledBitmap(bitmap1, reSized_Image_Width1, reSized_Image_Height1, true);
                            c1.close();

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            converetd_Bitmap1.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            byte[] imageData = baos.toByteArray();
                            String base64Data = Base64.encodeToString(imageData, Base64.DEFAULT);

                            uploadData.put("File_Id", "" + policyHolderId);
                            uploadData.put("File_Name", "image_" + policyHolderId + ".jpg");
                            uploadData.put("File_Content", "" + base64Data);
                            uploadData.put("FileType", "I");
                            uploadData.put("File_Size", "" + (converetd_Bitmap1.getRowBytes() * converetd_Bitmap1.getHeight()));
                        }
                    } else {
                        Toast.makeText(getActivity(), "You can upload file format(png,jpg,jpeg,pdf) only.", Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            Toast.makeText(getActivity(), "no file capture", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On success the file is cleared, so a second upload needs a new pick. An exact "Illigle
     * Access." or "Session TimeOut" message marks the session unverified and opens the login
     * screen. Any other failure goes to the error bar.
     */
    public class UploadTask extends AsyncTask<Object, Object, Object> {
        /**
         * Created from getActivity() when the task object is built, so the task must be
         * constructed while the fragment is attached.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(" Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            uploadForm();
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                    statusText.setTextColor(Color.parseColor("#0f783c"));
                    statusText.setText("Process Completed");
                    uploadData = null;
                    uploadData = new JSONObject();
                    fileNameText.setText("No file selected");
                    showSuccessDialog(getActivity(), "" + responseMessage, summary, proposal, extraList);
                } else {
                    if (responseMessage.contentEquals("Illigle Access.") || responseMessage.contentEquals("Session TimeOut")) {
                        MemberRecord.allMembers.get(0).setVerified(false);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("from", "fromprudent");
                        intent.putExtra("isSessionTimout", true);
                        intent.putExtra("msg", responseMessage);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        getActivity().finishAffinity();
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("" + responseMessage);
                        hideErrorLater();
                    }
                }
            }
        }
    }

    /**
     * On success it closes and clears the form, refreshes or hides the list according to the new
     * nominee count, shows a toast that depends on the mode, and updates the status banner.
     */
    public class SaveTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        boolean isUpdate;

        public SaveTask(boolean isUpdate) {
            this.isUpdate = isUpdate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(" Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            saveNominee(isUpdate);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // Only the exact session messages lead to login, with this activity finished.
                // Every other failure text, including a raw "Network Error", appears in the error
                // bar.
                if (resultStatus.equalsIgnoreCase("SUCCESS")) {

                    mainScroll.setVisibility(View.VISIBLE);
                    addFormLayout.setVisibility(View.GONE);
                    relationSpinner.setSelection(0);
                    nameInput.setText("");
                    dobInput.setText("");
                    emailInput.setText("");
                    contactInput.setText("");
                    addressInput.setText("");
                    shareInput.setText("");
                    appointeeRelationSpinner.setSelection(0);
                    appointeeDobInput.setText("");
                    appointeeNameInput.setText("");
                    if (nominees.size() > 0) {
                        nomineeListView.setVisibility(View.VISIBLE);
                        nomineeListLayout.setVisibility(View.VISIBLE);
                        refreshNomineeList();
                    } else {
                        nomineeListView.setVisibility(View.GONE);
                        nomineeListLayout.setVisibility(View.GONE);
                    }

                    if (isUpdate) {
                        Toast.makeText(getActivity(), "Details updated successfully.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "Member added successfully.", Toast.LENGTH_LONG).show();
                    }

                    // Status C shows the success banner and P shows pending. Any other value,
                    // empty included, shows UNDER PROCESS.
                    if (memberStatus.equalsIgnoreCase("C")) {
                        statusLayout.setBackgroundResource(R.mipmap.successfull);
                        statusText.setText("  SUCCESSFULL");
                    } else if (memberStatus.equalsIgnoreCase("P")) {
                        statusLayout.setBackgroundResource(R.mipmap.pendding);
                        statusText.setText("  PENDING");
                    } else {
                        statusLayout.setBackgroundResource(R.mipmap.pendding);
                        statusText.setText("UNDER PROCESS");
                    }
                } else {
                    if (responseMessage.contentEquals("Illigle Access.") || responseMessage.contentEquals("Session TimeOut")) {
                        MemberRecord.allMembers.get(0).setVerified(false);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("from", "fromprudent");
                        intent.putExtra("isSessionTimout", true);
                        intent.putExtra("msg", responseMessage);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("" + responseMessage);
                        hideErrorLater();
                    }
                }
            }
        }
    }

    /**
     * Mirrors SaveTask's success handling without touching the form. If the reply has no
     * NominationMembers, the list shown is the one from before the delete.
     */
    public class DeleteTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(" Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            deleteNominee();
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                    if (nominees.size() > 0) {
                        nomineeListView.setVisibility(View.VISIBLE);
                        nomineeListLayout.setVisibility(View.VISIBLE);
                        refreshNomineeList();
                    } else {
                        nomineeListView.setVisibility(View.GONE);
                        nomineeListLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(getActivity(), "Record deleted Successfully.", Toast.LENGTH_LONG).show();

                    if (memberStatus.equalsIgnoreCase("C")) {
                        statusLayout.setBackgroundResource(R.mipmap.successfull);
                        statusText.setText("  SUCCESSFULL");
                    } else if (memberStatus.equalsIgnoreCase("P")) {
                        statusLayout.setBackgroundResource(R.mipmap.pendding);
                        statusText.setText("  PENDING");
                    } else {
                        statusLayout.setBackgroundResource(R.mipmap.pendding);
                        statusText.setText("UNDER PROCESS");
                    }
                } else {
                    if (responseMessage.contentEquals("Illigle Access.") || responseMessage.contentEquals("Session TimeOut")) {
                        MemberRecord.allMembers.get(0).setVerified(false);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("from", "fromprudent");
                        intent.putExtra("isSessionTimout", true);
                        intent.putExtra("msg", responseMessage);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        getActivity().finishAffinity();
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("" + responseMessage);
                        hideErrorLater();
                    }
                }
            }
        }
    }

    /**
     * Hands the decoded form text to NomineeFormActivity under "content", with EcardType "T" and
     * the employee code as pmbId. This activity stays open underneath.
     */
    public class PdfTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(" Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            fetchPdf();
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("content", pdfContent);
                    bundle.putString("EcardType", "T");
                    bundle.putString("pmbId", "" + MemberRecord.allMembers.get(0).getEmpCode());

                    Intent intent = new Intent(getActivity(), NomineeFormActivity.class);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);

                } else {
                    if (responseMessage.contentEquals("Illigle Access.") || responseMessage.contentEquals("Session TimeOut")) {
                        MemberRecord.allMembers.get(0).setVerified(false);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("from", "fromprudent");
                        intent.putExtra("isSessionTimout", true);
                        intent.putExtra("msg", responseMessage);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        getActivity().finishAffinity();
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("" + responseMessage);
                        hideErrorLater();
                    }
                }

            }

        }
    }

    /**
     * Fills the screen after the first load. On session expiry it opens DemoActivity, while the
     * other tasks open LoginActivity.
     */
    public class LoadTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(" Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            loadNominees();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                    if (nominees.size() > 0) {
                        nomineeListLayout.setVisibility(View.VISIBLE);
                        refreshNomineeList();
                    }
                    // The policy spinner always holds exactly one entry, built from proposal.
                    policyList = new ArrayList<>();
                    PolicyItem policy = new PolicyItem();
                    policy.setPolicyName(proposal.getPolicyName());
                    policy.setPolicyId(proposal.getPolicyId());

                    policyList.add(policy);
                    PolicyAdapter2 policyAapter = new PolicyAdapter2(getActivity(), policyList);
                    policySpinner.setAdapter(policyAapter);

                    // One RelationAdapter instance backs both relation spinners, so their
                    // positions index the same relations list.
                    if (relations.size() > 0) {
                        RelationAdapter policies = new RelationAdapter(getActivity(), relations);
                        relationSpinner.setAdapter(policies);
                        appointeeRelationSpinner.setAdapter(policies);
                    }
                    if (memberStatus.equalsIgnoreCase("C")) {
                        statusLayout.setBackgroundResource(R.mipmap.successfull);
                        statusText.setText("  SUCCESSFULL");
                    } else if (memberStatus.equalsIgnoreCase("P")) {
                        statusLayout.setBackgroundResource(R.mipmap.pendding);
                        statusText.setText("  PENDING");
                    } else {
                        statusLayout.setBackgroundResource(R.mipmap.pendding);
                        statusText.setText("UNDER PROCESS");
                    }
                } else {
                    if (responseMessage.contentEquals("Illigle Access.") || responseMessage.contentEquals("Session TimeOut")) {
                        MemberRecord.allMembers.get(0).setVerified(false);
                        Intent intent = new Intent(getActivity(), DemoActivity.class);
                        intent.putExtra("from", "fromprudent");
                        intent.putExtra("isSessionTimout", true);
                        intent.putExtra("msg", responseMessage);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("" + responseMessage);
                        hideErrorLater();
                    }
                }
            }
        }
    }

    /**
     * On success it uses selectedMember's upload flag. Y shows the confirmation message and the
     * document section directly; any other value shows the fade overlay and then the upload popup.
     */
    public class ConfirmTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(" Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            fetchUserGuide();
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                if (resultStatus.equalsIgnoreCase("SUCCESS")) {

                    // A null flag on selectedMember throws here, on the UI thread.
                    if (selectedMember.getUploadDocumentFlag().equalsIgnoreCase("Y")) {
                        showMessage(getActivity(), "" + responseMessage);
                        printVisible = "Y";
                        documentLayout.setVisibility(View.VISIBLE);
                    } else {
                        showFadePopup();
                        showUploadPopup("Do you want to upload Document ? ");
                    }

                } else {

                    if (responseMessage.contentEquals("Illigle Access.") || responseMessage.contentEquals("Session TimeOut")) {
                        MemberRecord.allMembers.get(0).setVerified(false);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("from", "fromprudent");
                        intent.putExtra("isSessionTimout", true);
                        intent.putExtra("msg", responseMessage);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        getActivity().finishAffinity();
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("" + responseMessage);
                        hideErrorLater();
                    }
                }

            }


        }
    }
}
