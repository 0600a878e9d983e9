/*
 * Runs the nominee screen for a group policy: it loads the policy list, then the relations and
 * existing nominees for the chosen policy, and lets the user add, edit and delete nominees, fetch
 * the nomination form for printing, confirm the list, and upload a signed copy as an image or PDF.
 * Each service call runs in a background method started by its own AsyncTask, and that task's
 * onPostExecute updates the views on the main thread. The background methods and the tasks share
 * their outcome through the resultStatus and responseText fields, and the nominees list is
 * replaced whenever a reply carries NominationMembers. Order matters: setupListeners starts
 * LoadPoliciesTask, whose result attaches the policy spinner listener. That listener sets prId and
 * prName, which every later call sends. selectedIndex is set by the list row callback before any
 * edit or delete.
 */
package com.tallelix.prudent_plus.enrollment.nominee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.LoginActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.adapter.PolicyAdapter2;
import com.tallelix.prudent_plus.enrollment.adapter.DependentAdapter2;
import com.tallelix.prudent_plus.enrollment.adapter.RelationAdapter;
import com.tallelix.prudent_plus.enrollment.model.Beneficiary;
import com.tallelix.prudent_plus.enrollment.model.MemberDetail;
import com.tallelix.prudent_plus.callbacks.ByteIntListener;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.PolicyItem;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.services.PermissionHelper;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;
import com.tallelix.prudent_plus.utils.CameraPermission;
import com.tallelix.prudent_plus.enrollment.NomineeFormActivity;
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

public class NomineeFragment extends android.support.v4.app.Fragment {
    /**
     * Static so the static showHtmlDialog can scroll it. bindViews assigns it on each inflate, so
     * it always refers to the scroll view of the most recently created instance. It holds the
     * nominee list area, which the screen swaps with formLayout.
     */
    public static ScrollView scrollMain;
    TextView policyNameText;
    Context context;

    Spinner policySpinner;
    Spinner relationSpinner;

    EditText nameEdit;
    EditText dobEdit;
    EditText emailEdit;
    EditText contactEdit;
    EditText addressEdit;
    EditText shareEdit;

    Button browseButton;
    TextView printButton;

    TextView uploadButton;
    TextView addButton;
    TextView resetButton;
    ImageView closeButton;
    CheckBox declarationCheck;

    /**
     * Checks and requests camera and write-storage permission before the browse button opens the
     * attachment dialog.
     */
    PermissionHelper requestHelper;

    /**
     * Session values read from the first entry of MemberRecord.allMembers in setupListeners and
     * sent with every service call.
     */
    String policyHolderId;
    String clientId;
    String accessToken;
    String imeiNo;
    /**
     * prId and prName are set only by the policy spinner listener, from the selected PolicyItem.
     * loadRelations, saveNominee, deleteNominee, fetchNomineePdf, fetchUserGuide and
     * uploadNomineeForm all send them.
     */
    String prId;
    String prName;

    /**
     * Created once in setupListeners. Both date pickers open on the day, month and year it held at
     * that moment.
     */
    Calendar calendar;

    TextView subTitleText;
    TextView declarationText;
    TextView errorText;
    TextView statusLabel;
    TextView titleGtlText;

    TextView instructionI;
    TextView instructionOne;
    TextView instructionTwo;
    TextView instructionThree;
    TextView instructionFour;
    LinearLayout instructionLayout;

    TextView statusText;
    TextView fileNameText;
    String fileExtension;

    LinearLayout formLayout;
    LinearLayout errorLayout;

    TextView processButton;
    MyListView nomineeList;
    LinearLayout nomineeListLayout;
    TextView addDependentButton;

    String pdfContent;

    LinearLayout appointeeLayout;

    TextView appointeeRelLabel;
    TextView appointeeNameLabel;
    TextView appointeeDobLabel;

    Spinner appointeeRelSpinner;
    EditText appointeeNameEdit;
    EditText appointeeDobEdit;

    LinearLayout documentLayout;
    LinearLayout currentStatusLayout;

    boolean isEditMode;

    /**
     * Stays null until the first successful activity result. Each result replaces it with a new
     * object holding File_Id, File_Name, File_Content, FileType and File_Size, and a successful
     * upload resets it to an empty object. The upload button accepts only a non-null object with
     * at least one key.
     */
    JSONObject uploadFileJson;

    String nomineeName;
    String nomineeDob;
    String relationName;
    String relationId = "";
    String nomineeEmail;
    String nomineeContact;
    String nomineeAddress;
    String nomineeShare;
    /**
     * Rebuilt by loadRelations, with a "Select Relation" placeholder at index 0 that has an empty
     * id. Both relation spinners get one adapter over this list, so either spinner's position
     * indexes it directly.
     */
    ArrayList<Beneficiary> relations;
    /**
     * Replaced by a new list whenever a reply contains NominationMembers. bindNomineeList hands
     * the current instance to a new adapter, so the visible list changes only after that rebind.
     */
    ArrayList<MemberDetail> nominees = new ArrayList<MemberDetail>();

    Calendar uploadTimeCal;

    TextView daysText;
    TextView dateText;
    TextView dateLabel;
    TextView dayLabel;
    TextView titleText;

    /**
     * Final and filled in place by loadPolicies. Index 0 is a placeholder with an empty id, and
     * the policy spinner listener ignores that entry.
     */
    final ArrayList<PolicyItem> policies = new ArrayList<>();

    /**
     * Together with resultStatus this is the single result channel between each background method
     * and its task's onPostExecute. On failure it carries the message shown to the user. On a
     * successful confirm it carries the decoded HTML text instead.
     */
    String responseText = "";
    /**
     * Only "SUCCESS", compared without case, counts as success in the tasks. Every other value,
     * including an empty one, takes the error path.
     */
    String resultStatus = "";

    int pickerTarget = 0;
    String appointeeName = "";
    String appointeeDob = "";
    String appointeeRelName = "";
    String appointeeRelId = "";

    String printVisible = "";
    String checkedFlag = "";
    String submitEnable = "";
    String finalSubmitEnable = "";
    String resetEnable = "";
    /**
     * Set from the "GTLNom_status" of a save or delete reply, or from the last parsed member. "C"
     * shows the successful banner, "P" shows process pending, and any other value shows under
     * process.
     */
    String nomineeStatus = "";
    String timestamp = "";
    /**
     * Row index reported by the list adapter callback. saveNominee in update mode and
     * deleteNominee read it on a background thread, so it must still point at the same row of
     * nominees when the task runs.
     */
    int selectedIndex = 0;

    /**
     * Sent as addeditFlag: "I" for a new nominee or for a row whose nomination id is "0",
     * otherwise "U".
     */
    String actionType = "";
    /**
     * Ids of the row being saved. Both are "0" when a new nominee is added.
     */
    String pendingNomineeId = "";
    String nomineeLinkId = "";
    String nomineeRecordId = "";

    String pdfSourcePath = "sdcard/results/part3/chapter12/xmp_metadata.pdf";
    String automaticPdfPath = "results/part3/chapter12/xmp_metadata_automatic.pdf";
    String addedPdfPath = "results/part3/chapter12/xmp_metadata_added.pdf";
    String xmpXmlPath = "results/part3/chapter12/xmp.xml";

    int timeoutMs = 18000;
    String pendingMessage = "";

    JSONObject policyJson;
    private String pendingAttachAction;
    /**
     * Latest error-hiding timer, kept so the next showErrorTemporarily call can interrupt it.
     */
    private Thread errorHideThread;

    /**
     * Receives the nominee's chosen date and writes it into dobEdit as day-month-year with no zero
     * padding. For example, 5 March 2001 arrives as monthOfYear 2 and is written as "5-3-2001".
     */
    DatePickerDialog.OnDateSetListener nomineeDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            // monthOfYear from the picker is 0-based, hence the +1. This unpadded form is what
            // formatDobForServer parses with "d-M-yyyy".
            String dateString = String.valueOf(dayOfMonth) + "-" + String.valueOf(monthOfYear + 1)
                    + "-" + String.valueOf(year);
            NomineeFragment.this.dobEdit.setText(""+dateString);
            // calculateAge returns the age as text, so it is parsed back to an int here.
            // Integer.parseInt cannot fail on that text, because it always comes from
            // Integer.toString.
            String calculatedAge = NomineeFragment.this.calculateAge(year, monthOfYear, dayOfMonth);
            int nomineeAge = Integer.parseInt(calculatedAge);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                System.out.print("Age =====  " + calculatedAge);
            }
        }
    };

    /**
     * Receives the appointee's chosen date. The date is accepted only when the computed age is at
     * least 18; otherwise the field keeps its previous text and an error banner is shown.
     */
    DatePickerDialog.OnDateSetListener appointeeDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            // Uses the same unpadded day-month-year form as the nominee date.
            String dateString = String.valueOf(dayOfMonth) + "-" + String.valueOf(monthOfYear + 1)
                    + "-" + String.valueOf(year);
            String calculatedAge = NomineeFragment.this.calculateAge(year, monthOfYear, dayOfMonth);
            int appointeeAge = Integer.parseInt(calculatedAge);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                System.out.print("Age =====  " + calculatedAge);
            }
            // The boundary is inclusive. Someone who turns 18 today gets age 18 from calculateAge
            // and is accepted, while one day short gives 17 and is rejected.
            if (appointeeAge < 18) {
                NomineeFragment.this.errorLayout.setVisibility(View.VISIBLE);
                NomineeFragment.this.errorText.setText("Kindly enter valid Appointee date of birth.");
                NomineeFragment.this.showErrorTemporarily();
            } else {
                NomineeFragment.this.appointeeDobEdit.setText(""+dateString);
            }
        }
    };

    /**
     * Shows the HTML returned by the confirm call as a plain alert. Html.fromHtml turns the markup
     * into styled text. Any exception while building or showing the dialog is caught and printed,
     * so a failure shows nothing at all.
     */
    public static void showHtmlDialog(Activity activity, String htmlText) {
        try {
            new AlertDialog.Builder(activity)
                    .setMessage(Html.fromHtml(htmlText))
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // post queues the scroll on the view's message queue, so it
                                    // runs after the current click handling finishes and the list
                                    // area scrolls fully to its end.
                                    NomineeFragment.scrollMain.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            NomineeFragment.scrollMain
                                                    .fullScroll(ScrollView.FOCUS_DOWN);

                                        }
                                    });
                                }
                            }
                    )
                    .show();
        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * Inflates the layout, then binds and wires the views. The order is required, because
     * setupListeners uses the fields that bindViews assigns, and it starts the first network load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.add_gpa_gtl_nominee,container,false);

        bindViews(view);
        setupListeners();

        return view;
    }

    /**
     * Looks up every view by id and applies a single OpenSans typeface, loaded once from the
     * assets, to the labels.
     */
    public void bindViews(View view){

        daysText = (TextView)view.findViewById(R.id.tvDays);
        dateLabel = (TextView)view.findViewById(R.id.tvDateLbl);
        dayLabel = (TextView)view.findViewById(R.id.tvDayLbl);
        dateText = (TextView)view.findViewById(R.id.tvDate);

        titleText = (TextView)view.findViewById(R.id.tvTitle);
        titleGtlText = (TextView)view.findViewById(R.id.tvTitlegtl);
        statusLabel = (TextView)view.findViewById(R.id.tvStatusLbl);
        statusText = (TextView)view.findViewById(R.id.tvStatus);
        subTitleText = (TextView)view.findViewById(R.id.tvSubTitle);
        declarationText = (TextView)view.findViewById(R.id.tvDeclaration);
        scrollMain = (ScrollView)view.findViewById(R.id.svMain);
        formLayout = (LinearLayout)view.findViewById(R.id.llAddForm);
        errorLayout = (LinearLayout)view.findViewById(R.id.errorTextLayout);
        errorText = (TextView)view.findViewById(R.id.txt_error);
        nomineeList = (MyListView)view.findViewById(R.id.lvAdded);
        nomineeListLayout = (LinearLayout)view.findViewById(R.id.lr_lvadded);
        fileNameText = (TextView)view.findViewById(R.id.tvFileName);
        documentLayout = (LinearLayout)view.findViewById(R.id.lldocument);
        currentStatusLayout = (LinearLayout)view.findViewById(R.id.llcurrentstatus);
        addDependentButton = (TextView)view.findViewById(R.id.btnAddDependent);
        printButton = (TextView)view.findViewById(R.id.btnPrint);
        browseButton = (Button)view.findViewById(R.id.btnBrowse);
        uploadButton = (TextView) view.findViewById(R.id.btnUpload);
        // Clears any text transformation the style applies, such as all caps, so the upload label
        // shows exactly as written.
        uploadButton.setTransformationMethod(null);
        processButton = (TextView)view.findViewById(R.id.btnProcess);
        policySpinner = (Spinner)view.findViewById(R.id.spPolicy);
        relationSpinner = (Spinner)view.findViewById(R.id.spRelation);
        nameEdit = (EditText)view.findViewById(R.id.etName);
        emailEdit = (EditText)view.findViewById(R.id.etEmail);
        contactEdit = (EditText)view.findViewById(R.id.etContact);
        dobEdit = (EditText)view.findViewById(R.id.etDOB);
        addressEdit = (EditText)view.findViewById(R.id.etAddress);
        shareEdit = (EditText)view.findViewById(R.id.etShare);
        addButton = (TextView)view.findViewById(R.id.btnAdd);

        appointeeLayout = (LinearLayout)view.findViewById(R.id.llappointee);
        appointeeRelLabel = (TextView)view.findViewById(R.id.tvAppointeeRel);
        appointeeNameLabel = (TextView)view.findViewById(R.id.tvAppointeename);
        appointeeDobLabel = (TextView)view.findViewById(R.id.tvAppointeeDOBLable);
        appointeeRelSpinner = (Spinner)view.findViewById(R.id.spApponiteeRelation);
        appointeeNameEdit = (EditText)view.findViewById(R.id.etAppointeename);
        appointeeDobEdit = (EditText)view.findViewById(R.id.etAppointeeDOB);

        resetButton = (TextView)view.findViewById(R.id.btnReset);
        closeButton = (ImageView)view.findViewById(R.id.btnClosed);
        declarationCheck = (CheckBox) view.findViewById(R.id.cbDeclaration);
        policyNameText = (TextView)view.findViewById(R.id.tvpolicyname);

        Typeface typeface;
        // Typeface.createFromAsset throws when the font asset is missing, so the font must exist
        // under the assets "font" folder.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");
        daysText.setTypeface(typeface);
        dateLabel.setTypeface(typeface);
        dateText.setTypeface(typeface);
        dayLabel.setTypeface(typeface);
        errorText.setTypeface(typeface);
        titleText.setTypeface(typeface);
        titleGtlText.setTypeface(typeface);
        statusLabel.setTypeface(typeface);
        statusText.setTypeface(typeface);
        subTitleText.setTypeface(typeface);
        declarationText.setTypeface(typeface);
        policyNameText.setTypeface(typeface);
        appointeeRelLabel.setTypeface(typeface);
        appointeeNameLabel.setTypeface(typeface);
        appointeeDobLabel.setTypeface(typeface);

        instructionLayout = (LinearLayout)view.findViewById(R.id.tvInstruction);
        instructionI = (TextView)view.findViewById(R.id.tvi);
        instructionOne = (TextView)view.findViewById(R.id.tvone);
        instructionTwo = (TextView)view.findViewById(R.id.tvtwo);
        instructionThree = (TextView)view.findViewById(R.id.tvthree);
        instructionFour = (TextView)view.findViewById(R.id.tvfour);

        instructionI.setTypeface(typeface);
        instructionOne.setTypeface(typeface);
        instructionTwo.setTypeface(typeface);
        instructionThree.setTypeface(typeface);
        instructionFour.setTypeface(typeface);
    }

    /**
     * Reads the session values, attaches every click and check handler, and finally starts
     * LoadPoliciesTask when a network is available. Without a network only a message is shown, and
     * the policy spinner gets no items or listener until the screen is created again.
     */
    public void setupListeners(){
        // context and requestHelper use getActivity, so this must run while the fragment is
        // attached, as it does from onCreateView.
        context = getActivity();
        requestHelper = new PermissionHelper(getActivity());

        calendar = Calendar.getInstance();
        // MemberRecord.allMembers must hold at least one entry here; an empty list makes get(0)
        // throw and the view is never returned.
        policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
        clientId = MemberRecord.allMembers.get(0).getClientId();
        accessToken = MemberRecord.allMembers.get(0).getAccessToken();
        imeiNo = ""+MemberRecord.allMembers.get(0).getDeviceImei();


        // Swaps the checkbox drawable so it matches the checked state. The declaration gate in the
        // upload and process handlers reads isChecked, not the drawable.
        declarationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                if (isChecked) {
                    declarationCheck.setButtonDrawable(R.mipmap.checkbox_ckecked);

                } else {

                    declarationCheck.setButtonDrawable(R.mipmap.checkbox_unchecked);
                }

            }
        });
        // Each tap asks for only the first missing permission, camera before storage. A user
        // missing both must tap again after granting the first, and the attachment dialog opens
        // only once both are granted.
        browseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!requestHelper.hasCameraPermission()) {
                    requestHelper.requestCameraPermission();
                } else if (!requestHelper.hasWriteStoragePermission()) {
                    requestHelper.requestWriteStoragePermission();
                } else {
                    showAttachmentDialog();
                }
            }
        });
        // Checks in order: an attachment must be present, then the declaration must be ticked,
        // then a network must be available. The first failing check shows its message, and nothing
        // is sent.
        uploadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The null test covers the time before any file is chosen. The length test covers
                // the empty object left after a successful upload or a failed file read.
                if (uploadFileJson != null && uploadFileJson.length() > 0) {
                    if (!declarationCheck.isChecked()){
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Please select the declaration");
                        showErrorTemporarily();
                    } else {
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            new UploadFormTask().execute();
                        } else {
                            AppUtils.showMessage(getActivity(), "Internet connection not available");
                        }
                    }
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("Kindly Upload File.");
                    showErrorTemporarily();
                }
            }
        });
//        ---------------------Date of Birth---------------------
        dobEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerTarget = 0;
                // Opens the picker whose result goes through nomineeDateListener into dobEdit.
                showNomineeDatePicker();
            }
        });
        appointeeDobEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerTarget = 0;
                showAppointeeDatePicker();
            }
        });
//        ------------------View On addDependent------------------------
        addDependentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clears edit mode so the next press of the add button inserts a new nominee
                // instead of updating the row chosen earlier.
                isEditMode = false;
                formLayout.setVisibility(View.VISIBLE);
                formLayout.setVisibility(View.VISIBLE);
                // The form and the list area replace each other: the form is shown and the scroll
                // view holding the list is hidden.
                scrollMain.setVisibility(View.GONE);
                addButton.setText("ADD");
            }
        });
        // Confirms the nominee list. It needs at least one nominee, a ticked declaration and a
        // network, and then runs SubmitFormTask, which calls fetchUserGuide.
        processButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nominees != null && nominees.size()>0) {
                    if (!declarationCheck.isChecked()) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Please select the declaration");
                        showErrorTemporarily();
                    } else {
                        if (nominees.size() > 0) {
                            if (AppUtils.isNetworkAvailable(getActivity())) {
                                // The inner size check repeats the outer one, so its "No Record"
                                // branch cannot be reached from here.
                                new SubmitFormTask().execute();
                            } else {
                                errorLayout.setVisibility(View.VISIBLE);
                                errorText.setText("Internet Connection not Available.");
                                showErrorTemporarily();
                            }
                        } else {
                            errorLayout.setVisibility(View.VISIBLE);
                            errorText.setText("There is No Record to Submit.");
                            showErrorTemporarily();
                        }
                    }
                }else {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("There is No Record to Submit.");
                    showErrorTemporarily();
                }
            }
        });

        //        ----------------------------Close Button----------------------------------------------
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the screen through the activity's normal back handling.
                getActivity().onBackPressed();
            }
        });
        //        ---------Reset--------------------------------------------------------
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Returns every input and both relation spinners to empty or the placeholder.
                // isEditMode is left unchanged, so an edit in progress is still saved as an
                // update.
                relationSpinner.setSelection(0);
                nameEdit.setText("");
                emailEdit.setText("");
                contactEdit.setText("");
                dobEdit.setText("");
                addressEdit.setText("");
                shareEdit.setText("");
                appointeeRelSpinner.setSelection(0);
                appointeeDobEdit.setText("");
                appointeeNameEdit.setText("");
            }
        });
        // The network is checked first, then whether any nominee exists. On success the timestamp
        // is stamped and PrintFormTask fetches the form PDF.
        printButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (AppUtils.isNetworkAvailable(getActivity())) {
                    if(nominees != null && nominees.size()>0){
                        generateTimestamp();
                        new PrintFormTask().execute();
                    }else{
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("There is No Record to take print.");
                        showErrorTemporarily();
                    }
                } else {
                    AppUtils.showMessage(getActivity(),"Internet connection not available");
                }
            }
        });
        // Validates the form as one chain, so only the first failing rule shows its message. When
        // every rule passes and a network is available, it copies the inputs into fields and
        // starts SaveNomineeTask in the current mode.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Text is trimmed, so a name of spaces only counts as empty.
                    if (nameEdit.getText().toString().trim().length() <= 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly enter your Nominee name.");
                        showErrorTemporarily();
                    } else if (relationSpinner.getSelectedItemPosition() ==0){
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly select a valid relationship with the dependent.");
                        showErrorTemporarily();
                    }else if (dobEdit.getText().toString().trim().length() <= 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly enter your Nominee date of birth");
                        showErrorTemporarily();
                    } else if (nameEdit.getText().toString().trim().length() > 0
                            && AppUtils.isValidEmail(emailEdit.getText().toString()) == false) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly enter valid email id");
                        showErrorTemporarily();
                    } else if (contactEdit.getText().toString().trim().length() <= 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly enter a Contact No.");
                        showErrorTemporarily();
                    }else if(contactEdit.getText().toString().trim().length() < 10){
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly enter a valid Contact No.");
                        showErrorTemporarily();
                    }else if (addressEdit.getText().toString().trim().length() <= 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly enter your Address.");
                        showErrorTemporarily();
                    }else if ((addressEdit.getText().toString().trim().contains("{"))
                            || (addressEdit.getText().toString().trim().contains("}"))){
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Please enter valid address.");
                        showErrorTemporarily();
                    }else if (shareEdit.getText().toString().trim().length() <= 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly enter Share Percentage between 1 and 100 %");
                        showErrorTemporarily();
                    } else if (Float.parseFloat(shareEdit.getText().toString().trim()) <= 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly enter Share Percentage between 1 and 100 %");
                        showErrorTemporarily();
                    } else if (Float.parseFloat(shareEdit.getText().toString().trim()) > 100) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly enter Share Percentage between 1 and 100 %");
                        showErrorTemporarily();
                    }else if ((appointeeLayout.getVisibility() == View.VISIBLE) &&
                            (appointeeRelSpinner.getSelectedItemPosition() <= 0)) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly Please select a valid Appointee relationship.");
                        showErrorTemporarily();
                    } else if ((appointeeLayout.getVisibility() == View.VISIBLE) &&
                            (appointeeDobEdit.getText().toString().trim().length() <= 0)) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly Kindly enter your Appointee date of birth.");
                        showErrorTemporarily();
                    } else if ((appointeeLayout.getVisibility() == View.VISIBLE) &&
                            (appointeeNameEdit.getText().toString().trim().length() <= 0)) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Kindly enter your Appointee name.");
                        showErrorTemporarily();
                    } else {
                        // The copied values become fields because saveNominee reads them on the
                        // background thread after this handler has returned.
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            nomineeName = nameEdit.getText().toString() ;
                            nomineeDob = dobEdit.getText().toString();
                            nomineeEmail = emailEdit.getText().toString();
                            // Slashes in the contact number are sent as hyphens.
                            nomineeContact = ""+ (contactEdit.getText().toString().trim().replace("/","-"));
                            nomineeAddress = ""+addressEdit.getText().toString();
                            nomineeShare = ""+shareEdit.getText().toString();

                            // The appointee's relation id comes from relations at the appointee
                            // spinner's position, which works because both spinners share one
                            // list.
                            if (appointeeLayout.getVisibility() == View.VISIBLE) {
                                appointeeName = "" + appointeeNameEdit.getText().toString();
                                appointeeDob = "" + appointeeDobEdit.getText().toString();
                                appointeeRelId = relations.get(appointeeRelSpinner.getSelectedItemPosition()).getRelationId();
                                appointeeRelName = relations.get(appointeeRelSpinner.getSelectedItemPosition()).getRelation();
                            } else {
                                // The hidden appointee section sends empty values, so a previous
                                // nominee's appointee is not carried into this save.
                                appointeeName = "";
                                appointeeDob = "";
                                appointeeRelId = "";
                            }
                            // Guards against very short text before reformatting. Per
                            // formatDobForServer, an entry such as "5-3-2001" parses and is sent
                            // unchanged.
                            if (dobEdit.getText().toString().trim().length() > 2) {
                                nomineeDob = formatDobForServer(nomineeDob);
                            }

                            // The position is at least 1 here, because the placeholder was refused
                            // above, so the id is never the placeholder's empty one.
                            relationId = relations.get(relationSpinner.getSelectedItemPosition()).getRelationId();
                            relationName = relations.get(relationSpinner.getSelectedItemPosition()).getRelation();
                            // The task copies isEditMode now, so switching modes after this tap
                            // does not change the running save.
                            new SaveNomineeTask(isEditMode).execute();
                        }else{
                            AppUtils.showMessage(getActivity(),"Internet connection not available.");
                        }
                    }

                } catch (Exception ex) {
                    // Any exception in validation or copying is shown as a long toast with the
                    // exception's text.
                    Toast.makeText(getActivity(), ""+ex.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });

        if (AppUtils.isNetworkAvailable(getActivity())) {
             new LoadPoliciesTask().execute();
        } else {
            AppUtils.showMessage(getActivity(), "Internet connection not available.");
        }
    }
    /**
     * Runs on SaveNomineeTask's background thread. It builds the nominee and session payloads,
     * calls the add/update service, and on a normal reply stores the status flags and rebuilds
     * nominees. The outcome is left only in resultStatus and responseText.
     */
    private void saveNominee(boolean isUpdateMode) {
        try {
            if (isUpdateMode) {
                // In update mode the ids come from the row chosen through the list callback.
                pendingNomineeId = nominees.get(selectedIndex).getNomineeId();
                nomineeLinkId = nominees.get(selectedIndex).getNominationId();

                // A row with nomination id "0" has no nomination record yet, so even an edit is
                // sent with "I".
                if (nomineeLinkId.equalsIgnoreCase("0")) {
                    actionType = "I";
                } else {
                    actionType = "U";
                }
            } else {
                pendingNomineeId = "0";
                nomineeLinkId = "0";
                actionType = "I";
            }

            // Commas in the address are sent as "~". For example, "12, Main Rd" becomes "12~ Main
            // Rd".
            String formattedAddress = "";
            if (nomineeAddress.contains(",")) {
                formattedAddress = "" + (nomineeAddress.replace(",", "~"));
            } else {
                formattedAddress = "" + (nomineeAddress);
            }

            // These nulls are turned into empty text because the "" + concatenation below would
            // otherwise send the word "null".
            if (appointeeRelId == null) {
                appointeeRelId = "";
            }
            if (appointeeRelName == null) {
                appointeeRelName = "";
            }
            if (appointeeDob == null) {
                appointeeDob = "";
            }
            if (appointeeName == null) {
                appointeeName = "";
            }

            // The keys and the values below are paired by position, thirteen each. A new field
            // must be added at the same index in both arrays.
            String[] dataKeys = {"addeditFlag", "GTLDNom_id", "GTLDNom_NomNm", "GTLDNom_DOB", "GTLDNom_Address",
                    "GTLDNom_ContactNo", "GTLDNom_EmailId", "GTLDNom_fr_id", "GTLDNom_SharePer", "GTLNom_Id",
                    "GTLDNom_AppNomNm", "GTLDNom_Appfr_id", "GTLDNom_AppDOB"};
            String[] dataValues = {"" + actionType, "" + pendingNomineeId, "" + nomineeName,
                    "" + nomineeDob, "" + formattedAddress, "" + nomineeContact, "" + nomineeEmail,
                    "" + relationId, "" + nomineeShare, "" + nomineeLinkId, "" + appointeeName,
                    "" + appointeeRelId, "" + appointeeDob};
            // The nominee data goes in its own NomineeData parameter, separate from the session
            // envelope built next.
            String nomineePayload = AppUtils.buildJson(dataKeys, dataValues);

            // The session envelope includes the selected policy id and name. prName is placed
            // without "" + concatenation, unlike the others.
            String payloadKeys[] = {"ClientId", "polHolderID", "AccesstokenId", "pr_id", "Pr_name"};
            String payloadValues[] = {"" + clientId, "" + policyHolderId, "" + accessToken, "" + prId, prName};
            String params = AppUtils.buildJson(payloadKeys, payloadValues);

            String baseUrl = AppUtils.getServiceUrl(getActivity());
            // The outer call parameters are the session JSON, the nominee JSON, the service key
            // and the device IMEI, paired by position with paramValues.
            String paramKeys[] = {"JsonString", "NomineeData", "Key", "IMEINO"};
            String paramValues[] = {"" + params, nomineePayload, AppConstants.SERVICE_KEY, "" + imeiNo};

            ServiceRequest service = new ServiceRequest();
            service.methodName = "GPAGTLAddUpdateNomineeMembers";
            service.paramNames = paramKeys;
            service.paramValues = paramValues;
            service.requestType = 0;
            SoapClient soap;

            soap = new SoapClient(baseUrl);

            // A blocking network call, which is why this method must run off the main thread.
            responseText = soap.callService(service);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("NomineeMembers Response", "" + responseText);
            }
            // A null reply or the text "Network Error" is a failure. responseText keeps that value
            // as the message to show.
            if (responseText == null || responseText.equalsIgnoreCase("Network Error")) {
                resultStatus = "Failed";
            } else {
                // Any reply text containing "requeststatus" is read as an error object. Its first
                // errormessage becomes the message, and the status is set to a value other than
                // "SUCCESS".
                if (responseText.contains("requeststatus")) {
                    JSONObject jsonObject = new JSONObject(responseText);
                    JSONArray jsonArray = jsonObject.getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseText = jsonArray.getJSONObject(0).getString("errormessage");
                } else {
                    // Otherwise the reply is an array whose first object carries the screen flags
                    // and, optionally, the full member list.
                    JSONArray jsonArray = new JSONArray(responseText);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    // Each flag is overwritten only when its key is present; otherwise it keeps
                    // the value from an earlier reply.
                    if (jsonObject.has("PrintVisible")) {
                        printVisible = jsonObject.getString("PrintVisible");
                    }
                    if (jsonObject.has("chbChecked")) {
                        checkedFlag = jsonObject.getString("chbChecked");
                    }
                    if (jsonObject.has("btnSbmtEnable")) {
                        submitEnable = jsonObject.getString("btnSbmtEnable");
                    }
                    if (jsonObject.has("BtnFinalSubmitEnable")) {
                        finalSubmitEnable = jsonObject.getString("BtnFinalSubmitEnable");
                    }
                    if (jsonObject.has("btnRstEnable")) {
                        resetEnable = jsonObject.getString("btnRstEnable");
                    }
                    if (jsonObject.has("GTLNom_status")) {
                        nomineeStatus = jsonObject.getString("GTLNom_status");
                    }
                    // The member object uses keys "No1" up to "NoN", where N is its key count.
                    // With 3 members it reads No1, No2 and No3. A key missing from that sequence
                    // makes getJSONObject throw JSONException, and the whole save is reported as
                    // failed.
                    if (jsonObject.has("NominationMembers")) {
                        if (nominees != null && nominees.size() > 0) {
                            nominees.clear();
                        }
                        // A new instance replaces the field, so the adapter bound earlier keeps
                        // pointing at the old list until onPostExecute calls bindNomineeList.
                        nominees = new ArrayList<MemberDetail>();
                        JSONObject memberObject = jsonObject.getJSONObject("NominationMembers");

                        for (int i = 1; i <= memberObject.length(); i++) {
                            String key = "No" + i;
                            JSONObject item = memberObject.getJSONObject(key);

                            MemberDetail detail;
                            detail = new MemberDetail();
                            detail.setNomineeId(item.getString("GTLDNom_id"));
                            detail.setNominationId(item.getString("GTLNom_Id"));
                            detail.setPolicyHolderId(item.getString("GTLNom_Ph_id"));
                            detail.setNomineeName(item.getString("GTLDNom_NomNm"));
                            detail.setFamilyId(item.getString("fr_fmly_id"));
                            detail.setRelationName(item.getString("fr_nm"));
                            detail.setDob(item.getString("GTLDNom_DOB"));
                            detail.setSharePercent(item.getString("GTLDNom_SharePer"));
                            detail.setAddress(item.getString("GTLDNom_Address"));
                            detail.setContactNo(item.getString("GTLDNom_ContactNo"));
                            detail.setEmailId(item.getString("GTLDNom_EmailId"));
                            detail.setRelationId(item.getString("Nom_fr_id"));
                            detail.setStatus(item.getString("GTLNom_status"));
                            detail.setAppointeeName(item.getString("GTLDNom_AppNm"));
                            detail.setAppointeeRelationId(item.getString("GTLDNom_Appfr_id"));
                            detail.setAppointeeDob(item.getString("GTLDNom_AppDOB"));

                            // Each member overwrites nomineeStatus, so the last member's status
                            // wins over the top-level "GTLNom_status" read above.
                            nomineeStatus = item.getString("GTLNom_status");
                            nominees.add(detail);
                        }
                    }
                    // A normal reply without NominationMembers still succeeds and leaves nominees
                    // as it was.
                    resultStatus = "SUCCESS";
                }
            }
        } catch (JSONException e) {
            // A malformed reply and any other exception both end as a failure with a generic
            // message, which the task shows in the error banner.
            e.printStackTrace();
            resultStatus = "Failed";
            responseText = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseText = "Error Occured.";
        }
    }

    /**
     * First call of the screen, made from LoadPoliciesTask. It fills policies, behind the
     * placeholder, from the "Policy" object and rebuilds nominees when the reply includes them. It
     * sends no policy id, because none is selected yet.
     */
    public void loadPolicies(){
        try{

            String[] payloadKeys = {"ClientId", "polHolderID", "AccesstokenId"};
            String paramValues[] = {"" + clientId, ""+policyHolderId, ""+accessToken};
            String param = AppUtils.buildJson(payloadKeys, paramValues);

            String baseUrl = AppUtils.getServiceUrl(getActivity());
            String paramKeys[] = {"JsonString", "Key", "IMEINO"};
            String paramsValues[] = {"" + param, AppConstants.SERVICE_KEY, ""+imeiNo};

            ServiceRequest urlData = new ServiceRequest();
            urlData.methodName = "GetGPAGTLNomineeDetails";
            urlData.paramNames = paramKeys;
            urlData.paramValues = paramsValues;
            urlData.requestType = 0;
            SoapClient client = new SoapClient(baseUrl);

            responseText = client.callService(urlData);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Dependent Response", "" + responseText);
            }

            // A null reply is given a message, so onPostExecute has text to show. "Network Error"
            // is kept as the message.
            if (responseText == null || responseText.equalsIgnoreCase("Network Error")) {
                resultStatus = "Failed";
                if (responseText == null) {
                    responseText = "Error Occured.";
                }
            } else {
                if (responseText.contains("requeststatus")) {
                    JSONObject jsonObject = new JSONObject(responseText);
                    JSONArray jsonArray = jsonObject.getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseText = jsonArray.getJSONObject(0).getString("errormessage");
                } else {
                    // A non-array reply, or one without a first element, throws JSONException and
                    // is reported as "Error Occured.".
                    JSONArray jsonArray = new JSONArray(responseText);
                    if (policies != null) {
                        policies.clear();
                    }
                    // The placeholder is always added back at index 0. A successful load therefore
                    // always leaves at least one entry.
                    policies.add(new PolicyItem("", "Select Policy "));
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (jsonObject.has("Policy")) {
                        // The raw policy object is also kept in policyJson. Entries are read as
                        // "No1" to "NoN", like the member list.
                        policyJson = jsonObject.getJSONObject("Policy");
                        Log.e("getNomineeDetails: ", "" + policyJson);
                        for (int i = 1; i <= policyJson.length(); i++) {
                            String key = "No" + i;
                            JSONObject item = policyJson.getJSONObject(key);
                            PolicyItem policy = new PolicyItem();

                            policy.setPolicyId(item.getString("GTLPolRul_Id"));
                            policy.setPolicyName(item.getString("GTLPolRul_PolDispName"));

                            policies.add(policy);
                        }
                    }
                    // Same member parsing as in saveNominee, including the rule that the last
                    // member's status sets nomineeStatus.
                    if (jsonObject.has("NominationMembers")) {
                        if (nominees != null && nominees.size() > 0) {
                            nominees.clear();
                        }
                        nominees = new ArrayList<MemberDetail>();
                        JSONObject memberObject = jsonObject.getJSONObject("NominationMembers");

                        for (int i = 1; i <= memberObject.length(); i++) {
                            String key = "No" + i;
                            JSONObject item = memberObject.getJSONObject(key);

                            MemberDetail detail;
                            detail = new MemberDetail();
                            detail.setNomineeId(item.getString("GTLDNom_id"));
                            detail.setNominationId(item.getString("GTLNom_Id"));
                            detail.setPolicyHolderId(item.getString("GTLNom_Ph_id"));
                            detail.setNomineeName(item.getString("GTLDNom_NomNm"));
                            detail.setFamilyId(item.getString("fr_fmly_id"));
                            detail.setRelationName(item.getString("fr_nm"));
                            detail.setDob(item.getString("GTLDNom_DOB"));
                            detail.setSharePercent(item.getString("GTLDNom_SharePer"));
                            detail.setAddress(item.getString("GTLDNom_Address"));
                            detail.setContactNo(item.getString("GTLDNom_ContactNo"));
                            detail.setEmailId(item.getString("GTLDNom_EmailId"));
                            detail.setRelationId(item.getString("Nom_fr_id"));
                            detail.setStatus(item.getString("GTLNom_status"));
                            nomineeStatus = item.getString("GTLNom_status");
                            detail.setAppointeeName(item.getString("GTLDNom_AppNm"));
                            detail.setAppointeeRelationId(item.getString("GTLDNom_Appfr_id"));
                            detail.setAppointeeDob(item.getString("GTLDNom_AppDOB"));

                            nominees.add(detail);
                        }
                    }
                    // Success does not depend on either key being present.
                    resultStatus = "SUCCESS";
                }
            }
        }catch (JSONException e) {
            // JSON errors are also written to the error log before being reported as a generic
            // failure.
            Log.e("getNomineeDetailsError", "" + e.toString());
            e.printStackTrace();
            resultStatus = "Failed";
            responseText = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseText = "Error Occured.";
        }
    }
    /**
     * Runs from LoadRelationsTask after a policy is chosen, so prId and prName must already be
     * set. It rebuilds relations and, when present, the nominees of that policy.
     */
    public void loadRelations() {
        try {
            // Same session envelope as the save call, including the selected policy.
            String[] payloadKeys = {"ClientId", "polHolderID", "AccesstokenId", "pr_id", "Pr_name"};
            String paramValues[] = {"" + clientId, "" + policyHolderId, "" + accessToken, "" + prId, ""+prName};
            String params = AppUtils.buildJson(payloadKeys, paramValues);

            String baseUrl = AppUtils.getServiceUrl(getActivity());
            String paramKeys[] = {"JsonString", "Key", "IMEINO"};
            String paramsValues[] = {"" + params, AppConstants.SERVICE_KEY, ""+imeiNo};

            ServiceRequest urlData = new ServiceRequest();
            urlData.methodName = "GetGPAGTLRelationDetails";
            urlData.paramNames = paramKeys;
            urlData.paramValues = paramsValues;
            urlData.requestType = 0;
            SoapClient client = new SoapClient(baseUrl);

            responseText = client.callService(urlData);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Relation Response", "" + responseText);
            }

            // Same failure handling as loadPolicies: a null reply is given a message, and "Network
            // Error" is kept as the message.
            if (responseText == null || responseText.equalsIgnoreCase("Network Error")) {
                resultStatus = "Failed";
                if (responseText == null) {
                    responseText = "Error Occured.";
                }
            } else {
                if (responseText.contains("requeststatus")) {
                    JSONObject jsonObject = new JSONObject(responseText);
                    JSONArray jsonArray = jsonObject.getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseText = jsonArray.getJSONObject(0).getString("errormessage");
                } else {
                    // relations is replaced on the next step even if the reply has no
                    // "FamilyRelation". An empty list then makes onPostExecute leave the spinner
                    // adapters unchanged.
                    JSONArray jsonArray = new JSONArray(responseText);
                    // A new list: the relation spinners still show the old one until onPostExecute.
                    relations = new ArrayList<>();
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // The placeholder is added only when relation data exists, so the list is
                    // either empty or starts with "Select Relation".
                    if (jsonObject.has("FamilyRelation")) {
                        JSONObject itemObject = jsonObject.getJSONObject("FamilyRelation");

                        Beneficiary b;
                        b = new Beneficiary();

                        // The empty id marks index 0 as "no choice", which the add button refuses.
                        b.setRelationId("");
                        b.setRelation("Select Relation");
                        relations.add(b);

                        // Relations are read from "No1" to "NoN" like the other lists, and a
                        // missing key fails the whole load.
                        for (int i = 1; i <= itemObject.length(); i++) {
                            String key = "No" + i;
                            JSONObject itemResult = itemObject.getJSONObject(key);
                            b = new Beneficiary();
                            b.setRelationId(itemResult.getString("fr_id"));

                            b.setRelation(itemResult.getString("fr_nm"));

                            relations.add(b);
                        }
                    }

                    // Members parsed here get no status, and nomineeStatus is not changed by this
                    // call.
                    if (jsonObject.has("NominationMembers")) {
                        if (nominees != null && nominees.size() > 0) {
                            nominees.clear();
                        }
                        nominees = new ArrayList<MemberDetail>();
                        JSONObject memberObject = jsonObject.getJSONObject("NominationMembers");

                        for (int i = 1; i <= memberObject.length(); i++) {
                            String key = "No" + i;
                            JSONObject item = memberObject.getJSONObject(key);

                            MemberDetail detail;
                            detail = new MemberDetail();
                            detail.setNomineeId(item.getString("GTLDNom_id"));
                            detail.setNominationId(item.getString("GTLNom_Id"));
                            detail.setPolicyHolderId(item.getString("GTLNom_Ph_id"));
                            detail.setNomineeName(item.getString("GTLDNom_NomNm"));
                            detail.setFamilyId(item.getString("fr_fmly_id"));
                            detail.setRelationName(item.getString("fr_nm"));
                            detail.setDob(item.getString("GTLDNom_DOB"));
                            detail.setSharePercent(item.getString("GTLDNom_SharePer"));
                            detail.setAddress(item.getString("GTLDNom_Address"));
                            detail.setContactNo(item.getString("GTLDNom_ContactNo"));
                            detail.setEmailId(item.getString("GTLDNom_EmailId"));
                            detail.setRelationId(item.getString("Nom_fr_id"));
                            detail.setAppointeeName(item.getString("GTLDNom_AppNm"));
                            detail.setAppointeeRelationId(item.getString("GTLDNom_Appfr_id"));
                            detail.setAppointeeDob(item.getString("GTLDNom_AppDOB"));
                            nominees.add(detail);
                        }
                    }
                    // A reply with neither key still succeeds and leaves both lists empty or
                    // unchanged.
                    resultStatus = "SUCCESS";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseText = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseText = "Error Occured.";
        }

    }
    /**
     * Binds a new adapter over the current nominees list. The adapter reports row actions through
     * a byte flag and position: 0 asks to confirm a delete, 1 loads the row into the form for
     * editing, and any other value only updates selectedIndex.
     */
    public void bindNomineeList() {
        // The two empty strings are passed as they stand to DependentAdapter2.
        DependentAdapter2 adapter = new DependentAdapter2(getActivity(), "", "", nominees, new ByteIntListener() {
            @Override
            public void onByteEvent(final byte eventFlag, final int position) {
                // Stored before branching, because the delete task and a later update both read
                // selectedIndex rather than position.
                selectedIndex = position;
                // runOnUiThread ensures the dialog and view changes run on the main thread,
                // whichever thread raises the event.
                if (eventFlag == 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showConfirmDialog(eventFlag, "Do you want to Delete Record?");
                        }
                    });
                } else if (eventFlag == 1) {
                    // Makes the next press of the add button send an update for this row.
                    isEditMode = true;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            formLayout.setVisibility(View.VISIBLE);
                            scrollMain.setVisibility(View.GONE);
                            addButton.setText("UPDATE");
                            nameEdit.setText("" + nominees.get(selectedIndex).getNomineeName());
                            // The stored date is converted from "dd MMM yyyy" into the dash form
                            // used by the form fields.
                            String date = formatDobForDisplay(nominees.get(selectedIndex).getDob());
                            dobEdit.setText("" + date);
                            addressEdit.setText("" + nominees.get(selectedIndex).getAddress());
                            // Uses position, which equals selectedIndex at this moment.
                            shareEdit.setText("" + nominees.get(position).getSharePercent());
                            contactEdit.setText("" + nominees.get(selectedIndex).getContactNo());
                            emailEdit.setText("" + nominees.get(selectedIndex).getEmailId());

                            // Selects the relation whose id matches, ignoring case. With no match,
                            // or with relations not yet loaded, the spinner keeps its current
                            // selection. The appointee fields are not filled from the row.
                            for (int i = 0; relations != null && i < relations.size(); i++) {
                                if (nominees.get(selectedIndex).getRelationId().equalsIgnoreCase(relations.get(i).getRelationId())) {
                                    relationSpinner.setSelection(i);
                                    break;
                                }
                            }
                        }
                    });
                }
            }
        });
        // Replaces any earlier adapter, so the list shows exactly the current nominees instance.
        nomineeList.setAdapter(adapter);
    }

    /**
     * Turns a stored date such as "05 Mar 2001" into "05-03-2001". If parsing fails, it returns
     * the trimmed input with slashes turned into hyphens. A null input throws
     * NullPointerException, which this method does not catch.
     */
    public String formatDobForDisplay(String dateStr) {

        // No locale is given, so the month abbreviation is parsed using the device's default
        // locale.
        SimpleDateFormat input = new SimpleDateFormat("dd MMM yyyy");

        SimpleDateFormat output = new SimpleDateFormat("dd-MM-yyyy");

        Date dob = null;

        String str = "";
        try {
            // Slashes become hyphens before parsing, which helps only the fallback result, because
            // the pattern expects spaces.
            dob = input.parse("" + dateStr.trim().replace("/", "-"));
            str = output.format(dob);

        } catch (ParseException e) {
            e.printStackTrace();
            str = dateStr.trim().replace("/", "-");
        }
        if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
            System.out.println("date is==== " + dateStr);
        }

        return str;
    }
    /**
     * Asks before deleting. Ok starts DeleteNomineeTask only for flag 0 while a network is
     * available; with no network at the first check, the dialog just closes. Cancel only closes
     * it, and any exception while showing the dialog is ignored.
     */
    public void showConfirmDialog(final byte eventFlag, String dialogMessage) {
        try {
            new android.support.v7.app.AlertDialog.Builder(getActivity()).setMessage(""+dialogMessage)
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @SuppressLint({"NewApi", "NewApi", "NewApi"})
                public void onClick(DialogInterface dialog, int which) {

                    // The inner network test repeats this one, so its error branch runs only if
                    // connectivity drops between the two checks.
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        if (eventFlag == 0) {
                            if (AppUtils.isNetworkAvailable(getActivity())) {
                                new DeleteNomineeTask().execute();
                            } else {
                                errorLayout.setVisibility(View.VISIBLE);
                                errorText.setText("Internet Connection Not Available.");
                                showErrorTemporarily();
                            }
                        }
                    }
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }catch (Exception e) {
        }
    }
    /**
     * Runs on DeleteNomineeTask's background thread. It sends the selected row's id and share to
     * the delete service and parses a normal reply exactly as saveNominee does, refreshing the
     * flags and rebuilding nominees.
     */
    public void deleteNominee() {
        try{
            // Cleared first so a message from an earlier call is never shown as this call's
            // outcome.
            resultStatus = "";
            responseText = "";

            // This local variable hides the field of the same name, so the field is not updated by
            // a delete.
            String nomineeRecordId = nominees.get(selectedIndex).getNomineeId();
            String sharePercent = nominees.get(selectedIndex).getSharePercent();

            // Seven keys paired by position with the seven values below.
            String[] payloadKeys = {"ClientId", "polHolderID", "AccesstokenId", "pr_id", "GTLDNom_id",
                    "GTLDNom_SharePer","Pr_name"};
            String paramValues[] = {"" + clientId, "" + policyHolderId, "" + accessToken, "" + prId,
                    "" + nomineeRecordId, ""+sharePercent, prName};
            String params = AppUtils.buildJson(payloadKeys, paramValues);

            String baseUrl = AppUtils.getServiceUrl(getActivity());
            String paramKeys[] = {"JsonString", "Key", "IMEINO"};
            String paramsValues[] = {"" + params, AppConstants.SERVICE_KEY, ""+imeiNo};

            ServiceRequest urlData = new ServiceRequest();
            urlData.methodName = "GPAGTLDeleteNomineeMembers";
            urlData.paramNames = paramKeys;
            urlData.paramValues = paramsValues;
            urlData.requestType = 0;
            SoapClient client = new SoapClient(baseUrl);

            responseText = client.callService(urlData);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Nominee Response", "" + responseText);
            }

            // Unlike the load calls, a null reply keeps responseText null here.
            if (responseText == null || responseText.equalsIgnoreCase("Network Error")) {
                resultStatus = "Failed";
            } else {
                if (responseText.contains("requeststatus")) {
                    JSONObject jsonObject = new JSONObject(responseText);
                    JSONArray jsonArray = jsonObject.getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseText = jsonArray.getJSONObject(0).getString("errormessage");
                } else {
                    // Same reply layout as the save call: the flags, then the optional full member
                    // list.
                    JSONArray jsonArray = new JSONArray(responseText);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    if (jsonObject.has("PrintVisible")) {
                        printVisible = jsonObject.getString("PrintVisible");
                    }
                    if (jsonObject.has("chbChecked")) {
                        checkedFlag = jsonObject.getString("chbChecked");
                    }
                    if (jsonObject.has("btnSbmtEnable")) {
                        submitEnable = jsonObject.getString("btnSbmtEnable");
                    }
                    if (jsonObject.has("BtnFinalSubmitEnable")) {
                        finalSubmitEnable = jsonObject.getString("BtnFinalSubmitEnable");
                    }
                    if (jsonObject.has("btnRstEnable")) {
                        resetEnable = jsonObject.getString("btnRstEnable");
                    }
                    if (jsonObject.has("GTLNom_status")) {
                        nomineeStatus = jsonObject.getString("GTLNom_status");
                    }
                    // The rebuilt list is what onPostExecute rebinds. If the reply omits
                    // NominationMembers, the deleted row stays in the list shown.
                    if (jsonObject.has("NominationMembers")) {
                        if (nominees != null && nominees.size() > 0) {
                            nominees.clear();
                        }
                        nominees = new ArrayList<MemberDetail>();
                        JSONObject memberObject = jsonObject.getJSONObject("NominationMembers");

                        for (int i = 1; i <= memberObject.length(); i++) {
                            String key = "No" + i;
                            JSONObject item = memberObject.getJSONObject(key);

                            MemberDetail detail;
                            detail = new MemberDetail();
                            detail.setNomineeId(item.getString("GTLDNom_id"));
                            detail.setNominationId(item.getString("GTLNom_Id"));
                            detail.setPolicyHolderId(item.getString("GTLNom_Ph_id"));
                            detail.setNomineeName(item.getString("GTLDNom_NomNm"));
                            detail.setFamilyId(item.getString("fr_fmly_id"));
                            detail.setRelationName(item.getString("fr_nm"));
                            detail.setDob(item.getString("GTLDNom_DOB"));
                            detail.setSharePercent(item.getString("GTLDNom_SharePer"));
                            detail.setAddress(item.getString("GTLDNom_Address"));
                            detail.setContactNo(item.getString("GTLDNom_ContactNo"));
                            detail.setEmailId(item.getString("GTLDNom_EmailId"));
                            detail.setRelationId(item.getString("Nom_fr_id"));
                            detail.setAppointeeName(item.getString("GTLDNom_AppNm"));
                            detail.setAppointeeRelationId(item.getString("GTLDNom_Appfr_id"));
                            detail.setAppointeeDob(item.getString("GTLDNom_AppDOB"));
                            nominees.add(detail);
                        }
                    }
                    resultStatus = "SUCCESS";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseText = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseText = "Error Occured.";
        }
    }
    /**
     * Runs on PrintFormTask's background thread. It fetches the nomination form and leaves its
     * decoded text in pdfContent for the task to pass to NomineeFormActivity.
     */
    public void fetchNomineePdf(){
        try {
            resultStatus = "";
            responseText = "";
            // districtName holds the employee name of the first member record and is sent as
            // "ph_name".
            String districtName = MemberRecord.allMembers.get(0).getEmployeeName();
            String employeeNumber = MemberRecord.allMembers.get(0).getEmpCode();

            String[] payloadKeys = {"ClientId", "polHolderID", "AccesstokenId", "pr_id", "ph_name", "ph_empno","Pr_name"};
            String paramValues[] = {"" + clientId, "" + policyHolderId, "" + accessToken, "" + prId,
                    "" + districtName, "" + employeeNumber, prName};
            String params = AppUtils.buildJson(payloadKeys, paramValues);

            String baseUrl = AppUtils.getServiceUrl(getActivity());
            String paramKeys[] = {"JsonString", "Key", "IMEINO"};
            String paramsValues[] = {"" + params, AppConstants.SERVICE_KEY, ""+imeiNo};

            ServiceRequest urlData = new ServiceRequest();
            urlData.methodName = "GPAGTLNomineeFormPDF";
            urlData.paramNames = paramKeys;
            urlData.paramValues = paramsValues;
            urlData.requestType = 0;
            SoapClient client = new SoapClient(baseUrl);

            responseText = client.callService(urlData);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("NomineeFormPDF Response", "" + responseText);
            }

            if (responseText == null || responseText.equalsIgnoreCase("Network Error")) {
                resultStatus = "Failed";
            } else {
                if (responseText.contains("requeststatus")) {
                    JSONObject jsonObject = new JSONObject(responseText);
                    JSONArray jsonArray = jsonObject.getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseText = jsonArray.getJSONObject(0).getString("errormessage");
                } else {
                    JSONArray jsonArray = new JSONArray(responseText);
                    // A normal reply must hold a "FormPDF" object in its first element; otherwise
                    // JSONException makes this a generic failure.
                    JSONObject jsonObject = jsonArray.getJSONObject(0).getJSONObject("FormPDF");

                    String rawContent = jsonObject.getString("PDFContent");

                    if (rawContent != null) {
                        // PDFContent is Base64 text. A malformed value makes decode throw
                        // IllegalArgumentException, which the general catch turns into a failure.
                        byte[] data = Base64.decode(rawContent, Base64.DEFAULT);
                        // The bytes are turned into a String with the platform default charset.
                        pdfContent = new String(data);
                    }else{
                        pdfContent = "";
                    }

                    resultStatus = "SUCCESS";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseText = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseText = "Error Occured.";
        }
    }

    /**
     * Runs on SubmitFormTask's background thread. It calls the confirm service, and on success
     * leaves in responseText the decoded HTML message that the task shows with showHtmlDialog.
     */
    public void fetchUserGuide() {
        try {

            String[] payloadKeys = {"ClientId", "polHolderID", "AccesstokenId", "pr_id"};
            String paramValues[] = {"" + clientId, "" + policyHolderId, "" + accessToken, "" + prId};
            String params = AppUtils.buildJson(payloadKeys, paramValues);

            String baseUrl = AppUtils.getServiceUrl(getActivity());
            String paramKeys[] = {"JsonString", "Key", "IMEINO"};
            String paramsValues[] = {"" + params, AppConstants.SERVICE_KEY, ""+imeiNo};

            ServiceRequest urlData = new ServiceRequest();
            // The service name, not the method name, says what this call does: it confirms the
            // nominee members.
            urlData.methodName = "GPAGTLConfirmNomineeMembers";
            urlData.paramNames = paramKeys;
            urlData.paramValues = paramsValues;
            urlData.requestType = 0;
            SoapClient client = new SoapClient(baseUrl);

            responseText = client.callService(urlData);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Nominee Response", "" + responseText);
            }

            if (responseText == null || responseText.equalsIgnoreCase("Network Error")) {
                resultStatus = "Failed";
            } else {
                if (responseText.contains("requeststatus")) {
                    JSONObject jsonObject = new JSONObject(responseText);
                    JSONArray jsonArray = jsonObject.getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseText = jsonArray.getJSONObject(0).getString("errormessage");
                } else {
                    JSONArray jsonArray = new JSONArray(responseText);
                    // A normal reply must hold "UserGuide" with a Base64 "Message" field in its
                    // first element.
                    JSONObject jsonObject = jsonArray.getJSONObject(0).getJSONObject("UserGuide");

                    String rawContent = jsonObject.getString("Message");

                    byte[] data = Base64.decode(rawContent,Base64.DEFAULT);
                    try {
                        // On success responseText is reused to carry the dialog's content rather
                        // than an error.
                        responseText = new String(data,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    resultStatus = "SUCCESS";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseText = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseText = "Error Occured.";
        }
    }

    /**
     * Runs on UploadFormTask's background thread. It sends the session envelope, which includes
     * the file type, together with the whole attachment JSON, and takes both status and message
     * from the reply itself.
     */
    public void uploadNomineeForm() {
        try {
            // Cleared first, so nothing from an earlier call is kept; each failure below sets
            // a failed status and a message.
            resultStatus = "";
            responseText = "";
            // The employee code of the first member record goes in the envelope as "ph_empno".
            String empNo = MemberRecord.allMembers.get(0).getEmpCode();
            String[] payloadKeys = {"ClientId", "polHolderID", "AccesstokenId", "pr_id",
                    "ph_empno", "FileType"};
            // Reading "FileType" throws JSONException if the attachment lacks that key, and the
            // catch reports a generic failure.
            String paramValues[] = {"" + clientId, "" + policyHolderId, "" + accessToken, ""+prId, ""+empNo,
                    "" + uploadFileJson.getString("FileType")};

            String params = AppUtils.buildJson(payloadKeys, paramValues);

            String baseUrl = AppUtils.getServiceUrl(getActivity());
            String paramKeys[] = {"JsonString", "Request_Data", "Key", "IMEINO"};
            // The full attachment, including its Base64 content, is sent as the Request_Data
            // parameter.
            String paramsValues[] = {"" + params, "" + uploadFileJson.toString(), AppConstants.SERVICE_KEY, ""+imeiNo};

            ServiceRequest urlData = new ServiceRequest();
            urlData.methodName = "GPAGTLUploadNomineeForm";
            urlData.paramNames = paramKeys;
            urlData.paramValues = paramsValues;
            urlData.requestType = 0;
            SoapClient client = new SoapClient(baseUrl);

            responseText = client.callService(urlData);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("upload Response", "" + responseText);
            }

            // A null reply is given a message, and "Network Error" is kept as the message.
            if (responseText == null || responseText.equalsIgnoreCase("Network Error")) {
                resultStatus = "Falied";
                if (responseText == null) {
                    responseText = "Error Occured.";
                }
            } else {
                if (responseText.contains("requeststatus")) {
                    JSONObject jsonObject = new JSONObject(responseText);
                    JSONArray jsonArray = jsonObject.getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseText = jsonArray.getJSONObject(0).getString("errormessage");
                } else {
                    // A normal reply here is a JSON object, not an array, holding a
                    // "RespaonseStatus" array.
                    JSONObject jsonObject = new JSONObject(responseText);
                    JSONObject jo = jsonObject.getJSONArray("RespaonseStatus").getJSONObject(0);
                    responseText = jo.getString("errormessage");
                    // Success is decided by the server's own "status" text, which UploadFormTask
                    // compares with "SUCCESS" ignoring case.
                    resultStatus = jo.getString("status");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseText = "Error Occured.";
        } catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseText = "Error Occured.";
        }
    }

    // A date that parses is returned as entered; only unparsable input is normalised.
    public String formatDobForServer(String dateStr) {

        // Only the debug print uses this zero-padded form. For example, "5-3-2001" is printed as
        // "05-03-2001" but returned unchanged.
        SimpleDateFormat output = new SimpleDateFormat("dd-MM-yyyy");

        // One- or two-digit day and month both match. SimpleDateFormat is lenient by default, so
        // an out-of-range day such as "31-2-2001" still parses.
        SimpleDateFormat input = new SimpleDateFormat("d-M-yyyy");

        Date dob = null;

        String str = "";

        try {
            dob = input.parse("" + dateStr.trim().replace("/", "-"));
            // The result is the original text, set before format runs.
            str = dateStr;
            dateStr = output.format(dob);

        } catch (ParseException e) {
            e.printStackTrace();
            // On failure the result is the trimmed input with slashes turned into hyphens.
            str = dateStr.trim().replace("/", "-");
        }
        if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
            System.out.println("date is==== " + dateStr);
        }
        return str;
    }
//    ----------------------Date Picker---------------------------------
    private void showAppointeeDatePicker() {
        // The picker fragment comes from DependentFormFragment. Its initial date is passed in as
        // year, month and day arguments taken from calendar, with a 0-based month.
        DependentFormFragment.DatePickerFragment date = new DependentFormFragment.DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);

        // Routes the chosen date to the appointee listener, which enforces the age of 18.
        date.setOnDateSetListener(appointeeDateListener);
        date.show(getFragmentManager(), "Date Picker");
    }

    private void showNomineeDatePicker() {
        // Built the same way as the appointee picker, but routed to the nominee listener, which
        // sets no age limit.
        DependentFormFragment.DatePickerFragment date = new DependentFormFragment.DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);

        // Both pickers use the same "Date Picker" tag with getFragmentManager.
        date.setOnDateSetListener(nomineeDateListener);
        date.show(getFragmentManager(), "Date Picker");
    }

    /**
     * Returns the whole years between the given date and today, as text. month is 0-based. A
     * future date gives 0 or a negative value.
     */
    private String calculateAge(int year, int month, int day) {
        // dob starts as now and only its year, month and day are then set, so the two calendars
        // differ in date alone.
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        dob.set(year, month, day);

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        // Subtracts one year when this year's birthday is still ahead by month and day. Born on
        // 10 March with today on 1 March gives 2024 − 2000 = 24, reduced to 23. month is 0-based,
        // as the date picker supplies it.
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                && today.get(Calendar.DATE) < dob.get(Calendar.DATE))) {
            age = age - 1;
        }

        Integer ageInt = new Integer(age);
        String ageS = ageInt.toString();

        return ageS;
    }

/**
 * Stamps the current time into timestamp as text in US locale. hh is the 12-hour clock field, so a
 * time of 14:05:09 yields 02-05-09 in the time part.
 */
public void generateTimestamp() {
    uploadTimeCal = Calendar.getInstance();
    timestamp = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss", Locale.US).format(uploadTimeCal.getTime());
}
    /**
     * Hides the error banner three seconds after the latest call. Callers make the banner visible
     * and set its text before calling this.
     */
    public void showErrorTemporarily() {
        // Draws the banner above sibling views so the message is not hidden behind the form.
        errorLayout.bringToFront();
        // Each call starts its own timer thread. Any earlier one is interrupted first, so it no
        // longer hides the layout when its 3 s elapse.
        if (errorHideThread != null) {
            errorHideThread.interrupt();
        }
        errorHideThread = new Thread() {
            @Override
            public void run() {
                try {
                    // wait requires holding the monitor of the thread object, hence the
                    // synchronized block on this.
                    synchronized (this) {
                        try {
                            // An interrupt from a newer call ends the wait early with
                            // InterruptedException, which skips the hide below.
                            wait(3000);
                            // getActivity returns null once the fragment is detached, and the
                            // resulting NullPointerException is caught below, so the banner simply
                            // stays as it is.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The banner slides 45 pixels up over one second while it is
                                    // set to GONE.
                                    Animation a = new TranslateAnimation(0, 0, 0, -45);
                                    a.setDuration(1000);
                                    errorLayout.setAnimation(a);
                                    errorLayout.setVisibility(View.GONE);
                                    errorLayout.bringToFront();
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (InternalError ex) {
                    ex.printStackTrace();
                }
            }
        };
        // The thread is started only after the field holds it, so the next call can interrupt it.
        errorHideThread.start();
    }
/*------------------upload file-------------------------*/

    private void showAttachmentDialog() {

        // The three choices are matched by text in the click handler, so renaming an item means
        // changing both places.
        final CharSequence[] items = {"Take Photo",
                "Choose Photo", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Add Attachment");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                // When CameraPermission.checkPermission returns false, the tap records the choice
                // but opens nothing.
                boolean granted = CameraPermission.checkPermission(getActivity());
                if (items[item].equals("Take Photo")) {
                    pendingAttachAction = "Open Camera";
                    if (granted) {
                        openCamera();
                    }

                } else if (items[item].equals("Choose Photo")) {
                    pendingAttachAction = "Attach Photo";
                    if (granted) {
                        openGallery();
                    }

                } else if (items[item].equals("Cancel")) {
                    // Only Cancel dismisses explicitly; the other two leave closing to the
                    // dialog's own item handling.
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }
    /**
     * Each request code selects the decoding branch in onActivityResult. Any code other than the
     * camera and gallery codes is handled as a picked file.
     */
    private int cameraRequestCode = 0, galleryRequestCode = 1, fileRequestCode=2;

    /**
     * ACTION_IMAGE_CAPTURE without an output URI returns only a small bitmap in the "data" extra,
     * which is what the camera branch reads.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, cameraRequestCode);
    }

    /**
     * Picks from the external image collection, so the result URI can be looked up through
     * MediaStore.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, galleryRequestCode);
    }

    /**
     * Turns a picked or captured file into the attachment JSON and shows its name. A result that
     * is not OK, or has no data, gives only a toast and leaves the previous attachment in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && data != null) {
            // The previous attachment is discarded as soon as a valid result arrives, even if
            // reading the new file then fails.
            uploadFileJson = new JSONObject();
            Bitmap bm_Image = null;

            try {
                if (requestCode == cameraRequestCode) {
                    Bundle extras = data.getExtras();
                    // The camera thumbnail comes from the "data" extra; a missing extra makes
                    // compress throw, and the catch below handles it.
                    bm_Image = (Bitmap) extras.get("data");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect.
                    bm_Image.compress(Bitmap.CompressFormat.PNG, 100, baos); //bm is the bitmap
                    byte[] imageBytes = baos.toByteArray();

                    String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                    uploadFileJson.put("File_Id",""+policyHolderId);
                    uploadFileJson.put("File_Name","image_"+policyHolderId+".jpg");
                    uploadFileJson.put("File_Content",""+encodedImage);
                    uploadFileJson.put("FileType",""+"I");
                    // File_Size is the bitmap's memory size, not the encoded length. For example,
                    // a 160 by 120 ARGB_8888 bitmap has 640 bytes per row and gives 76800.
                    uploadFileJson.put("File_Size",""+(bm_Image.getRowBytes() * bm_Image.getHeight()));

                    fileNameText.setText("Image_"+policyHolderId+".jpg");

                } else if (requestCode == galleryRequestCode) {
                    Uri selectedImageUri = data.getData();
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    // Reads the file path from the MediaStore DATA column and decodes the image
                    // from that path.
                    Cursor c = getActivity().getContentResolver().query(selectedImageUri, filePath,
                            null, null, null);
                    try {
                    // An empty cursor makes getString throw, which lands in the outer catch; the
                    // finally still closes the cursor.
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String picturePath = c.getString(columnIndex);
                    bm_Image = BitmapFactory.decodeFile(picturePath);
                    double height = bm_Image.getHeight();
                    double width = bm_Image.getWidth();
                    // Scales to a width of 512 while keeping the aspect ratio. For example, 2048
                    // by 1536 gives reSize 0.25 and a height of 384.
                    double reSize = (512/width);
                    height = height * reSize;
                    bm_Image  = Bitmap.createScaledBitmap(bm_Image, 512, (int)height, true);
                    } finally {
                        c.close();
                    }

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bm_Image.compress(Bitmap.CompressFormat.PNG, 100, baos); //bm is the bitmap
                    byte[] imageBytes = baos.toByteArray();

                    String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                    uploadFileJson.put("File_Id",""+policyHolderId);
                    uploadFileJson.put("File_Name","image_"+policyHolderId+".jpg");
                    uploadFileJson.put("File_Content",""+encodedImage);
                    uploadFileJson.put("FileType",""+"I");
                    uploadFileJson.put("File_Size",""+(bm_Image.getRowBytes() * bm_Image.getHeight()));

                    // The name shown is the last segment of the URI path with ".jpg" appended.
                    String path = data.getData().getPath();
                    // When the path has no dot, lastIndexOf returns -1 and the whole path becomes
                    // fileExtension.
                    fileExtension = path.substring(path.lastIndexOf(".")+1, path.length());
                    String filename = path.substring(path.lastIndexOf("/")+1, path.length());
                    fileNameText.setText(filename + ".jpg");

                }else{
                    // The file branch accepts only pdf, jpeg, jpg or png extensions, taken from
                    // the URI path and compared ignoring case.
                    Uri filerUri = data.getData();
                    String dataString = data.getData().getPath();
                    String path = filerUri.getPath();
                    dataString = path;
                    fileExtension = dataString.substring(dataString.lastIndexOf(".")+1, dataString.length());
                    String filename = dataString.substring(dataString.lastIndexOf("/")+1, dataString.length());
                    if (fileExtension.equalsIgnoreCase("pdf") || fileExtension.equalsIgnoreCase("jpeg")
                            || fileExtension.equalsIgnoreCase("jpg") || fileExtension.equalsIgnoreCase("png")) {
                        File file = new File(path);
                        fileNameText.setText(""+filename);

                        // PDFs are read as raw bytes from the content resolver. The other accepted
                        // types are decoded and scaled like gallery images.
                        if (fileExtension.equalsIgnoreCase("pdf")) {
                            InputStream iStream = getActivity().getContentResolver().openInputStream(data.getData());
                            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                            int bufferSize = 1024;
                            byte[] buffer = new byte[bufferSize];
                            int len = 0;
                            try {
                                // Copies the stream in 1024-byte chunks until read returns -1. The
                                // finally closes the stream even if a read fails.
                                while ((len = iStream.read(buffer)) != -1) {
                                    byteBuffer.write(buffer, 0, len);
                                }
                            } finally {
                                iStream.close();
                            }
                            // The whole file is held in memory twice, as raw bytes and as Base64
                            // text, before it is put into the JSON.
                            String encodedImage = Base64.encodeToString(byteBuffer.toByteArray(), Base64.DEFAULT);

                            uploadFileJson.put("File_Id", "" + policyHolderId);
                            uploadFileJson.put("File_Name", "" + filename);
                            uploadFileJson.put("File_Content", "" + encodedImage);
                            if (fileExtension.equalsIgnoreCase("pdf")) {
                                // "P" marks a PDF attachment; images elsewhere in this method use
                                // "I".
                                uploadFileJson.put("FileType", "" + "P");
                            } else {
                                uploadFileJson.put("FileType", "" + "I");
                            }
                            // Here File_Size is the raw file length before Base64 encoding.
                            uploadFileJson.put("File_Size", "" + byteBuffer.size());
                        }else {
                            // The image case looks up the file path through MediaStore and scales
                            // the image to width 512, as the gallery branch does.
                            String[] filePath = {MediaStore.Images.Media.DATA};
                            Cursor c = getActivity().getContentResolver().query(filerUri, filePath,
                                    null, null, null);
                            c.moveToFirst();
                            int columnIndex = c.getColumnIndex(filePath[0]);
                            String picturePath = c.getString(columnIndex);
                            c.close();
                            bm_Image = BitmapFactory.decodeFile(picturePath);
                            double height = bm_Image.getHeight();
                            double width = bm_Image.getWidth();
                            // Same width-512 scaling as the gallery branch. A width of 1024 halves
                            // the height.
                            double reSize = (512 / width);
                            height = height * reSize;
                            bm_Image = Bitmap.createScaledBitmap(bm_Image, 512, (int) height, true);

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bm_Image.compress(Bitmap.CompressFormat.PNG, 100, baos); //bm is the bitmap
                            byte[] imageBytes = baos.toByteArray();

                            String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                            uploadFileJson.put("File_Id", "" + policyHolderId);
                            uploadFileJson.put("File_Name", "image_" + policyHolderId + ".jpg");
                            uploadFileJson.put("File_Content", "" + encodedImage);
                            uploadFileJson.put("FileType", "" + "I");
                            uploadFileJson.put("File_Size", "" + (bm_Image.getRowBytes() * bm_Image.getHeight()));
                        }

                    } else {
                        // A file of any other type leaves the attachment empty, because it was
                        // reset when the result arrived.
                        Toast.makeText(getActivity(), "You can upload file format(png,jpg,jpeg,pdf) only.",
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                }

            } catch (Exception e) {
                // Any failure leaves an empty attachment and resets the shown name, so the upload
                // button asks for a file again.
                e.printStackTrace();
                uploadFileJson = new JSONObject();
                fileNameText.setText("No file selected");
                Toast.makeText(getActivity(), "Unable to read the selected file.",
                        Toast.LENGTH_LONG).show();
            }

        } else
            Toast.makeText(getActivity(), "no file capture",
                    Toast.LENGTH_LONG).show();
    }

/**
 * Runs uploadNomineeForm behind a progress dialog and then reports the result. On success it shows
 * the completed status and clears the attachment. On failure it either forces a new login or shows
 * the error banner.
 */
public class UploadFormTask extends AsyncTask<Object, Object, Object> {
    /**
     * Created when the task is constructed, so the task must be created while the fragment is
     * attached.
     */
    private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

    /**
     * The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
     */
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
        uploadNomineeForm();

        return null;
    }

    @SuppressLint({"NewApi", "NewApi", "NewApi"})
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The status text turns green and the attachment is cleared, so the same file cannot be
        // sent twice without choosing it again.
        if (resultStatus.equalsIgnoreCase("SUCCESS")) {
            statusText.setTextColor(Color.parseColor("#0f783c"));
            statusText.setText("Process Completed");
            uploadFileJson = null;
            uploadFileJson = new JSONObject();
            fileNameText.setText("No file selected");
        }else{
            // These two exact messages mean the session is no longer valid. The member is marked
            // unverified, the login screen opens with the message, and the current activity and
            // its task affinity are finished.
            if (responseText.contentEquals("Illigle Access.") || responseText.contentEquals("Session TimeOut")){
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtra("isSessionTimout", true);
                intent.putExtra("msg", responseText);
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing login screen
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
                getActivity().finishAffinity();
            }else {
                errorLayout.setVisibility(View.VISIBLE);
                errorText.setText("" + responseText);
                showErrorTemporarily();
            }
        }
    }
}
    //    -------------------Print Form Task----------------------
    public class PrintFormTask extends AsyncTask<Object, Object, Object> {
        /**
         * Runs fetchNomineePdf behind a non-cancellable progress dialog.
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
            fetchNomineePdf();

            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // On success the decoded form text goes to NomineeFormActivity as "content", together
            // with "EcardType" set to "T" and the employee code as "pmbId".
            if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                Bundle bundle = new Bundle();
                bundle.putString("content", pdfContent);
                bundle.putString("EcardType","T");
                bundle.putString("pmbId", ""+MemberRecord.allMembers.get(0).getEmpCode());

                Intent detailIntent = new Intent(getActivity(), NomineeFormActivity.class);
                detailIntent.putExtras(bundle);
                getActivity().startActivity(detailIntent);

            } else {
                // Same session-expired handling as the upload task.
                if (responseText.contentEquals("Illigle Access.") || responseText.contentEquals("Session TimeOut")){
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", responseText);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                    getActivity().finishAffinity();
                }else {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("" + responseText);
                    showErrorTemporarily();
                }
            }
        }
    }
//    ------------------Submit form Task--------------------------------------------------------------
    public class SubmitFormTask extends AsyncTask<Object, Object, Object> {
        /**
         * Runs fetchUserGuide, the confirm call, behind a non-cancellable progress dialog.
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
            fetchUserGuide();

            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // On success the HTML message is shown, printVisible is set to "Y", and the document
            // section for printing and uploading becomes visible.
            if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                showHtmlDialog(getActivity(), ""+responseText);
                printVisible = "Y";
                documentLayout.setVisibility(View.VISIBLE);
            } else{
                // Same session-expired handling as the upload task.
                if (responseText.contentEquals("Illigle Access.") || responseText.contentEquals("Session TimeOut")){
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", responseText);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                    getActivity().finishAffinity();
                }else {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("" + responseText);
                    showErrorTemporarily();
                }
            }
        }
    }
//  ------------ Delete Nominee Task-------------------------------------------------------------------------------
    public class DeleteNomineeTask extends AsyncTask<Object, Object, Object> {
        /**
         * Runs deleteNominee behind a non-cancellable progress dialog.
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
            deleteNominee();
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The list is rebound only when rows remain. With none left, the list is hidden and
            // its layout stays in place but invisible.
            if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                if (nominees.size() > 0) {
                    nomineeList.setVisibility(View.VISIBLE);
                    nomineeListLayout.setVisibility(View.VISIBLE);
                    bindNomineeList();
                } else {
                    nomineeList.setVisibility(View.GONE);
                    nomineeListLayout.setVisibility(View.INVISIBLE);
                }
                Toast.makeText(getActivity(), "Record deleted Successfully.", Toast.LENGTH_LONG).show();

                // The banner follows nomineeStatus, which the delete reply may have updated.
                if (nomineeStatus.equalsIgnoreCase("C")) {
                    currentStatusLayout.setBackgroundResource(R.mipmap.successfull);
                    statusText.setText("  SUCCESSFULL");
                }else if (nomineeStatus.equalsIgnoreCase("P")){
                    currentStatusLayout.setBackgroundResource(R.mipmap.pendding);
                    statusText.setText("PROCESS PENDING");
                }else {
                    currentStatusLayout.setBackgroundResource(R.mipmap.pendding);
                    statusText.setText("UNDER PROCESS");
                }
            }else {
                // Same session-expired handling, which finishes the activity and its task
                // affinity.
                if (responseText.contentEquals("Illigle Access.") || responseText.contentEquals("Session TimeOut")){
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", responseText);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                    getActivity().finishAffinity();
                }else {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("" + responseText);
                    showErrorTemporarily();
                }
            }
        }
    }
//    ---------------------------LoadRelationsTask----------------------------------------------------------------
    public class LoadRelationsTask extends AsyncTask<Object, Object, Object> {
        /**
         * Runs loadRelations behind a non-cancellable progress dialog. The policy spinner listener
         * starts it each time a real policy is chosen.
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
            loadRelations();

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (resultStatus.equalsIgnoreCase("SUCCESS")) {

                // Both relation spinners get the same adapter instance, which keeps their
                // positions aligned with relations. An empty result leaves the old adapters.
                if (relations.size() > 0) {
                    RelationAdapter pa2 = new RelationAdapter(getActivity(), relations);
                    relationSpinner.setAdapter(pa2);
                    appointeeRelSpinner.setAdapter(pa2);
                }

                // When the policy already has nominees, the list area replaces the form and the
                // form is cleared.
                if (nominees.size() > 0) {

                    scrollMain.setVisibility(View.VISIBLE);
                    formLayout.setVisibility(View.GONE);

                    relationSpinner.setSelection(0);
                    nameEdit.setText("");
                    dobEdit.setText("");
                    emailEdit.setText("");
                    contactEdit.setText("");
                    addressEdit.setText("");
                    shareEdit.setText("");
                    appointeeRelSpinner.setSelection(0);
                    appointeeDobEdit.setText("");
                    appointeeNameEdit.setText("");

                    nomineeList.setVisibility(View.VISIBLE);
                    nomineeListLayout.setVisibility(View.VISIBLE);
                    bindNomineeList();
                } else {
                    nomineeList.setVisibility(View.GONE);
                    nomineeListLayout.setVisibility(View.INVISIBLE);
                }
                // Sets a listener with the same behaviour as the one LoadPoliciesTask set,
                // replacing it.
                policySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        prId = policies.get(policySpinner.getSelectedItemPosition()).getPolicyId();
                        prName = policies.get(policySpinner.getSelectedItemPosition()).getPolicyName();
                        // The placeholder's empty id is skipped, so choosing "Select Policy"
                        // triggers no load.
                        if (!prId.equalsIgnoreCase("")) {
                            new LoadRelationsTask().execute();
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
            }
            else{
                // Unlike the other tasks, the two load tasks send an expired session to
                // DemoActivity and finish only the current activity.
                if (responseText.contentEquals("Illigle Access.") || responseText.contentEquals("Session TimeOut")){
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), DemoActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", responseText);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }else {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("" + responseText);
                    showErrorTemporarily();
                }
            }
        }
    }
//    ------------------LoadPoliciesTask-----------------------
    public class LoadPoliciesTask extends AsyncTask<Object, Object, Object> {
        /**
         * Runs loadPolicies behind a non-cancellable progress dialog. It is started once from
         * setupListeners.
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
            loadPolicies();

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // After a successful load, policies always holds at least the placeholder, so the
            // adapter is always set.
            if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                if (policies.size() > 0) {
                    PolicyAdapter2 pa2 = new PolicyAdapter2(getActivity(), policies);
                    policySpinner.setAdapter(pa2);
                }
                // Existing nominees are bound here. The list's own visibility is left unchanged.
                if (nominees.size() > 0) {
                    nomineeListLayout.setVisibility(View.VISIBLE);
                    bindNomineeList();
                }
                // Choosing a policy records its id and name for every later call, then reloads
                // that policy's relations and nominees.
                policySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        // The position is read from the spinner rather than from arg2, and both
                        // are the same selection.
                        prId = policies.get(policySpinner.getSelectedItemPosition()).getPolicyId();
                        prName = policies.get(policySpinner.getSelectedItemPosition()).getPolicyName();

                        if (!prId.equalsIgnoreCase("")) {
                            new LoadRelationsTask().execute();
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            }
            else{
                // Same session-expired handling as the relations task.
                if (responseText.contentEquals("Illigle Access.") || responseText.contentEquals("Session TimeOut")){
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), DemoActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", responseText);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }else {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("" + responseText);
                    showErrorTemporarily();
                }
            }
        }
    }
//    ----------------SaveNomineeTask----------------------------------------------------
    public class SaveNomineeTask extends AsyncTask<Object, Object, Object> {
        /**
         * Runs saveNominee in the mode captured at construction, then resets the form and
         * refreshes the list.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        /**
         * Captured when the task is constructed, so the success toast matches the request that was
         * sent.
         */
        boolean isUpdateMode;

        public SaveNomineeTask(boolean isUpdateMode) {
            this.isUpdateMode = isUpdateMode;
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
            saveNominee(isUpdateMode);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // On success the form is hidden and cleared, the list is rebound or hidden, and the
            // status banner is refreshed. The add button label and isEditMode are left as they
            // were.
            if (resultStatus.equalsIgnoreCase("SUCCESS")) {

                scrollMain.setVisibility(View.VISIBLE);
                formLayout.setVisibility(View.GONE);

                relationSpinner.setSelection(0);
                nameEdit.setText("");
                dobEdit.setText("");
                emailEdit.setText("");
                contactEdit.setText("");
                addressEdit.setText("");
                shareEdit.setText("");

                appointeeRelSpinner.setSelection(0);
                appointeeDobEdit.setText("");
                appointeeNameEdit.setText("");

                // The list is rebound only when rows exist; this avoids binding an empty adapter.
                if (nominees.size() > 0) {
                    nomineeList.setVisibility(View.VISIBLE);
                    nomineeListLayout.setVisibility(View.VISIBLE);
                    bindNomineeList();
                } else {
                    nomineeList.setVisibility(View.GONE);
                    nomineeListLayout.setVisibility(View.INVISIBLE);
                }
                if (isUpdateMode) {
                    Toast.makeText(getActivity(), "Details updated successfully.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Member added successfully.", Toast.LENGTH_LONG).show();
                }
                // Same banner mapping as after a delete.
                if (nomineeStatus.equalsIgnoreCase("C")) {
                    currentStatusLayout.setBackgroundResource(R.mipmap.successfull);
                    statusText.setText("  SUCCESSFULL");
                }else if (nomineeStatus.equalsIgnoreCase("P")){
                    currentStatusLayout.setBackgroundResource(R.mipmap.pendding);
                    statusText.setText("PROCESS PENDING");
                }else {
                    currentStatusLayout.setBackgroundResource(R.mipmap.pendding);
                    statusText.setText("UNDER PROCESS");
                }
            }else{
                // Session expiry here opens the login screen but finishes only the current
                // activity.
                if (responseText.contentEquals("Illigle Access.") || responseText.contentEquals("Session TimeOut")){
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", responseText);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }else {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText("" + responseText);
                    showErrorTemporarily();
                }
            }
        }
    }
}
