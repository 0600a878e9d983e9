/*
 * Runs the nominee step of a policy enrollment. It shows the nominees already on record and lets
 * the user add, edit or delete them, confirm the list, print the nomination form and upload a
 * signed copy or a photo. Every server exchange follows one pattern: a caller starts an AsyncTask,
 * whose doInBackground calls a method that sends a SOAP request through SoapClient and writes the
 * shared status and response fields, and onPostExecute reads those two fields to update the
 * screen. Load, save and delete replies carry the nominee list and the form flags that replace
 * these fields, and only the load reply fills the relation list. The list adapter reports edit and
 * delete taps back through selectedIndex, and a reply of "Illigle Access." or "Session TimeOut"
 * sends the user back to DemoActivity as an unverified member.
 */
package com.tallelix.prudent_plus.enrollment.nominee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.adapter.PolicyAdapter2;
import com.tallelix.prudent_plus.callbacks.ByteIntListener;
import com.tallelix.prudent_plus.enrollment.GPAEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.NomineeFormActivity;
import com.tallelix.prudent_plus.enrollment.adapter.NomineeAdapter;
import com.tallelix.prudent_plus.enrollment.adapter.RelationAdapter;
import com.tallelix.prudent_plus.enrollment.model.Beneficiary;
import com.tallelix.prudent_plus.enrollment.model.CoverageItem;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.enrollment.model.EnrollmentState;
import com.tallelix.prudent_plus.enrollment.model.MemberDetail;
import com.tallelix.prudent_plus.enrollment.model.PremiumSummary;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A support-library Fragment. Its date pickers are support DialogFragments shown through
 * getFragmentManager, so both sit on the same support fragment stack.
 */
public class NomineeFormFragment extends android.support.v4.app.Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate. Each argument is written and read under the
     * same key, so the two methods must change together.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";
    private static final String ARG_PARAM6 = "param6";
    private static final String ARG_PARAM7 = "param7";
    /**
     * Static, so it holds the scroll view of the most recently built instance. It is set only by
     * bindViews, and showMessageDialog and the popup handlers scroll it without needing an
     * instance reference.
     */
    public static ScrollView mainScroll;
    public ArrayList<CoverageItem> gpaSummaryList;
    /**
     * Whole days left, parsed in setupListeners from the same text shown in daysText.
     */
    int dayCount = 0;
    EditText dobEdit;
    int pickerTarget = 0;
    /**
     * Relation chosen for the nominee being saved. It is read from relations at the spinner's
     * position just before SaveMemberTask starts, and saveNominee sends the id as GPADNom_fr_id.
     */
    String relationId = "";
    String relationName;
    LinearLayout documentLayout;
    String accessToken;
    String address;
    /**
     * Appointee values sent with a nominee. They start as empty strings, and the add handler fills
     * them only when the appointee section is visible at save time.
     */
    String appointeeDob = "";
    Spinner appointeeRelSpinner;
    TextView appointeeRelText;
    String appointeeName = "";
    String appointeeRelationId = "";
    String appointeeRelationName = "";
    EditText appointeeDobEdit;
    LinearLayout appointeeLayout;
    TextView appointeeDobLabel;
    EditText appointeeNameEdit;
    TextView appointeeNameText;
    String automaticPdfPath = "results/part3/chapter12/xmp_metadata_automatic.pdf";
    Button browseButton;
    /**
     * This and the other server flags are copied from the first object of a load, save or delete
     * reply when that reply holds the key; a missing key leaves the previous value. printVisible
     * is also set to "Y" after a confirm or by the upload prompt's Ok button.
     */
    String checkboxChecked = "";
    String clientId;
    Calendar calendar;
    LinearLayout instructionLayout;
    TextView instructionI;
    TextView instructionOne;
    TextView instructionTwo;
    TextView instructionThree;
    TextView instructionFour;
    CheckBox declarationCheck;
    TextView declarationText;
    String dob;
    String email;
    EditText emailEdit;
    private int fileRequest = 2;
    String fileExtension;
    TextView fileNameText;
    EditText nameEdit;
    String nomineeName;
    EditText contactEdit;
    String contact;
    EditText addressEdit;
    EditText shareEdit;
    PremiumSummary summary;
    String extraParam = "";
    Enrollment policyDetails;
    String finalSubmitEnabled = "";
    String formPdfText;
    PopupWindow fadePopup;
    TextView dobLabel;
    TextView dateText;
    TextView dateLabel;
    TextView dayLabel;
    TextView daysText;
    TextView emailLabel;
    TextView contactLabel;
    TextView policyNameText;
    TextView addDependentButton;
    TextView titleText;
    TextView gpaTitleText;
    TextView subTitleText;
    TextView statusLabel;
    TextView statusText;
    TextView addressLabel;
    TextView shareLabel;
    TextView printButton;
    PermissionHelper permissionChecker;
    TextView addButton;
    Spinner policySpinner;
    String prId;
    String policyHolderId;
    ArrayList<PolicyItem> policyList;
    private String pendingAction;
    /**
     * Nomination state letter from the server. "C" draws the successful banner; the load task also
     * tells "P" apart from anything else, while the save task shows every non-"C" value as
     * pending.
     */
    String formStatus = "";
    ArrayList<Beneficiary> relations;
    /**
     * Shared result slot. Every background method writes it, and the task that started that method
     * reads it. On failure it holds the server's error message or "Error Occured." for display.
     */
    String response;
    Spinner relationSpinner;
    String printVisible = "";
    /**
     * Member passed in through newInstance. After a successful confirm, its upload-document flag
     * decides whether the documents section opens at once or the upload popup is offered first.
     */
    MemberDetail selectedNominee;
    TextView nameLabel;
    TextView relationLabel;
    String share;
    String submitEnabled = "";
    /**
     * Nominees on record, rebuilt from NominationMembers in each load, save or delete reply. It
     * stays null until a reply carrying that key has been parsed.
     */
    ArrayList<MemberDetail> nominees;
    LinearLayout addFormLayout;
    LinearLayout errorLayout;
    TextView errorText;
    MyListView addedList;
    LinearLayout addedListLayout;
    /**
     * Outcome of the last background call. Only "SUCCESS", in any letter case, counts as success;
     * every other value, "" included, takes a failure branch in the tasks.
     */
    String status;
    TextView processButton;
    TextView readMoreButton;
    TextView resetButton;
    String resetEnabled = "";
    LinearLayout statusLayout;
    ImageView closeButton;
    TextView uploadButton;
    /**
     * Upload payload built in onActivityResult from File_Id, File_Name, File_Content, FileType and
     * File_Size, and sent as Request_Data by uploadForm. UploadFormTask replaces it with an empty
     * object after a successful upload.
     */
    JSONObject uploadData;
    int uploadLimit = 18000;
    /**
     * Request codes passed to startActivityForResult. onActivityResult compares the result against
     * these two and sends any other code through its file-path branch.
     */
    private int cameraRequest = 0;
    private int galleryRequest = 1;
    private String sourceTitle;

    /**
     * Stores the seven values that onCreate(Bundle) unpacks. Once the view is built, policyDetails and
     * helpUrl are used without null checks, so ec and helpUrl must be non-null. Pass "" when there
     * is no help link.
     */
    public static NomineeFormFragment newInstance(String source, Enrollment ec, MemberDetail pd, PremiumSummary sm, ArrayList<CoverageItem> gpaSummaryList2, String helpUrl, String errorMessage) {
        NomineeFormFragment fragment = new NomineeFormFragment();
        Bundle args = new Bundle();
        // The order here fixes the key each value is stored under. onCreate reads the values back
        // with the same keys and casts them, so a value stored under the wrong key fails there
        // with ClassCastException.
        args.putString(ARG_PARAM1, source);
        args.putSerializable(ARG_PARAM2, ec);
        args.putSerializable(ARG_PARAM3, pd);
        args.putSerializable(ARG_PARAM4, sm);
        args.putSerializable(ARG_PARAM5, gpaSummaryList2);
        args.putString(ARG_PARAM6, helpUrl);
        args.putString(ARG_PARAM7, errorMessage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows msg as HTML. On Ok the static mainScroll scrolls to the bottom. The scroll is posted so it runs after any pending layout, and mainScroll
     * must already be set by bindViews. Exceptions while building the dialog are only logged.
     */
    public static void showMessageDialog(Activity ac, String msg) {
        try {
            new AlertDialog.Builder(ac).setMessage(Html.fromHtml(msg)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NomineeFormFragment.mainScroll.post(new Runnable() {
                        @Override
                        public void run() {
                            NomineeFormFragment.mainScroll.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows msg as HTML. On Ok it opens GPAEnrollmentActivity at position 3 with the summary, the
     * enrollment and the coverage list, then finishes the calling activity and those below it that
     * share its affinity. Errors while the dialog is built are only logged.
     */
    public static final void showSummaryDialog(Activity ac, String msg, PremiumSummary p1, Enrollment p2, ArrayList<CoverageItem> gpaSummaryList2) {
        try {
            // Final copies let the anonymous click listener capture the parameters.
            final PremiumSummary premiumSummary = p1;
            final Enrollment enrollment = p2;
            final ArrayList<CoverageItem> arrayList = gpaSummaryList2;
            final Activity activity = ac;
            new AlertDialog.Builder(ac).setMessage(Html.fromHtml(msg)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle b = new Bundle();
                    b.putSerializable("SUMMARY", premiumSummary);
                    b.putSerializable("PD", enrollment);
                    b.putInt("POSITION", 3);
                    b.putSerializable("GPASUMMARYLIST", arrayList);
                    Intent in = new Intent(activity, GPAEnrollmentActivity.class);
                    in.putExtras(b);
                    activity.startActivity(in);
                    // finish closes the current screen, and finishAffinity then closes the
                    // activities below it that share its affinity, so Back from the new screen
                    // does not return here.
                    activity.finish();
                    activity.finishAffinity();
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the seven arguments into fields. With no arguments set, policyDetails stays null and
     * helpUrl stays "", and bindViews then fails on policyDetails.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.sourceTitle = getArguments().getString(ARG_PARAM1);
            this.policyDetails = (Enrollment) getArguments().getSerializable(ARG_PARAM2);
            this.selectedNominee = (MemberDetail) getArguments().getSerializable(ARG_PARAM3);
            this.summary = (PremiumSummary) getArguments().getSerializable(ARG_PARAM4);
            this.gpaSummaryList = (ArrayList) getArguments().getSerializable(ARG_PARAM5);
            this.helpUrl = getArguments().getString(ARG_PARAM6);
            this.extraParam = getArguments().getString(ARG_PARAM7);
        }
    }

    /**
     * Inflates the layout, binds the views and only then wires the listeners. The order matters:
     * setupListeners attaches handlers to the views that bindViews looks up, and it starts the
     * load that fills them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enr_gpa_nominee, container, false);
        bindViews(view);
        setupListeners();
        return view;
    }

    /**
     * Looks up every view of the layout, applies the Open Sans font and fills in the policy name
     * and rating date from policyDetails. No findViewById result is checked for null, so every id
     * used here must exist in the layout.
     */
    public void bindViews(View view) {

        daysText = (TextView) view.findViewById(R.id.tvDays);
        dateLabel = (TextView) view.findViewById(R.id.tvDateLbl);
        dayLabel = (TextView) view.findViewById(R.id.tvDayLbl);
        dateText = (TextView) view.findViewById(R.id.tvDate);
        titleText = (TextView) view.findViewById(R.id.tvTitle);
        gpaTitleText = (TextView) view.findViewById(R.id.tvTitlegpa);
        statusLabel = (TextView) view.findViewById(R.id.tvStatusLbl);
        statusText = (TextView) view.findViewById(R.id.tvStatus);
        subTitleText = (TextView) view.findViewById(R.id.tvSubTitle);
        this.declarationText = (TextView) view.findViewById(R.id.tvDeclaration);
        this.readMoreButton = (TextView) view.findViewById(R.id.btnReadMore);
        // Writes the static field through this, so a second instance overwrites the first one's
        // scroll view.
        this.mainScroll = (ScrollView) view.findViewById(R.id.svMain);
        this.addFormLayout = (LinearLayout) view.findViewById(R.id.llAddForm);
        this.errorLayout = (LinearLayout) view.findViewById(R.id.errorTextLayout);
        this.errorText = (TextView) view.findViewById(R.id.txt_error);
        this.addedList = (MyListView) view.findViewById(R.id.lvAdded);
        this.addedListLayout = (LinearLayout) view.findViewById(R.id.lr_lvadded);
        this.fileNameText = (TextView) view.findViewById(R.id.tvFileName);
        addDependentButton = (TextView) view.findViewById(R.id.btnAddDependent);
        printButton = (TextView) view.findViewById(R.id.btnPrint);
        browseButton = (Button) view.findViewById(R.id.btnBrowse);
        this.uploadButton = (TextView) view.findViewById(R.id.btnUpload);
        this.processButton = (TextView) view.findViewById(R.id.btnProcess);
        policySpinner = (Spinner) view.findViewById(R.id.spPolicy);
        relationSpinner = (Spinner) view.findViewById(R.id.spRelation);
        this.nameEdit = (EditText) view.findViewById(R.id.etName);
        emailEdit = (EditText) view.findViewById(R.id.etEmail);
        contactEdit = (EditText) view.findViewById(R.id.etContact);
        dobEdit = (EditText) view.findViewById(R.id.etDOB);
        this.addressEdit = (EditText) view.findViewById(R.id.etAddress);
        this.shareEdit = (EditText) view.findViewById(R.id.etShare);
        this.addButton = (TextView) view.findViewById(R.id.btnAdd);
        this.appointeeLayout = (LinearLayout) view.findViewById(R.id.llappointee);
        this.appointeeRelText = (TextView) view.findViewById(R.id.tvAppointeeRel);
        this.appointeeNameText = (TextView) view.findViewById(R.id.tvAppointeename);
        this.appointeeDobLabel = (TextView) view.findViewById(R.id.tvAppointeeDOBLable);
        this.appointeeRelSpinner = (Spinner) view.findViewById(R.id.spApponiteeRelation);
        this.appointeeNameEdit = (EditText) view.findViewById(R.id.etAppointeename);
        this.appointeeDobEdit = (EditText) view.findViewById(R.id.etAppointeeDOB);
        this.resetButton = (TextView) view.findViewById(R.id.btnReset);
        this.documentLayout = (LinearLayout) view.findViewById(R.id.lldocument);
        this.statusLayout = (LinearLayout) view.findViewById(R.id.llcurrentstatus);
        this.closeButton = (ImageView) view.findViewById(R.id.btnClosed);
        this.declarationCheck = (CheckBox) view.findViewById(R.id.cbDeclaration);
        this.nameLabel = (TextView) view.findViewById(R.id.tvNameLable);
        this.relationLabel = (TextView) view.findViewById(R.id.tvRelLable);
        this.dobLabel = (TextView) view.findViewById(R.id.tvDOBLable);
        this.emailLabel = (TextView) view.findViewById(R.id.tvEmailLable);
        this.contactLabel = (TextView) view.findViewById(R.id.tvContactLable);
        this.addressLabel = (TextView) view.findViewById(R.id.tvAddressLbl);
        this.shareLabel = (TextView) view.findViewById(R.id.tvShare);
        policyNameText = (TextView) view.findViewById(R.id.tvpolicyname);
        // Loaded from the app assets each time the view is created. If the asset is absent,
        // createFromAsset throws and view creation fails.
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");
        daysText.setTypeface(face);
        dayLabel.setTypeface(face);
        this.errorText.setTypeface(face);
        titleText.setTypeface(face);
        this.gpaTitleText.setTypeface(face);
        statusLabel.setTypeface(face);
        statusText.setTypeface(face);
        subTitleText.setTypeface(face);
        this.declarationText.setTypeface(face);
        this.fileNameText.setTypeface(face);
        policyNameText.setTypeface(face);
        this.appointeeRelText.setTypeface(face);
        this.appointeeNameText.setTypeface(face);
        this.appointeeDobLabel.setTypeface(face);
        policyNameText.setText(this.policyDetails.getPolicyName());

        this.instructionLayout = (LinearLayout) view.findViewById(R.id.tvInstruction);
        this.instructionI = (TextView) view.findViewById(R.id.tvi);
        this.instructionOne = (TextView) view.findViewById(R.id.tvone);
        this.instructionTwo = (TextView) view.findViewById(R.id.tvtwo);
        this.instructionThree = (TextView) view.findViewById(R.id.tvthree);
        this.instructionFour = (TextView) view.findViewById(R.id.tvfour);

        this.instructionI.setTypeface(face);
        this.instructionOne.setTypeface(face);
        this.instructionTwo.setTypeface(face);
        this.instructionThree.setTypeface(face);
        this.instructionFour.setTypeface(face);

        // Concatenation turns the rating date into text; a null value shows as "null".
        dateText.setText("" + this.policyDetails.getRatingDate());
        dateLabel.setTypeface(face);
        dateText.setTypeface(face);
        this.nameLabel.setTypeface(face);
        this.relationLabel.setTypeface(face);
        this.dobLabel.setTypeface(face);
        this.emailLabel.setTypeface(face);
        this.contactLabel.setTypeface(face);
        this.addressLabel.setTypeface(face);
        this.shareLabel.setTypeface(face);
        this.nameEdit.setTypeface(face);
        emailEdit.setTypeface(face);
        dobEdit.setTypeface(face);
        emailEdit.setTypeface(face);
        contactEdit.setTypeface(face);
        this.addressEdit.setTypeface(face);
        this.shareEdit.setTypeface(face);
    }

    /**
     * Reads the session from MemberRecord.allMembers, fills the day counter and wires every click
     * handler, then starts LoadNomineesTask if a network is available. It must run after
     * bindViews, because every handler and the day counter use the bound views.
     */
    public void setupListeners() {
        this.permissionChecker = new PermissionHelper(getActivity());
        this.calendar = Calendar.getInstance();
        // Session values come from the first stored member; an empty allMembers list throws
        // IndexOutOfBoundsException here.
        this.policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
        this.clientId = MemberRecord.allMembers.get(0).getClientId();
        this.accessToken = MemberRecord.allMembers.get(0).getAccessToken();
        // Concatenation with "" turns a null device id into the text "null" instead of a null
        // parameter.
        this.imei = "" + MemberRecord.allMembers.get(0).getDeviceImei();
        this.prId = this.policyDetails.getPolicyId();
        daysText.setText(this.policyDetails.getDaysRemaining());
        // getDaysRemaining must hold a whole number. Anything else throws NumberFormatException, which
        // escapes while the view is being created.
        this.dayCount = Integer.parseInt(this.policyDetails.getDaysRemaining());
        // Swaps the checkbox drawable to match its state. The upload and process handlers read the
        // declaration itself later through isChecked.
        this.declarationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    NomineeFormFragment.this.declarationCheck.setButtonDrawable(R.mipmap.checkbox_ckecked);
                } else {
                    NomineeFormFragment.this.declarationCheck.setButtonDrawable(R.mipmap.checkbox_unchecked);
                }
            }
        });
        // Each tap asks for at most one missing permission: the camera first, then write storage.
        // The attachment dialog opens only on a tap made after both are granted.
        this.browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!NomineeFormFragment.this.permissionChecker.hasCameraPermission()) {
                    NomineeFormFragment.this.permissionChecker.requestCameraPermission();
                } else if (!NomineeFormFragment.this.permissionChecker.hasWriteStoragePermission()) {
                    NomineeFormFragment.this.permissionChecker.requestWriteStoragePermission();
                } else {
                    NomineeFormFragment.this.showAttachmentDialog();
                }
            }
        });
        // uploadData.length() counts JSON keys, so an object that onActivityResult created but
        // never filled also counts as no file. The checks run in order: file, then declaration,
        // then network.
        this.uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NomineeFormFragment.this.uploadData == null || NomineeFormFragment.this.uploadData.length() <= 0) {
                    NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                    NomineeFormFragment.this.errorText.setText("Kindly Upload File.");
                    NomineeFormFragment.this.showErrorTemporarily();
                } else if (!NomineeFormFragment.this.declarationCheck.isChecked()) {
                    NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                    NomineeFormFragment.this.errorText.setText("Please select the declaration");
                    NomineeFormFragment.this.showErrorTemporarily();
                } else if (AppUtils.isNetworkAvailable(NomineeFormFragment.this.getActivity())) {
                    new UploadFormTask().execute();
                } else {
                    AppUtils.showMessage(NomineeFormFragment.this.getActivity(), "Internet connection not available");
                }
            }
        });
        dobEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both date fields reset pickerTarget to 0. The listener passed to the picker, not
                // this field, decides which field receives the date.
                NomineeFormFragment.this.pickerTarget = 0;
                NomineeFormFragment.this.showDobPicker();
            }
        });
        this.appointeeDobEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NomineeFormFragment.this.pickerTarget = 0;
                NomineeFormFragment.this.showAppointeeDobPicker();
            }
        });
        // Opens the form in add mode: with isEditing false, saveNominee sends an insert. The
        // fields keep their old text, and only the appointee section is hidden.
        this.addDependentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NomineeFormFragment.this.isEditing = false;
                NomineeFormFragment.this.addFormLayout.setVisibility(View.VISIBLE);
                // A visibility of 0 is View.VISIBLE.
                if (NomineeFormFragment.this.appointeeLayout.getVisibility() == 0) {
                    NomineeFormFragment.this.appointeeLayout.setVisibility(View.GONE);
                }
                // The main scroll is hidden so the form stands in for it until the close button or
                // a successful save shows it again.
                NomineeFormFragment.mainScroll.setVisibility(View.GONE);
                NomineeFormFragment.this.addButton.setText("ADD");
            }
        });
        // Checks run in order: at least one nominee, then the declaration, then the network. By
        // the network check, nominees is known to hold at least one entry.
        this.processButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NomineeFormFragment.this.nominees == null || NomineeFormFragment.this.nominees.size() <= 0) {
                    NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                    NomineeFormFragment.this.errorText.setText("There is No Record to Submit.");
                    NomineeFormFragment.this.showErrorTemporarily();
                } else if (!NomineeFormFragment.this.declarationCheck.isChecked()) {
                    NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                    NomineeFormFragment.this.errorText.setText("Please select the declaration");
                    NomineeFormFragment.this.showErrorTemporarily();
                } else if (NomineeFormFragment.this.nominees.size() > 0) {
                    if (AppUtils.isNetworkAvailable(NomineeFormFragment.this.getActivity())) {
                        new ConfirmNomineeTask().execute();
                    } else {
                        NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                        NomineeFormFragment.this.errorText.setText("Internet Connection not Available.");
                        NomineeFormFragment.this.showErrorTemporarily();
                    }
                } else {
                    NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                    NomineeFormFragment.this.errorText.setText("There is No Record to Submit.");
                    NomineeFormFragment.this.showErrorTemporarily();
                }
            }
        });
        // Closes the form without saving. It clears the popup flag of the first enrollment state,
        // restores the main scroll and empties every field. Position 0 of both relation spinners
        // is the "Select Relation" placeholder that loadNominees puts first.
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EnrollmentState.states must hold at least one entry, or get(0) throws.
                EnrollmentState.states.get(0).setPopupOpen(false);
                NomineeFormFragment.mainScroll.setVisibility(View.VISIBLE);
                NomineeFormFragment.this.addFormLayout.setVisibility(View.GONE);
                NomineeFormFragment.this.relationSpinner.setSelection(0);
                NomineeFormFragment.this.nameEdit.setText("");
                NomineeFormFragment.this.emailEdit.setText("");
                NomineeFormFragment.this.contactEdit.setText("");
                NomineeFormFragment.this.dobEdit.setText("");
                NomineeFormFragment.this.addressEdit.setText("");
                NomineeFormFragment.this.shareEdit.setText("");
                NomineeFormFragment.this.appointeeRelSpinner.setSelection(0);
                NomineeFormFragment.this.appointeeDobEdit.setText("");
                NomineeFormFragment.this.appointeeNameEdit.setText("");
            }
        });
        // Empties the fields the same way the close button does, but leaves the form and the
        // appointee section as they are.
        this.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NomineeFormFragment.this.relationSpinner.setSelection(0);
                NomineeFormFragment.this.nameEdit.setText("");
                NomineeFormFragment.this.emailEdit.setText("");
                NomineeFormFragment.this.contactEdit.setText("");
                NomineeFormFragment.this.dobEdit.setText("");
                NomineeFormFragment.this.addressEdit.setText("");
                NomineeFormFragment.this.shareEdit.setText("");
                NomineeFormFragment.this.appointeeRelSpinner.setSelection(0);
                NomineeFormFragment.this.appointeeDobEdit.setText("");
                NomineeFormFragment.this.appointeeNameEdit.setText("");
            }
        });
        // Network is checked before the nominee count, so an offline user sees the connection
        // message even when the list is empty. The timestamp is refreshed right before each print
        // request.
        this.printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(NomineeFormFragment.this.getActivity())) {
                    if (NomineeFormFragment.this.nominees == null || NomineeFormFragment.this.nominees.size() <= 0) {
                        NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                        NomineeFormFragment.this.errorText.setText("There is No Record to take print.");
                        NomineeFormFragment.this.showErrorTemporarily();
                        return;
                    }
                    NomineeFormFragment.this.updateTimestamp();
                    new PrintFormTask().execute();
                    return;
                }
                AppUtils.showMessage(NomineeFormFragment.this.getActivity(), "Internet connection not available");
            }
        });
        // Validates the form from top to bottom and shows only the first failure, then copies the
        // values into fields and starts SaveMemberTask. Any exception, such as
        // NumberFormatException from a share of "abc", ends in a Toast with the exception text,
        // and nothing is sent.
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // share is read here as well as after validation, so it holds the raw text
                    // even when a check fails.
                    NomineeFormFragment.this.share = "" + NomineeFormFragment.this.shareEdit.getText().toString();
                    if (NomineeFormFragment.this.nameEdit.getText().toString().trim().length() <= 0) {
                        NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                        NomineeFormFragment.this.errorText.setText("Kindly enter your Nominee name.");
                        NomineeFormFragment.this.showErrorTemporarily();
                    } else if (NomineeFormFragment.this.relationSpinner.getSelectedItemPosition() == 0) {
                        NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                        NomineeFormFragment.this.errorText.setText("Kindly select a valid relationship with the dependent.");
                        NomineeFormFragment.this.showErrorTemporarily();
                    } else if (NomineeFormFragment.this.dobEdit.getText().toString().trim().length() <= 0) {
                        NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                        NomineeFormFragment.this.errorText.setText("Kindly enter your Nominee date of birth");
                        NomineeFormFragment.this.showErrorTemporarily();
                    } else if (NomineeFormFragment.this.nameEdit.getText().toString().trim().length() > 0 && !AppUtils.isValidEmail(NomineeFormFragment.this.emailEdit.getText().toString())) {
                        NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                        NomineeFormFragment.this.errorText.setText("Kindly enter valid email id");
                        NomineeFormFragment.this.showErrorTemporarily();
                    } else if (NomineeFormFragment.this.contactEdit.getText().toString().trim().length() <= 0) {
                        NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                        NomineeFormFragment.this.errorText.setText("Kindly enter a Contact No.");
                        NomineeFormFragment.this.showErrorTemporarily();
                    } else if (NomineeFormFragment.this.contactEdit.getText().toString().trim().length() < 10) {
                        NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                        NomineeFormFragment.this.errorText.setText("Kindly enter a valid Contact No.");
                        NomineeFormFragment.this.showErrorTemporarily();
                    } else if (NomineeFormFragment.this.addressEdit.getText().toString().trim().length() <= 0) {
                        NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                        NomineeFormFragment.this.errorText.setText("Kindly enter your Address.");
                        NomineeFormFragment.this.showErrorTemporarily();
                    } else if (NomineeFormFragment.this.addressEdit.getText().toString().trim().contains("{") ||
							NomineeFormFragment.this.addressEdit.getText().toString().trim().contains("}")) {
                        NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                        NomineeFormFragment.this.errorText.setText("Please enter valid address.");
                        NomineeFormFragment.this.showErrorTemporarily();
                    } else if (NomineeFormFragment.this.shareEdit.getText().toString().trim().length() <= 0) {
                        NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                        NomineeFormFragment.this.errorText.setText("Kindly enter Share Percentage between 1 and 100 %");
                        NomineeFormFragment.this.showErrorTemporarily();

                    } else if (Float.parseFloat(NomineeFormFragment.this.shareEdit.getText().toString().trim()) <= 0) {
                        NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                        NomineeFormFragment.this.errorText.setText("Kindly enter Share Percentage between 1 and 100 %");
                        NomineeFormFragment.this.showErrorTemporarily();
                    } else if (Float.parseFloat(NomineeFormFragment.this.shareEdit.getText().toString().trim()) > 100) {
                        NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                        NomineeFormFragment.this.errorText.setText("Kindly enter Share Percentage between 1 and 100 %");
                        NomineeFormFragment.this.showErrorTemporarily();
                    } else if (NomineeFormFragment.this.appointeeLayout.getVisibility() == 0 && NomineeFormFragment.this.appointeeRelSpinner.getSelectedItemPosition() <= 0) {
                        NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                        NomineeFormFragment.this.errorText.setText("Kindly Please select a valid Appointee relationship.");
                        NomineeFormFragment.this.showErrorTemporarily();
                    } else if (NomineeFormFragment.this.appointeeLayout.getVisibility() == 0 && NomineeFormFragment.this.appointeeDobEdit.getText().toString().trim().length() <= 0) {
                        NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                        NomineeFormFragment.this.errorText.setText("Kindly Kindly enter your Appointee date of birth.");
                        NomineeFormFragment.this.showErrorTemporarily();
                    } else if (NomineeFormFragment.this.appointeeLayout.getVisibility() == 0 && NomineeFormFragment.this.appointeeNameEdit.getText().toString().trim().length() <= 0) {
                        NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                        NomineeFormFragment.this.errorText.setText("Kindly enter your Appointee name.");
                        NomineeFormFragment.this.showErrorTemporarily();
                    } else if (AppUtils.isNetworkAvailable(NomineeFormFragment.this.getActivity())) {
                        // These fields are the input of saveNominee, which reads them on the
                        // background thread, so all of them are set before SaveMemberTask starts.
                        NomineeFormFragment.this.nomineeName = NomineeFormFragment.this.nameEdit.getText().toString();
                        NomineeFormFragment.this.dob = NomineeFormFragment.this.dobEdit.getText().toString();
                        NomineeFormFragment.this.email = NomineeFormFragment.this.emailEdit.getText().toString();
                        // Slashes in the contact number become hyphens before sending.
                        NomineeFormFragment.this.contact = "" + NomineeFormFragment.this.contactEdit.getText().toString().trim().replace("/", "-");
                        NomineeFormFragment.this.address = "" + NomineeFormFragment.this.addressEdit.getText().toString();
                        NomineeFormFragment.this.share = "" + NomineeFormFragment.this.shareEdit.getText().toString();
                        if (NomineeFormFragment.this.appointeeLayout.getVisibility() == 0) {
                            NomineeFormFragment.this.appointeeName = "" + NomineeFormFragment.this.appointeeNameEdit.getText().toString();
                            NomineeFormFragment.this.appointeeDob = "" + NomineeFormFragment.this.appointeeDobEdit.getText().toString();
                            // relations backs both spinner adapters, so a spinner position indexes
                            // the same entry in the list.
                            NomineeFormFragment.this.appointeeRelationId = NomineeFormFragment.this.relations.get(NomineeFormFragment.this.appointeeRelSpinner.getSelectedItemPosition()).getRelationId();
                            NomineeFormFragment.this.appointeeRelationName = NomineeFormFragment.this.relations.get(NomineeFormFragment.this.appointeeRelSpinner.getSelectedItemPosition()).getRelation();
                        } else {
                            NomineeFormFragment.this.appointeeName = "";
                            NomineeFormFragment.this.appointeeDob = "";
                            NomineeFormFragment.this.appointeeRelationId = "";
                        }
                        // A date longer than two characters is normalised by convertDateFormat:
                        // picker text of 5-3 followed by the year is sent as 05-03 followed by the
                        // same year.
                        if (NomineeFormFragment.this.dobEdit.getText().toString().trim().length() > 2) {
                            NomineeFormFragment.this.dob = NomineeFormFragment.this.convertDateFormat(NomineeFormFragment.this.dob);
                        }
                        NomineeFormFragment.this.relationId = NomineeFormFragment.this.relations.get(NomineeFormFragment.this.relationSpinner.getSelectedItemPosition()).getRelationId();
                        NomineeFormFragment.this.relationName = NomineeFormFragment.this.relations.get(NomineeFormFragment.this.relationSpinner.getSelectedItemPosition()).getRelation();
                        // The edit flag is passed in now and the task keeps its own copy, so later
                        // changes to isEditing do not affect this save.
                        new SaveMemberTask(NomineeFormFragment.this.isEditing).execute();
                    } else {
                        AppUtils.showMessage(NomineeFormFragment.this.getActivity(), "Internet connection not available.");
                    }
                } catch (Exception e) {
                    Toast.makeText(NomineeFormFragment.this.getActivity(), "" + e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // A help link given as "" hides Read more. helpUrl must not be null here.
        if (this.helpUrl.equalsIgnoreCase("")) {
            this.readMoreButton.setVisibility(View.GONE);
        } else {
            this.readMoreButton.setVisibility(View.VISIBLE);
        }

        if (this.helpUrl.equalsIgnoreCase("")) {
            this.readMoreButton.setVisibility(View.GONE);
        } else {
            this.readMoreButton.setVisibility(View.VISIBLE);
        }

        // Opens the help content from helpUrl in a dialog built by DialogUtils.
        this.readMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showHtmlDialog(NomineeFormFragment.this.getActivity(), NomineeFormFragment.this.helpUrl);
            }
        });

        // Without a network at this point, nominees and relations stay null, and the relation
        // spinners get no adapter, because no other code in this class starts the load.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            new LoadNomineesTask().execute();
        } else {
            AppUtils.showMessage(getActivity(), "Internet connection not available.");
        }
    }

    /**
     * Offers the camera, the gallery or cancel. The choice is recorded in pendingAction whatever
     * CameraPermission.checkPermission returns, but the camera or gallery opens only when it
     * returns true.
     */
    private void showAttachmentDialog() {
        final CharSequence[] items = {"Take Photo", "Choose Photo", "Cancel"};
        AlertDialog.Builder appSecurityBuilder = new AlertDialog.Builder(getActivity());
        appSecurityBuilder.setTitle("Add Attachment");
        appSecurityBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                boolean result = CameraPermission.checkPermission(NomineeFormFragment.this.getActivity());
                if (items[item].equals("Take Photo")) {
                    NomineeFormFragment.this.pendingAction = "Open Camera";
                    if (result) {
                        NomineeFormFragment.this.openCamera();
                    }
                } else if (items[item].equals("Choose Photo")) {
                    NomineeFormFragment.this.pendingAction = "Attach Photo";
                    if (result) {
                        NomineeFormFragment.this.openGallery();
                    }
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        appSecurityBuilder.show();
    }

    /**
     * Launched without an output Uri, so the camera app returns only a small bitmap in the "data"
     * extra, which onActivityResult reads.
     */
    private void openCamera() {
        startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), this.cameraRequest);
    }

    /**
     * Picks from external media images. The result carries a content Uri in getData, which
     * onActivityResult resolves to a file path.
     */
    private void openGallery() {
        startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), this.galleryRequest);
    }

    /**
     * True while the form edits an existing nominee. The list's edit callback sets it and Add
     * Dependent clears it.
     */
    boolean isEditing;
    String sourcePdfPath = "sdcard/results/part3/chapter12/xmp_metadata.pdf";
    String addedPdfPath = "results/part3/chapter12/xmp_metadata_added.pdf";
    String xmpXmlPath = "results/part3/chapter12/xmp.xml";
    /**
     * onCreate replaces this with the argument stored under ARG_PARAM6, which is null if the
     * caller passed null.
     */
    String helpUrl = "";
    String imei;
    Calendar timestampCal;
    String timestamp = "";

    /**
     * Stamps the current time with a 12-hour hour field and no AM/PM marker, so 14:05:09 gives
     * "02-05-09" as the time part.
     */
    public void updateTimestamp() {
        this.timestampCal = Calendar.getInstance();
        this.timestamp = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss", Locale.US).format(this.timestampCal.getTime());
    }

    /**
     * Request state for saveNominee. actionFlag is "I" for insert or "U" for update, and the two
     * ids identify the nominee row and the nomination; a new nominee sends "0" for both.
     */
    String actionFlag = "";
    String lastTimestamp = "";
    String nominationId = "";
    String memberId = "";


    // Adds a new nominee ("I") or updates the selected one ("U") on the server.
    private void saveNominee(boolean isEditing2) {
        try {
            // Editing takes both ids from the selected list entry: getCoverage holds the
            // GPADNom_id and getPremium the GPANom_Id from the last reply. A nomination id of "0"
            // still sends an insert.
            if (isEditing2) {
                this.memberId = this.nominees.get(this.selectedIndex).getCoverage();
                this.nominationId = this.nominees.get(this.selectedIndex).getPremium();
                if (this.nominationId.equalsIgnoreCase("0")) {
                    this.actionFlag = "I";
                } else {
                    this.actionFlag = "U";
                }
            } else {
                this.memberId = "0";
                this.nominationId = "0";
                this.actionFlag = "I";
            }
            // Commas in the address are replaced with "~" before sending, so "a, b" goes out as
            // "a~ b".
            String address2 = this.address.contains(",") ? "" + this.address.replace(",", "~") : "" + this.address;

            // Null appointee values become "", so the request never carries the text "null" for
            // them.
            if (this.appointeeDob == null) {
                this.appointeeDob = "";
            }
            if (this.appointeeRelationId == null) {
                this.appointeeRelationId = "";
            }
            if (this.appointeeRelationName == null) {
                this.appointeeRelationName = "";
            }
            if (this.appointeeName == null) {
                this.appointeeName = "";
            }

            // Keys and values are written as two arrays of thirteen entries in the same order.
            // Adding a field means adding its key and its value at the same position.
            String nomineeJson = AppUtils.buildJson(new String[]{"addeditFlag", "GPaDNom_id", "GPADNom_NomNm", "GPADNom_DOB", "GPADNom_Address", "GPADNom_ContactNo", "GPADNom_EmailId", "GPADNom_fr_id", "GPADNom_SharePer", "GPANom_Id", "GPADNom_AppNomNm", "GPADNom_Appfr_id", "GPADNom_AppDOB"}, new String[]{"" + this.actionFlag, "" + this.memberId, "" + this.nomineeName, "" + this.dob, "" + address2, "" + this.contact, "" + this.email, "" + this.relationId, "" + this.share, "" + this.nominationId, "" + this.appointeeName, "" + this.appointeeRelationId, "" + this.appointeeDob});
            String requestJson = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id"}, new String[]{"" + this.clientId, "" + this.policyHolderId, "" + this.accessToken, "" + this.prId});
            // getActivity is called here on the background thread, so a fragment that is already
            // detached passes null.
            String url = AppUtils.getServiceUrl(getActivity());
            String[] parameterNames = {"JsonString", "NomineeData", "Key", "IMEINO"};
            // The nominee data travels as its own parameter, alongside the session JSON, the
            // service key and the device id.
            String[] parameterValues = {"" + requestJson, nomineeJson, AppConstants.SERVICE_KEY, "" + this.imei};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "AddUpdateNomineeMembers";
            serviceRequest.paramNames = parameterNames;
            serviceRequest.paramValues = parameterValues;
            serviceRequest.requestType = 0;
            this.response = new SoapClient(url).callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("NomineeMembers Response", "" + this.response);
            }
            // A null reply or the literal "Network Error" counts as failure; any other reply is
            // parsed as JSON.
            if (this.response != null && !this.response.equalsIgnoreCase("Network Error")) {
                // Any reply containing "requeststatus" is read as an error object, and its
                // errormessage replaces response. The status set here is not "SUCCESS", so the
                // task shows the message or handles a session timeout.
                if (this.response.contains("requeststatus")) {
                    this.response = new JSONObject(this.response).getJSONArray("requeststatus").getJSONObject(0).getString("errormessage");
                    this.status = "Falied";
                } else {
                    // A normal reply is a JSON array whose first object carries the form flags
                    // and, if present, the nominee map.
                    JSONObject o1 = new JSONArray(this.response).getJSONObject(0);
                    if (o1.has("PrintVisible")) {
                        this.printVisible = o1.getString("PrintVisible");
                    }
                    if (o1.has("chbChecked")) {
                        this.checkboxChecked = o1.getString("chbChecked");
                    }
                    if (o1.has("btnSbmtEnable")) {
                        this.submitEnabled = o1.getString("btnSbmtEnable");
                    }
                    if (o1.has("BtnFinalSubmitEnable")) {
                        this.finalSubmitEnabled = o1.getString("BtnFinalSubmitEnable");
                    }
                    if (o1.has("btnRstEnable")) {
                        this.resetEnabled = o1.getString("btnRstEnable");
                    }
                    if (o1.has("GPANom_status")) {
                        this.formStatus = o1.getString("GPANom_status");
                    }
                    // NominationMembers is an object keyed "No1" to "NoN", where N is its key
                    // count. A gap, such as "No1" and "No3" without "No2", makes getJSONObject
                    // throw and the call fail. Without this key, the old nominee list is kept.
                    if (o1.has("NominationMembers")) {
                        if (this.nominees != null && this.nominees.size() > 0) {
                            this.nominees.clear();
                        }
                        this.nominees = new ArrayList<>();
                        JSONObject o2 = o1.getJSONObject("NominationMembers");
                        for (int i = 1; i <= o2.length(); i++) {
                            JSONObject nom = o2.getJSONObject("No" + i);
                            MemberDetail nominee = new MemberDetail();
                            // MemberDetail setters are reused as slots for the reply keys:
                            // coverage GPADNom_id, premium GPANom_Id, status GPADNom_NomNm, start
                            // date GPADNom_DOB, end date GPADNom_SharePer, reference
                            // GPADNom_Address, note GPADNom_ContactNo, policy number
                            // GPADNom_EmailId, member id Nom_fr_id, relation GPADNom_AppNm, gender
                            // GPADNom_Appfr_id and date of birth GPADNom_AppDOB. The edit form,
                            // saveNominee and deleteNominee read them back through the matching
                            // getters.
                            nominee.setCoverage(nom.getString("GPADNom_id"));
                            nominee.setPremium(nom.getString("GPANom_Id"));
                            nominee.setTier(nom.getString("GPANom_Ph_id"));
                            nominee.setStatus(nom.getString("GPADNom_NomNm"));
                            nominee.setOccupation(nom.getString("fr_fmly_id"));
                            nominee.setCity(nom.getString("fr_nm"));
                            nominee.setStartDate(nom.getString("GPADNom_DOB"));
                            nominee.setEndDate(nom.getString("GPADNom_SharePer"));
                            nominee.setReference(nom.getString("GPADNom_Address"));
                            nominee.setNote(nom.getString("GPADNom_ContactNo"));
                            nominee.setPolicyNumber(nom.getString("GPADNom_EmailId"));
                            nominee.setMemberId(nom.getString("Nom_fr_id"));
                            nominee.setRelation(nom.getString("GPADNom_AppNm"));
                            nominee.setGender(nom.getString("GPADNom_Appfr_id"));
                            nominee.setDateOfBirth(nom.getString("GPADNom_AppDOB"));
                            this.nominees.add(nominee);
                        }
                    }
                    this.status = "SUCCESS";
                }
            } else {
                this.status = "Failed";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.status = "Failed";
            this.response = "Error Occured.";
        } catch (Exception e2) {
            e2.printStackTrace();
            this.status = "Failed";
            this.response = "Error Occured.";
        }
    }

    /**
     * Shows a yes/skip prompt above the fade overlay. Every button dismisses both, so
     * showFadePopup must have run first or fadePopup is null. Ok opens the documents section, and
     * Skip leaves for GPAEnrollmentActivity at position 3.
     */
    public void showUploadPopup(String msg) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService("layout_inflater");
        final View layout = inflater.inflate(R.layout.appsecurity_popup, null);
        final PopupViews popupViews = new PopupViews();
        popupViews.headerText = (TextView) layout.findViewById(R.id.tvheader);
        popupViews.messageText = (TextView) layout.findViewById(R.id.tvmessage);
        // Only the header carries text; the message line stays hidden.
        popupViews.messageText.setVisibility(View.GONE);
        popupViews.okButton = (Button) layout.findViewById(R.id.btnok);
        popupViews.skipButton = (Button) layout.findViewById(R.id.btncancel);
        popupViews.skipButton.setText("SKIP");
        popupViews.closeImage = (ImageView) layout.findViewById(R.id.close);

        popupViews.headerText.setText("" + msg);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width and the height of the content.
        // The window is created focusable and then set not focusable before it is shown.
        popupViews.popupWindow = new PopupWindow(layout, -1, -2, true);
        popupViews.popupWindow.setOutsideTouchable(false);
        popupViews.popupWindow.setFocusable(false);
        popupViews.popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
        popupViews.closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupViews.popupWindow.dismiss();
                NomineeFormFragment.this.fadePopup.dismiss();
            }
        });
        popupViews.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupViews.popupWindow.dismiss();
                NomineeFormFragment.this.fadePopup.dismiss();
                // Ok shows the current response, which after a confirm is the decoded confirmation
                // text. It then reveals the instructions and the documents section and scrolls to
                // the bottom once layout has run.
                NomineeFormFragment.showMessageDialog(NomineeFormFragment.this.getActivity(), "" + NomineeFormFragment.this.response);
                NomineeFormFragment.this.printVisible = "Y";
                NomineeFormFragment.this.instructionLayout.setVisibility(View.VISIBLE);
                NomineeFormFragment.mainScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        NomineeFormFragment.mainScroll.fullScroll(View.FOCUS_DOWN);
                    }
                });
                NomineeFormFragment.this.documentLayout.setVisibility(View.VISIBLE);
            }
        });
        popupViews.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip leaves the nominee step the same way showSummaryDialog does: the same
                // extras, then finish and finishAffinity.
                popupViews.popupWindow.dismiss();
                NomineeFormFragment.this.fadePopup.dismiss();
                Bundle b = new Bundle();
                b.putSerializable("SUMMARY", NomineeFormFragment.this.summary);
                b.putSerializable("PD", NomineeFormFragment.this.policyDetails);
                b.putInt("POSITION", 3);
                b.putSerializable("GPASUMMARYLIST", NomineeFormFragment.this.gpaSummaryList);
                Intent in = new Intent(NomineeFormFragment.this.getActivity(), GPAEnrollmentActivity.class);
                in.putExtras(b);
                NomineeFormFragment.this.getActivity().startActivity(in);
                NomineeFormFragment.this.getActivity().finish();
                NomineeFormFragment.this.getActivity().finishAffinity();
            }
        });
    }

    /**
     * Full-screen, non-focusable overlay shown at the top left. It is stored in fadePopup so the
     * upload popup's buttons can dismiss it.
     */
    public PopupWindow showFadePopup() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService("layout_inflater");
        View layout = inflater.inflate(R.layout.fadepopup, null);
        this.fadePopup = new PopupWindow(layout, -1, -1, false);
        this.fadePopup.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);
        this.fadePopup.setOutsideTouchable(false);
        return this.fadePopup;
    }

    /**
     * Asks the server to confirm the current nominees, sending only the session JSON, the service
     * key and the device id. On success, response holds the decoded confirmation text and status
     * is "SUCCESS"; failures follow the same rules as saveNominee.
     */
    public void confirmNominee() {
        try {
            String requestJson = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id"}, new String[]{"" + this.clientId, "" + this.policyHolderId, "" + this.accessToken, "" + this.prId});
            String url = AppUtils.getServiceUrl(getActivity());
            String[] parameterNames = {"JsonString", "Key", "IMEINO"};
            String[] parameterValues = {"" + requestJson, AppConstants.SERVICE_KEY, "" + this.imei};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "ConfirmNomineeMembers";
            serviceRequest.paramNames = parameterNames;
            serviceRequest.paramValues = parameterValues;
            serviceRequest.requestType = 0;
            this.response = new SoapClient(url).callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Nominee Response", "" + this.response);
            }
            if (this.response == null || this.response.equalsIgnoreCase("Network Error")) {
                this.status = "Failed";
            } else if (this.response.contains("requeststatus")) {
                this.response = new JSONObject(this.response).getJSONArray("requeststatus").getJSONObject(0).getString("errormessage");
                this.status = "Falied";
            } else {
                // The confirmation message arrives Base64 encoded.
                byte[] msg = Base64.decode(new JSONArray(this.response).getJSONObject(0).getJSONObject("UserGuide").getString("Message"), Base64.DEFAULT);
                try {
                    // Every Java platform must support UTF-8, so this catch is not reached in
                    // practice.
                    this.response = new String(msg, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                this.status = "SUCCESS";
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
            this.status = "Failed";
            this.response = "Error Occured.";
        } catch (Exception e3) {
            e3.printStackTrace();
            this.status = "Failed";
            this.response = "Error Occured.";
        }
    }

    /**
     * The picker opens on the date held in calendar, which setupListeners set to the time it ran,
     * and it reports through dobListener.
     */
    private void showDobPicker() {
        DatePickerFragment picker = new DatePickerFragment();
        Bundle b = new Bundle();
        b.putInt("year", this.calendar.get(Calendar.YEAR));
        b.putInt("month", this.calendar.get(Calendar.MONTH));
        b.putInt("day", this.calendar.get(Calendar.DAY_OF_MONTH));
        picker.setArguments(b);
        picker.setDateListener(this.dobListener);
        picker.show(getFragmentManager(), "Date Picker");
    }

    /**
     * Same as showDobPicker, but it reports through appointeeDobListener.
     */
    private void showAppointeeDobPicker() {
        DatePickerFragment picker = new DatePickerFragment();
        Bundle b = new Bundle();
        b.putInt("year", this.calendar.get(Calendar.YEAR));
        b.putInt("month", this.calendar.get(Calendar.MONTH));
        b.putInt("day", this.calendar.get(Calendar.DAY_OF_MONTH));
        picker.setArguments(b);
        picker.setDateListener(this.appointeeDobListener);
        picker.show(getFragmentManager(), "Date Picker");
    }

    // A nominee under 18 needs an appointee.
    DatePickerDialog.OnDateSetListener dobListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Picker months run from 0, hence month + 1. The text is not zero-padded, so a day of
            // 5 and a month index of 2 give 5-3 followed by the year.
            String date = String.valueOf(dayOfMonth) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year);
            NomineeFormFragment.this.dobEdit.setText("" + date);
            // The age decides whether an appointee is needed. calculateAge returns text, so it is
            // parsed back to an int.
            String age = NomineeFormFragment.this.calculateAge(year, month, dayOfMonth);
            int iAge = Integer.parseInt(age);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                System.out.print("Age =====  " + age);
            }
            // Under 18 shows the appointee section. At 18 or older it is hidden, but any appointee
            // text typed earlier stays in place.
            if (iAge < 18) {
                NomineeFormFragment.this.appointeeLayout.setVisibility(View.VISIBLE);
            } else {
                NomineeFormFragment.this.appointeeLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Checks the appointee's age before showing the date. An age under 18 shows an error in the
     * banner and leaves the field unchanged.
     */
    DatePickerDialog.OnDateSetListener appointeeDobListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String date = String.valueOf(dayOfMonth) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(year);
            String age = NomineeFormFragment.this.calculateAge(year, monthOfYear, dayOfMonth);
            int iAge = Integer.parseInt(age);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                System.out.print("Age =====  " + age);
            }
            if (iAge < 18) {
                NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                NomineeFormFragment.this.errorText.setText("Kindly enter valid Appointee date of birth.");
                NomineeFormFragment.this.showErrorTemporarily();
                return;
            }
            NomineeFormFragment.this.appointeeDobEdit.setText("" + date);
        }
    };

    // Age in completed years for the given birth date.
    private String calculateAge(int pyear, int pmonth, int pday) {
        // Takes the difference in years and subtracts one when today's month and day come before
        // the birth date's. Example: a difference of 18, today on
        // 10 April and the birthday on 30 April gives 17.
        Calendar dob1 = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        // The picker's month index is 0-based, as is Calendar.MONTH, so the month comparison below
        // needs no conversion.
        dob1.set(pyear, pmonth, pday);
        int age1 = today.get(Calendar.YEAR) - dob1.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < dob1.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == dob1.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < dob1.get(Calendar.DAY_OF_MONTH))) {
            age1--;
        }
        Integer ageInt = new Integer(age1);
        return ageInt.toString();
    }

    // Hides the error banner again after three seconds.
    public void showErrorTemporarily() {
        // Each call starts its own timer thread. An older one is interrupted first, so after
        // several quick errors the banner hides 3 seconds after the newest one.
        this.errorLayout.bringToFront();
        if (this.delayThread != null) {
            this.delayThread.interrupt();
        }
        this.delayThread = new Thread() {
            @Override
            public void run() {
                try {
                    // wait needs the thread's own monitor, hence synchronized(this). An interrupt
                    // during the wait throws InterruptedException, which skips the hide for that
                    // thread.
                    synchronized (this) {
                        try {
                            wait(3000);
                            // getActivity returns null once the fragment is detached; the
                            // resulting NullPointerException is caught, so no hide runs in that
                            // case.
                            NomineeFormFragment.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Slides the banner 45 pixels up over one second as it is
                                    // hidden.
                                    TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -45.0f);
                                    animation.setDuration(1000);
                                    NomineeFormFragment.this.errorLayout.setAnimation(animation);
                                    NomineeFormFragment.this.errorLayout.setVisibility(View.GONE);
                                    NomineeFormFragment.this.errorLayout.bringToFront();
                                }
                            });
                        } catch (InterruptedException e3) {
                            e3.printStackTrace();
                        } catch (NullPointerException e2) {
                            e2.printStackTrace();
                        }
                    }
                } catch (InternalError internalError) {
                    internalError.printStackTrace();
                }
            }
        };
        this.delayThread.start();
    }

    private Thread delayThread;

    /**
     * Normalises a d-M-yyyy date, written with slashes or hyphens, to zero-padded dd-MM-yyyy. Text
     * that cannot be parsed comes back trimmed, with slashes turned into hyphens. The parser is
     * lenient, so day 31 of month 2 rolls over into early March instead of failing.
     */
    public String convertDateFormat(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        try {
            date = dateFormat.format(new SimpleDateFormat("d-M-yyyy").parse("" + date.trim().replace("/", "-")));
        } catch (ParseException e) {
            e.printStackTrace();
            date = date.trim().replace("/", "-");
        }
        if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
            System.out.println("date is==== " + date);
        }
        return date;
    }

    /**
     * Fetches the form flags, the relation list and the current nominees for this policy in one
     * GetNomineeDetails call, with the same reply rules as saveNominee. It runs on the
     * LoadNomineesTask background thread.
     */
    public void loadNominees() {
        try {
            String requestJson = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id"}, new String[]{"" + this.clientId, "" + this.policyHolderId, "" + this.accessToken, "" + this.prId});
            String url = AppUtils.getServiceUrl(getActivity());
            String[] parameterNames = {"JsonString", "Key", "IMEINO"};
            String[] parameterValues = {"" + requestJson, AppConstants.SERVICE_KEY, "" + this.imei};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "GetNomineeDetails";
            serviceRequest.paramNames = parameterNames;
            serviceRequest.paramValues = parameterValues;
            serviceRequest.requestType = 0;
            this.response = new SoapClient(url).callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Dependent Response", "" + this.response);
            }
            if (this.response == null || this.response.equalsIgnoreCase("Network Error")) {
                this.status = "Failed";
            } else if (this.response.contains("requeststatus")) {
                this.response = new JSONObject(this.response).getJSONArray("requeststatus").getJSONObject(0).getString("errormessage");
                this.status = "Falied";
            } else {
                JSONArray jArray = new JSONArray(this.response);
                if (this.relations != null) {
                    this.relations.clear();
                }
                // relations is replaced by a new list on every parsed reply, so a reply without
                // FamilyRelation leaves it empty and the spinners get no adapter.
                this.relations = new ArrayList<>();
                JSONObject o1 = jArray.getJSONObject(0);
                if (o1.has("PrintVisible")) {
                    this.printVisible = o1.getString("PrintVisible");
                }
                if (o1.has("chbChecked")) {
                    this.checkboxChecked = o1.getString("chbChecked");
                }
                if (o1.has("btnSbmtEnable")) {
                    this.submitEnabled = o1.getString("btnSbmtEnable");
                }
                if (o1.has("BtnFinalSubmitEnable")) {
                    this.finalSubmitEnabled = o1.getString("BtnFinalSubmitEnable");
                }
                if (o1.has("btnRstEnable")) {
                    this.resetEnabled = o1.getString("btnRstEnable");
                }
                if (o1.has("GPANom_status")) {
                    this.formStatus = o1.getString("GPANom_status");
                }
                if (o1.has("FamilyRelation")) {
                    JSONObject o2 = o1.getJSONObject("FamilyRelation");
                    // Position 0 is a placeholder with an empty id, so spinner position 0 means no
                    // relation chosen, which the add handler rejects. It also keeps each list
                    // index equal to its spinner position.
                    Beneficiary nObj = new Beneficiary();
                    nObj.setRelationId("");
                    nObj.setRelation("Select Relation");
                    this.relations.add(nObj);
                    // Relations use the same "No1" to "NoN" keying as the nominee map.
                    for (int i = 1; i <= o2.length(); i++) {
                        JSONObject nom = o2.getJSONObject("No" + i);
                        Beneficiary relation = new Beneficiary();
                        relation.setRelationId(nom.getString("fr_id"));
                        relation.setRelation(nom.getString("fr_nm"));
                        this.relations.add(relation);
                    }
                }
                if (o1.has("NominationMembers")) {
                    if (this.nominees != null && this.nominees.size() > 0) {
                        this.nominees.clear();
                    }
                    this.nominees = new ArrayList<>();
                    JSONObject o22 = o1.getJSONObject("NominationMembers");
                    for (int i2 = 1; i2 <= o22.length(); i2++) {
                        JSONObject nom2 = o22.getJSONObject("No" + i2);
                        MemberDetail nominee = new MemberDetail();
                        nominee.setCoverage(nom2.getString("GPADNom_id"));
                        nominee.setPremium(nom2.getString("GPANom_Id"));
                        nominee.setTier(nom2.getString("GPANom_Ph_id"));
                        nominee.setStatus(nom2.getString("GPADNom_NomNm"));
                        nominee.setOccupation(nom2.getString("fr_fmly_id"));
                        nominee.setCity(nom2.getString("fr_nm"));
                        nominee.setStartDate(nom2.getString("GPADNom_DOB"));
                        nominee.setEndDate(nom2.getString("GPADNom_SharePer"));
                        nominee.setReference(nom2.getString("GPADNom_Address"));
                        nominee.setNote(nom2.getString("GPADNom_ContactNo"));
                        nominee.setPolicyNumber(nom2.getString("GPADNom_EmailId"));
                        nominee.setMemberId(nom2.getString("Nom_fr_id"));
                        // Each nominee keeps its own status, which also overwrites formStatus.
                        // When nominees are present, the last entry's status therefore wins over
                        // the top-level GPANom_status.
                        nominee.setRemarks(nom2.getString("GPANom_status"));
                        this.formStatus = nom2.getString("GPANom_status");
                        nominee.setRelation(nom2.getString("GPADNom_AppNm"));
                        nominee.setGender(nom2.getString("GPADNom_Appfr_id"));
                        nominee.setDateOfBirth(nom2.getString("GPADNom_AppDOB"));
                        this.nominees.add(nominee);
                    }
                }
                this.status = "SUCCESS";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.status = "Failed";
            this.response = "Error Occured.";
        } catch (Exception e2) {
            e2.printStackTrace();
            this.status = "Failed";
            this.response = "Error Occured.";
        }
    }

    /**
     * Turns the camera, gallery or file result into uploadData and shows a file name. A new empty
     * uploadData is made before any parsing, so a failure after that point leaves it empty or
     * partly filled, and the exception is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            this.uploadData = new JSONObject();
            try {
                if (requestCode == this.cameraRequest) {
                    // The camera returns a thumbnail bitmap, stored as PNG bytes although the file
                    // name ends in .jpg. File_Size is the bitmap's memory size, getRowBytes times
                    // height: 160 by 120 at 4 bytes per pixel gives 640 times 120, or 76800.
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    // Base64.DEFAULT breaks the encoded text into lines of 76
                    // characters.
                    String encoded = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
                    // The upload id is the policy holder id taken from the session in
                    // setupListeners.
                    this.uploadData.put("File_Id", "" + this.policyHolderId);
                    this.uploadData.put("File_Name", "image_" + this.policyHolderId + ".jpg");
                    this.uploadData.put("File_Content", "" + encoded);
                    this.uploadData.put("FileType", "I");
                    this.uploadData.put("File_Size", "" + photo.getRowBytes() * photo.getHeight());
                    this.fileNameText.setText("Image_" + this.policyHolderId + ".jpg");
                    return;
                }
                if (requestCode == this.galleryRequest) {
                    Uri selectedImage = data.getData();
                    // The _data column gives the picked image's file path, which decodeFile then
                    // reads directly.
                    String[] filePathColumn = {"_data"};
                    Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    Bitmap originalBitmap = BitmapFactory.decodeFile(picturePath);
                    // The height is scaled by 512 over the width, so 1024 by 768 becomes 512 by
                    // 384.
                    double height = (double) originalBitmap.getHeight();
                    double width = (double) originalBitmap.getWidth();
                    // Scale to a width of 512 pixels, keeping the aspect ratio.
                    Bitmap galleryImage = Bitmap.createScaledBitmap(originalBitmap, 512, (int) (height * (512.0 / width)), true);
                    ByteArrayOutputStream outputStream2 = new ByteArrayOutputStream();
                    galleryImage.compress(Bitmap.CompressFormat.PNG, 100, outputStream2);
                    String encoded2 = Base64.encodeToString(outputStream2.toByteArray(), Base64.DEFAULT);
                    this.uploadData.put("File_Id", "" + this.policyHolderId);
                    this.uploadData.put("File_Name", "image_" + this.policyHolderId + ".jpg");
                    this.uploadData.put("File_Content", "" + encoded2);
                    this.uploadData.put("FileType", "I");
                    this.uploadData.put("File_Size", "" + galleryImage.getRowBytes() * galleryImage.getHeight());
                    // The shown name is the last segment of the Uri path plus ".jpg", so a path
                    // ending in "/media/42" shows "42.jpg".
                    String fileName = data.getData().getPath();
                    this.fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                    String fileNameOnly2 = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
                    this.fileNameText.setText(fileNameOnly2 + ".jpg");
                    return;
                }
                // For any other request code, the extension is the text after the last dot of the
                // Uri path, or the whole path if it has no dot. Only pdf, jpeg, jpg and png pass.
                Uri selectedImage2 = data.getData();
                String pathName = data.getData().getPath();
                String filename = selectedImage2.getPath();
                this.fileExtension = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
                String fileNameOnly3 = filename.substring(filename.lastIndexOf("/") + 1, filename.length());
                if (!this.fileExtension.equalsIgnoreCase("pdf") && !this.fileExtension.equalsIgnoreCase("jpeg") && !this.fileExtension.equalsIgnoreCase("jpg") && !this.fileExtension.equalsIgnoreCase("png")) {
                    Toast.makeText(getActivity(), "You can upload file format(png,jpg,jpeg,pdf) only.", Toast.LENGTH_LONG).show();
                    return;
                }
                new File(pathName);
                this.fileNameText.setText("" + fileNameOnly3);
                // A PDF is copied byte for byte through a 1 KB buffer and sent unchanged, with
                // FileType "P" and its real length as File_Size.
                if (this.fileExtension.equalsIgnoreCase("pdf")) {
                    InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
                    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int length = inputStream.read(buffer);
                        if (length == -1) {
                            break;
                        }
                        byteBuffer.write(buffer, 0, length);
                    }
                    String encoded3 = Base64.encodeToString(byteBuffer.toByteArray(), Base64.DEFAULT);
                    this.uploadData.put("File_Id", "" + this.policyHolderId);
                    this.uploadData.put("File_Name", fileNameOnly3);
                    this.uploadData.put("File_Content", "" + encoded3);
                    if (this.fileExtension.equalsIgnoreCase("pdf")) {
                        this.uploadData.put("FileType", "P");
                    } else {
                        this.uploadData.put("FileType", "I");
                    }
                    this.uploadData.put("File_Size", "" + byteBuffer.size());
                    return;
                }
                // Image files go through the same PNG path, scaled to a width of 512, as the
                // gallery branch.
                Uri selectedImage3 = data.getData();
                String[] filePathColumn2 = {"_data"};
                Cursor cursor3 = getActivity().getContentResolver().query(selectedImage3, filePathColumn2, null, null, null);
                cursor3.moveToFirst();
                int columnIndex2 = cursor3.getColumnIndex(filePathColumn2[0]);
                String picturePath2 = cursor3.getString(columnIndex2);
                cursor3.close();
                Bitmap originalBitmap2 = BitmapFactory.decodeFile(picturePath2);
                double height2 = (double) originalBitmap2.getHeight();
                double width2 = (double) originalBitmap2.getWidth();
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap2, 512, (int) (height2 * (512.0 / width2)), true);
                ByteArrayOutputStream outputStream3 = new ByteArrayOutputStream();
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream3);
                String encoded4 = Base64.encodeToString(outputStream3.toByteArray(), Base64.DEFAULT);
                this.uploadData.put("File_Id", "" + this.policyHolderId);
                this.uploadData.put("File_Name", "image_" + this.policyHolderId + ".jpg");
                this.uploadData.put("File_Content", "" + encoded4);
                this.uploadData.put("FileType", "I");
                this.uploadData.put("File_Size", "" + scaledBitmap.getRowBytes() * scaledBitmap.getHeight());
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        } else {
            // A result other than RESULT_OK, or one without data, shows a toast and leaves
            // uploadData as it was.
            Toast.makeText(getActivity(), "no file capture", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Index of the nominee last tapped in the list. The edit form, saveNominee in edit mode and
     * deleteNominee all read the entry at this index.
     */
    int selectedIndex = 0;

    /**
     * Builds a new NomineeAdapter over nominees on each call and handles its callbacks, with value
     * as the tapped index: type 0 asks to delete and type 1 fills the form for editing. UI work is
     * posted through runOnUiThread.
     */
    public void showNomineeList() {
        NomineeAdapter adapter = new NomineeAdapter(getActivity(), "", "", this.nominees, new ByteIntListener() {
            @Override
            public void onByteEvent(final byte type, final int value) {
                // selectedIndex is set for both types before any dialog or form appears.
                NomineeFormFragment.this.selectedIndex = value;
                if (type == 0) {
                    NomineeFormFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NomineeFormFragment.this.showDeleteConfirm(type, "Do you want to Delete Record?");
                        }
                    });
                } else if (type == 1) {
                    // Set before the form opens, so the next Add/Update tap sends an update for
                    // this entry.
                    NomineeFormFragment.this.isEditing = true;
                    NomineeFormFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NomineeFormFragment.this.addFormLayout.setVisibility(View.VISIBLE);
                            NomineeFormFragment.mainScroll.setVisibility(View.GONE);
                            NomineeFormFragment.this.addButton.setText("UPDATE");
                            NomineeFormFragment.this.nameEdit.setText("" + NomineeFormFragment.this.nominees.get(NomineeFormFragment.this.selectedIndex).getStatus());
                            // Stored dates are converted from "dd MMM yyyy" to the dd-MM-yyyy text
                            // the form uses.
                            String dob = NomineeFormFragment.this.formatDate(NomineeFormFragment.this.nominees.get(NomineeFormFragment.this.selectedIndex).getStartDate());
                            NomineeFormFragment.this.dobEdit.setText("" + dob);
                            NomineeFormFragment.this.addressEdit.setText("" + NomineeFormFragment.this.nominees.get(NomineeFormFragment.this.selectedIndex).getReference());
                            NomineeFormFragment.this.shareEdit.setText("" + NomineeFormFragment.this.nominees.get(value).getEndDate());
                            NomineeFormFragment.this.contactEdit.setText("" + NomineeFormFragment.this.nominees.get(NomineeFormFragment.this.selectedIndex).getNote());
                            NomineeFormFragment.this.emailEdit.setText("" + NomineeFormFragment.this.nominees.get(NomineeFormFragment.this.selectedIndex).getPolicyNumber());
                            // The appointee section opens only when the appointee name, date and
                            // relation id are all non-empty.
                            if (NomineeFormFragment.this.nominees.get(NomineeFormFragment.this.selectedIndex).getRelation().equalsIgnoreCase("") || NomineeFormFragment.this.nominees.get(NomineeFormFragment.this.selectedIndex).getDateOfBirth().equalsIgnoreCase("") || NomineeFormFragment.this.nominees.get(NomineeFormFragment.this.selectedIndex).getGender().equalsIgnoreCase("")) {
                                NomineeFormFragment.this.appointeeLayout.setVisibility(View.GONE);
                            } else {
                                NomineeFormFragment.this.appointeeLayout.setVisibility(View.VISIBLE);
                                NomineeFormFragment.this.appointeeNameEdit.setText("" + NomineeFormFragment.this.nominees.get(NomineeFormFragment.this.selectedIndex).getRelation());
                                NomineeFormFragment.this.appointeeDobEdit.setText("" + NomineeFormFragment.this.nominees.get(NomineeFormFragment.this.selectedIndex).getDateOfBirth());
                                // Selects the appointee relation whose id matches the stored one;
                                // with no match, the spinner keeps its current position.
                                for (int i = 0; i < NomineeFormFragment.this.relations.size(); i++) {
                                    if (NomineeFormFragment.this.nominees.get(NomineeFormFragment.this.selectedIndex).getGender().equalsIgnoreCase(NomineeFormFragment.this.relations.get(i).getRelationId())) {
                                        NomineeFormFragment.this.appointeeRelSpinner.setSelection(i);
                                        break;
                                    }
                                }
                            }
                            // The nominee relation is found the same way, and the first match ends
                            // the runnable.
                            for (int i2 = 0; i2 < NomineeFormFragment.this.relations.size(); i2++) {
                                if (NomineeFormFragment.this.nominees.get(NomineeFormFragment.this.selectedIndex).getMemberId().equalsIgnoreCase(NomineeFormFragment.this.relations.get(i2).getRelationId())) {
                                    NomineeFormFragment.this.relationSpinner.setSelection(i2);
                                    return;
                                }
                            }
                        }
                    });
                }
            }
        });
        this.addedList.setAdapter(adapter);
    }

    /**
     * Converts a "dd MMM yyyy" date, such as "05 Mar" plus the year, to "05-03" plus the year.
     * Month names are parsed in the device's default locale, and input that cannot be parsed comes
     * back trimmed, with slashes turned into hyphens.
     */
    public String formatDate(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
        String formatted;
        try {
            formatted = dateFormat1.format(dateFormat.parse("" + date.trim().replace("/", "-")));
        } catch (ParseException e) {
            e.printStackTrace();
            formatted = date.trim().replace("/", "-");
        }
        if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
            System.out.println("date is==== " + date);
        }
        return formatted;
    }

    /**
     * Asks before deleting. Ok does nothing unless type is 0 and a network is available, and
     * Cancel only closes the dialog. Exceptions while showing the dialog are ignored.
     */
    public void showDeleteConfirm(final byte type, String msg) {
        try {
            new android.support.v7.app.AlertDialog.Builder(getActivity()).setMessage("" + msg).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                @SuppressLint({"NewApi"})
                public void onClick(DialogInterface arg0, int arg1) {
                    if (!AppUtils.isNetworkAvailable(NomineeFormFragment.this.getActivity()) || type != 0) {
                        return;
                    }
                    if (AppUtils.isNetworkAvailable(NomineeFormFragment.this.getActivity())) {
                        new DeleteMemberTask().execute();
                        return;
                    }
                    NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                    NomineeFormFragment.this.errorText.setText("Internet Connection Not Available.");
                    NomineeFormFragment.this.showErrorTemporarily();
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } catch (Exception exception) {
        }
    }

    /**
     * Deletes the nominee at selectedIndex by sending its row id and share, then rebuilds nominees
     * and the form flags from the reply. status and response are cleared first, so no earlier
     * result carries into this one.
     */
    public void deleteNominee() {
        try {
            this.status = "";
            this.response = "";
            String mem = this.nominees.get(this.selectedIndex).getCoverage();
            String sharePer = this.nominees.get(this.selectedIndex).getEndDate();
            String requestJson = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id", "GPADNom_id", "GPADNom_SharePer"}, new String[]{"" + this.clientId, "" + this.policyHolderId, "" + this.accessToken, "" + this.prId, "" + mem, "" + sharePer});
            String url = AppUtils.getServiceUrl(getActivity());
            String[] parameterNames = {"JsonString", "Key", "IMEINO"};
            String[] parameterValues = {"" + requestJson, AppConstants.SERVICE_KEY, "" + this.imei};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "DeleteNomineeMembers";
            serviceRequest.paramNames = parameterNames;
            serviceRequest.paramValues = parameterValues;
            serviceRequest.requestType = 0;
            this.response = new SoapClient(url).callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Nominee Response", "" + this.response);
            }
            if (this.response == null || this.response.equalsIgnoreCase("Network Error")) {
                this.status = "Failed";
            } else if (this.response.contains("requeststatus")) {
                this.response = new JSONObject(this.response).getJSONArray("requeststatus").getJSONObject(0).getString("errormessage");
                this.status = "Falied";
            } else {
                JSONObject o1 = new JSONArray(this.response).getJSONObject(0);
                if (o1.has("PrintVisible")) {
                    this.printVisible = o1.getString("PrintVisible");
                }
                if (o1.has("chbChecked")) {
                    this.checkboxChecked = o1.getString("chbChecked");
                }
                if (o1.has("btnSbmtEnable")) {
                    this.submitEnabled = o1.getString("btnSbmtEnable");
                }
                if (o1.has("BtnFinalSubmitEnable")) {
                    this.finalSubmitEnabled = o1.getString("BtnFinalSubmitEnable");
                }
                if (o1.has("btnRstEnable")) {
                    this.resetEnabled = o1.getString("btnRstEnable");
                }
                if (o1.has("GPANom_status")) {
                    this.formStatus = o1.getString("GPANom_status");
                }
                if (o1.has("NominationMembers")) {
                    if (this.nominees != null && this.nominees.size() > 0) {
                        this.nominees.clear();
                    }
                    this.nominees = new ArrayList<>();
                    JSONObject o2 = o1.getJSONObject("NominationMembers");
                    for (int i = 1; i <= o2.length(); i++) {
                        JSONObject nom = o2.getJSONObject("No" + i);
                        MemberDetail nominee = new MemberDetail();
                        nominee.setCoverage(nom.getString("GPADNom_id"));
                        nominee.setPremium(nom.getString("GPANom_Id"));
                        nominee.setTier(nom.getString("GPANom_Ph_id"));
                        nominee.setStatus(nom.getString("GPADNom_NomNm"));
                        nominee.setOccupation(nom.getString("fr_fmly_id"));
                        nominee.setCity(nom.getString("fr_nm"));
                        nominee.setStartDate(nom.getString("GPADNom_DOB"));
                        nominee.setEndDate(nom.getString("GPADNom_SharePer"));
                        nominee.setReference(nom.getString("GPADNom_Address"));
                        nominee.setNote(nom.getString("GPADNom_ContactNo"));
                        nominee.setPolicyNumber(nom.getString("GPADNom_EmailId"));
                        nominee.setMemberId(nom.getString("Nom_fr_id"));
                        nominee.setRelation(nom.getString("GPADNom_AppNm"));
                        nominee.setGender(nom.getString("GPADNom_Appfr_id"));
                        nominee.setDateOfBirth(nom.getString("GPADNom_AppDOB"));
                        this.nominees.add(nominee);
                    }
                }
                this.status = "SUCCESS";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.status = "Failed";
            this.response = "Error Occured.";
        } catch (Exception e2) {
            e2.printStackTrace();
            this.status = "Failed";
            this.response = "Error Occured.";
        }
    }

    /**
     * Requests the printable nomination form, adding the policy holder's name and employee code
     * from the first stored member. The Base64 PDFContent is decoded into a String with the
     * platform charset and kept in formPdfText for PrintFormTask.
     */
    public void fetchFormPdf() {
        try {
            this.status = "";
            this.response = "";
            String phName = MemberRecord.allMembers.get(0).getEmployeeName();
            String phEmpNo = MemberRecord.allMembers.get(0).getEmpCode();
            String requestJson = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id", "ph_name", "ph_empno"}, new String[]{"" + this.clientId, "" + this.policyHolderId, "" + this.accessToken, "" + this.prId, "" + phName, "" + phEmpNo});
            String url = AppUtils.getServiceUrl(getActivity());
            String[] parameterNames = {"JsonString", "Key", "IMEINO"};
            String[] parameterValues = {"" + requestJson, AppConstants.SERVICE_KEY, "" + this.imei};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "NomineeFormPDF";
            serviceRequest.paramNames = parameterNames;
            serviceRequest.paramValues = parameterValues;
            serviceRequest.requestType = 0;
            this.response = new SoapClient(url).callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("NomineeFormPDF Response", "" + this.response);
            }
            if (this.response == null || this.response.equalsIgnoreCase("Network Error")) {
                this.status = "Failed";
            } else if (this.response.contains("requeststatus")) {
                this.response = new JSONObject(this.response).getJSONArray("requeststatus").getJSONObject(0).getString("errormessage");
                this.status = "Falied";
            } else {
                // The reply's first object holds the Base64 text under FormPDF.PDFContent.
                String formPDF = new JSONArray(this.response).getJSONObject(0).getJSONObject("FormPDF").getString("PDFContent");
                if (formPDF != null) {
                    byte[] s1 = Base64.decode(formPDF, Base64.DEFAULT);
                    this.formPdfText = new String(s1);
                } else {
                    this.formPdfText = "";
                }
                this.status = "SUCCESS";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.status = "Failed";
            this.response = "Error Occured.";
        } catch (Exception e2) {
            e2.printStackTrace();
            this.status = "Failed";
            this.response = "Error Occured.";
        }
    }

    /**
     * Sends uploadData, with its FileType also copied into the session JSON. Here exceptions are
     * only logged: one before the reply arrives leaves status and response as "", and a parse
     * failure leaves the raw reply in response, which the task then shows in the banner.
     */
    public void uploadForm() {
        try {
            this.status = "";
            this.response = "";
            String phEmpNo = MemberRecord.allMembers.get(0).getEmpCode();
            String requestJson = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id", "ph_empno", "FileType"}, new String[]{"" + this.clientId, "" + this.policyHolderId, "" + this.accessToken, "" + this.prId, "" + phEmpNo, "" + this.uploadData.getString("FileType")});
            String url = AppUtils.getServiceUrl(getActivity());
            String[] parameterNames = {"JsonString", "Request_Data", "Key", "IMEINO"};
            String[] parameterValues = {"" + requestJson, "" + this.uploadData.toString(), AppConstants.SERVICE_KEY, "" + this.imei};
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "UploadNomineeForm";
            serviceRequest.paramNames = parameterNames;
            serviceRequest.paramValues = parameterValues;
            serviceRequest.requestType = 0;
            this.response = new SoapClient(url).callService(serviceRequest);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("upload Response", "" + this.response);
            }
            if (this.response == null || this.response.equalsIgnoreCase("Network Error")) {
                this.status = "Falied";
            } else if (this.response.contains("requeststatus")) {
                this.response = new JSONObject(this.response).getJSONArray("requeststatus").getJSONObject(0).getString("errormessage");
                this.status = "Falied";
            } else {
                // A normal reply is an object holding a RespaonseStatus array. Its first entry
                // supplies both the message and the status, and only a status of "SUCCESS", in any
                // letter case, counts as success.
                JSONObject o = new JSONObject(this.response).getJSONArray("RespaonseStatus").getJSONObject(0);
                this.response = o.getString("errormessage");
                this.status = o.getString("status");
            }
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Date picker dialog that opens on the date given in its arguments and reports to the listener
     * set through setDateListener.
     */
    public static class DatePickerFragment extends android.support.v4.app.DialogFragment {
        DatePickerDialog.OnDateSetListener dateListener;
        private int year;
        private int month;
        private int day;

        public void setDateListener(DatePickerDialog.OnDateSetListener listener) {
            this.dateListener = listener;
        }

        /**
         * Overridden to copy year, month and day into fields as soon as the arguments are set. A
         * bundle missing one of these keys gives 0 for it.
         */
        @Override
        @SuppressLint({"NewApi"})
        public void setArguments(Bundle savedInstanceState) {
            super.setArguments(savedInstanceState);
            this.year = savedInstanceState.getInt("year");
            this.month = savedInstanceState.getInt("month");
            this.day = savedInstanceState.getInt("day");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The listener comes from the field, so it must be set before the dialog is created.
            DatePickerDialog datePickerDialog =  new DatePickerDialog(getActivity(), this.dateListener, this.year, this.month, this.day);
            return datePickerDialog;
        }
    }

    /**
     * Holds the views of one upload popup so that its click handlers can reach the window and the
     * buttons.
     */
    class PopupViews {
        private PopupWindow popupWindow;
        Button okButton;
        Button skipButton;
        ImageView closeImage;
        public TextView headerText;
        public TextView messageText;
    }

    /**
     * Runs confirmNominee behind a progress dialog that cannot be cancelled, then branches on
     * status. Success opens the documents section or the upload prompt, a session message restarts
     * DemoActivity, and any other failure shows the banner.
     */
    public class ConfirmNomineeTask extends AsyncTask<Object, Object, Object> {

        /**
         * Takes the activity that is current when the task object is built.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(NomineeFormFragment.this.getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage(" Please wait...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            NomineeFormFragment.this.confirmNominee();
            return null;
        }

        @Override
        @SuppressLint({"NewApi"})
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A detached fragment stops here without dismissing the progress dialog.
            if (getActivity() == null) {
                return;
            }
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (NomineeFormFragment.this.status.equalsIgnoreCase("SUCCESS")) {
                // An upload-document flag of "Y" opens the documents section at once; any other
                // value first offers the upload popup.
                if (NomineeFormFragment.this.selectedNominee.getUploadDocumentFlag().equalsIgnoreCase("Y")) {
                    NomineeFormFragment.showMessageDialog(NomineeFormFragment.this.getActivity(), "" + NomineeFormFragment.this.response);
                    NomineeFormFragment.this.printVisible = "Y";
                    NomineeFormFragment.this.documentLayout.setVisibility(View.VISIBLE);
                } else {
                    NomineeFormFragment.this.showFadePopup();
                    NomineeFormFragment.this.showUploadPopup("Do you want to upload Document ? ");
                }
            } else if (!NomineeFormFragment.this.response.contentEquals("Illigle Access.") && !NomineeFormFragment.this.response.contentEquals("Session TimeOut")) {
                NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                NomineeFormFragment.this.errorText.setText("" + NomineeFormFragment.this.response);
                NomineeFormFragment.this.showErrorTemporarily();
            } else {
                // Marks the stored member unverified and returns to DemoActivity with the server
                // message and FLAG_ACTIVITY_CLEAR_TOP, then finishes this screen and its affinity.
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent intent = new Intent(NomineeFormFragment.this.getActivity(), DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtra("isSessionTimout", true);
                intent.putExtra("msg", NomineeFormFragment.this.response);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NomineeFormFragment.this.startActivity(intent);
                NomineeFormFragment.this.getActivity().finish();
                NomineeFormFragment.this.getActivity().finishAffinity();
            }
        }
    }

    /**
     * Runs loadNominees. On success it shows the nominee list if it has entries, fills the
     * one-entry policy spinner and both relation spinners, and paints the status banner.
     */
    public class LoadNomineesTask extends AsyncTask<Object, Object, Object> {

        private final ProgressDialog progressDialog = new ProgressDialog(NomineeFormFragment.this.getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage(" Please wait...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            NomineeFormFragment.this.loadNominees();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (NomineeFormFragment.this.status.equalsIgnoreCase("SUCCESS")) {
                if (NomineeFormFragment.this.nominees.size() > 0) {
                    NomineeFormFragment.this.addedListLayout.setVisibility(View.VISIBLE);
                    NomineeFormFragment.this.showNomineeList();
                }

                // The policy spinner always holds exactly one entry, the current policy.
                NomineeFormFragment.this.policyList = new ArrayList<>();
                PolicyItem p1 = new PolicyItem();
                p1.setPolicyName(NomineeFormFragment.this.policyDetails.getPolicyName());
                p1.setPolicyId(NomineeFormFragment.this.policyDetails.getPolicyId());
                NomineeFormFragment.this.policyList.add(p1);
                PolicyAdapter2 policyAdapter = new PolicyAdapter2(NomineeFormFragment.this.getActivity(), NomineeFormFragment.this.policyList);
                NomineeFormFragment.this.policySpinner.setAdapter(policyAdapter);

                // Both relation spinners share one adapter over relations, which keeps spinner
                // positions and list indexes aligned.
                if (NomineeFormFragment.this.relations.size() > 0) {
                    RelationAdapter relAdapter = new RelationAdapter(NomineeFormFragment.this.getActivity(), NomineeFormFragment.this.relations);
                    NomineeFormFragment.this.relationSpinner.setAdapter(relAdapter);
                    NomineeFormFragment.this.appointeeRelSpinner.setAdapter(relAdapter);
                }

                // "C" shows successful, "P" shows pending, and any other value, "" included, shows
                // under process.
                if (NomineeFormFragment.this.formStatus.equalsIgnoreCase("C")) {
                    NomineeFormFragment.this.statusLayout.setBackgroundResource(R.mipmap.successfull);
                    NomineeFormFragment.this.statusText.setText("  SUCCESSFULL");
                } else if (NomineeFormFragment.this.formStatus.equalsIgnoreCase("P")) {
                    NomineeFormFragment.this.statusLayout.setBackgroundResource(R.mipmap.pendding);
                    NomineeFormFragment.this.statusText.setText("  PENDING");
                } else {
                    NomineeFormFragment.this.statusLayout.setBackgroundResource(R.mipmap.pendding);
                    NomineeFormFragment.this.statusText.setText("UNDER PROCESS");
                }
            } else if (!NomineeFormFragment.this.response.contentEquals("Illigle Access.") && !NomineeFormFragment.this.response.contentEquals("Session TimeOut")) {
                NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                NomineeFormFragment.this.errorText.setText("" + NomineeFormFragment.this.response);
                NomineeFormFragment.this.showErrorTemporarily();
            } else {
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent intent = new Intent(NomineeFormFragment.this.getActivity(), DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtra("isSessionTimout", true);
                intent.putExtra("msg", NomineeFormFragment.this.response);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NomineeFormFragment.this.startActivity(intent);
                NomineeFormFragment.this.getActivity().finishAffinity();
            }
        }
    }

    /**
     * Runs uploadForm. On success it marks the process completed, clears the payload and shows the
     * server message in the summary dialog, which leads on to GPAEnrollmentActivity.
     */
    public class UploadFormTask extends AsyncTask<Object, Object, Object> {

        private final ProgressDialog progressDialog = new ProgressDialog(NomineeFormFragment.this.getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage(" Please wait...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            NomineeFormFragment.this.uploadForm();
            return null;
        }

        @Override
        @SuppressLint({"NewApi"})
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (NomineeFormFragment.this.status.equalsIgnoreCase("SUCCESS")) {
                NomineeFormFragment.this.statusText.setTextColor(Color.parseColor("#0f783c"));
                NomineeFormFragment.this.statusText.setText("Process Completed");

                // An empty object fails the upload handler's length check, so a second upload
                // needs a newly picked file.
                NomineeFormFragment.this.uploadData = null;
                NomineeFormFragment.this.uploadData = new JSONObject();
                NomineeFormFragment.this.fileNameText.setText("No file selected");
                NomineeFormFragment.showSummaryDialog(NomineeFormFragment.this.getActivity(), "" + NomineeFormFragment.this.response, NomineeFormFragment.this.summary, NomineeFormFragment.this.policyDetails, NomineeFormFragment.this.gpaSummaryList);
            } else if (NomineeFormFragment.this.response.contentEquals("Illigle Access.") || NomineeFormFragment.this.response.contentEquals("Session TimeOut")) {
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent intent = new Intent(NomineeFormFragment.this.getActivity(), DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtra("isSessionTimout", true);
                intent.putExtra("msg", NomineeFormFragment.this.response);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NomineeFormFragment.this.startActivity(intent);
                NomineeFormFragment.this.getActivity().finish();
                NomineeFormFragment.this.getActivity().finishAffinity();
            } else {
                NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                NomineeFormFragment.this.errorText.setText("" + NomineeFormFragment.this.response);
                NomineeFormFragment.this.showErrorTemporarily();
            }
        }
    }

    /**
     * Runs saveNominee for an add or an update. On success it closes and clears the form and
     * redraws the list and the status banner.
     */
    public class SaveMemberTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(NomineeFormFragment.this.getActivity());
        /**
         * Copy of isEditing taken when the task is made; it chooses both the request mode and the
         * success message.
         */
        boolean isUpdate;

        public SaveMemberTask(boolean isEditing) {
            isUpdate = isEditing;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage(" Please wait...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            saveNominee(isUpdate);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (NomineeFormFragment.this.status.equalsIgnoreCase("SUCCESS")) {
                // Success returns the form to its closed, empty state, the same as the close
                // button except for the popup flag.
                NomineeFormFragment.mainScroll.setVisibility(View.VISIBLE);
                NomineeFormFragment.this.addFormLayout.setVisibility(View.GONE);
                NomineeFormFragment.this.relationSpinner.setSelection(0);
                NomineeFormFragment.this.nameEdit.setText("");
                NomineeFormFragment.this.dobEdit.setText("");
                NomineeFormFragment.this.emailEdit.setText("");
                NomineeFormFragment.this.contactEdit.setText("");
                NomineeFormFragment.this.addressEdit.setText("");
                NomineeFormFragment.this.shareEdit.setText("");
                NomineeFormFragment.this.appointeeRelSpinner.setSelection(0);
                NomineeFormFragment.this.appointeeDobEdit.setText("");
                NomineeFormFragment.this.appointeeNameEdit.setText("");
                // An empty reply list hides the list views instead of showing an empty list.
                if (NomineeFormFragment.this.nominees.size() > 0) {
                    NomineeFormFragment.this.addedList.setVisibility(View.VISIBLE);
                    NomineeFormFragment.this.addedListLayout.setVisibility(View.VISIBLE);
                    NomineeFormFragment.this.showNomineeList();
                } else {
                    NomineeFormFragment.this.addedList.setVisibility(View.GONE);
                    NomineeFormFragment.this.addedListLayout.setVisibility(View.GONE);
                }
                if (isUpdate) {
                    Toast.makeText(NomineeFormFragment.this.getActivity(), "Details updated successfully.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(NomineeFormFragment.this.getActivity(), "Member added successfully.", Toast.LENGTH_LONG).show();
                }
                // Unlike the load task, this task shows every status other than "C" as pending.
                if (NomineeFormFragment.this.formStatus.equalsIgnoreCase("C")) {
                    NomineeFormFragment.this.statusLayout.setBackgroundResource(R.mipmap.successfull);
                    NomineeFormFragment.this.statusText.setText("  SUCCESSFULL");
                } else {
                    NomineeFormFragment.this.statusLayout.setBackgroundResource(R.mipmap.pendding);
                    NomineeFormFragment.this.statusText.setText("  PENDING");
                }
            } else if (!NomineeFormFragment.this.response.contentEquals("Illigle Access.") && !NomineeFormFragment.this.response.contentEquals("Session TimeOut")) {
                NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                NomineeFormFragment.this.errorText.setText("" + NomineeFormFragment.this.response);
                NomineeFormFragment.this.showErrorTemporarily();
            } else {
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent intent = new Intent(NomineeFormFragment.this.getActivity(), DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtra("isSessionTimout", true);
                intent.putExtra("msg", NomineeFormFragment.this.response);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NomineeFormFragment.this.startActivity(intent);
                NomineeFormFragment.this.getActivity().finishAffinity();
            }
        }
    }

    /**
     * Runs fetchFormPdf. On success it opens NomineeFormActivity with the decoded form text as
     * "content", "T" as "EcardType" and the employee code as "pmbId".
     */
    public class PrintFormTask extends AsyncTask<Object, Object, Object> {

        private final ProgressDialog progressDialog = new ProgressDialog(NomineeFormFragment.this.getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage(" Please wait...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            NomineeFormFragment.this.fetchFormPdf();
            return null;
        }

        @Override
        @SuppressLint({"NewApi"})
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (NomineeFormFragment.this.status.equalsIgnoreCase("SUCCESS")) {
                Bundle b = new Bundle();
                b.putString("content", NomineeFormFragment.this.formPdfText);
                b.putString("EcardType", "T");
                b.putString("pmbId", "" + MemberRecord.allMembers.get(0).getEmpCode());
                Intent in = new Intent(NomineeFormFragment.this.getActivity(), NomineeFormActivity.class);
                in.putExtras(b);
                NomineeFormFragment.this.getActivity().startActivity(in);
            } else if (NomineeFormFragment.this.response.contentEquals("Illigle Access.") || NomineeFormFragment.this.response.contentEquals("Session TimeOut")) {
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent intent = new Intent(NomineeFormFragment.this.getActivity(), DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtra("isSessionTimout", true);
                intent.putExtra("msg", NomineeFormFragment.this.response);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NomineeFormFragment.this.startActivity(intent);
                NomineeFormFragment.this.getActivity().finish();
                NomineeFormFragment.this.getActivity().finishAffinity();
            } else {
                NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                NomineeFormFragment.this.errorText.setText("" + NomineeFormFragment.this.response);
                NomineeFormFragment.this.showErrorTemporarily();
            }
        }
    }

    /**
     * Runs deleteNominee. On success it redraws or hides the list and shows the status through
     * text colour and label, rather than through the banner image that the load and save tasks
     * use.
     */
    public class DeleteMemberTask extends AsyncTask<Object, Object, Object> {

        private final ProgressDialog progressDialog = new ProgressDialog(NomineeFormFragment.this.getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage(" Please wait...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            NomineeFormFragment.this.deleteNominee();
            return null;
        }

        @Override
        @SuppressLint({"NewApi"})
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            if (NomineeFormFragment.this.status.equalsIgnoreCase("SUCCESS")) {
                if (NomineeFormFragment.this.nominees.size() > 0) {
                    NomineeFormFragment.this.addedList.setVisibility(View.VISIBLE);
                    NomineeFormFragment.this.addedListLayout.setVisibility(View.VISIBLE);
                    NomineeFormFragment.this.showNomineeList();
                } else {
                    NomineeFormFragment.this.addedList.setVisibility(View.GONE);
                    NomineeFormFragment.this.addedListLayout.setVisibility(View.GONE);
                }
                Toast.makeText(NomineeFormFragment.this.getActivity(), "Record deleted Successfully.", Toast.LENGTH_LONG).show();

                // "C" shows Process Completed; any other status shows Under Process.
                if (NomineeFormFragment.this.formStatus.equalsIgnoreCase("C")) {
                    NomineeFormFragment.this.statusText.setTextColor(Color.parseColor("#0f783c"));
                    NomineeFormFragment.this.statusText.setText("Process Completed");
                } else {
                    NomineeFormFragment.this.statusText.setTextColor(Color.parseColor("#ffffff"));
                    NomineeFormFragment.this.statusText.setText("Under Process");
                }
            } else if (NomineeFormFragment.this.response.contentEquals("Illigle Access.") || NomineeFormFragment.this.response.contentEquals("Session TimeOut")) {
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent intent = new Intent(NomineeFormFragment.this.getActivity(), DemoActivity.class);
                intent.putExtra("from", "fromprudent");
                intent.putExtra("isSessionTimout", true);
                intent.putExtra("msg", NomineeFormFragment.this.response);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NomineeFormFragment.this.startActivity(intent);
                NomineeFormFragment.this.getActivity().finish();
                NomineeFormFragment.this.getActivity().finishAffinity();
            } else {
                NomineeFormFragment.this.errorLayout.setVisibility(View.VISIBLE);
                NomineeFormFragment.this.errorText.setText("" + NomineeFormFragment.this.response);
                NomineeFormFragment.this.showErrorTemporarily();
            }
        }
    }
}
