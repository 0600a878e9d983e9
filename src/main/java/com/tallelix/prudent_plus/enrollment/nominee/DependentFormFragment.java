/*
 * Runs one enrollment step as an Android Fragment. It lists a policy's added and deleted
 * dependents, opens a form to add or edit one, attaches a photo or PDF to a member, and confirms
 * the list before handing over to GmcEnrollmentActivity. onCreateView binds the views, then
 * setUpViews wires every listener and starts LoadEnrollmentTask. Each server action is an
 * AsyncTask whose doInBackground calls one private SOAP method; that method writes the shared
 * fields resultStatus and responseBody and may replace addedMembers, deletedMembers or
 * relationOptions, and onPostExecute reads them back on the UI thread. Edit, delete, undo and
 * document actions need selectedIndex from a list callback first, and the form's spinners need
 * relationOptions from LoadPlansTask.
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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.tallelix.prudent_plus.MainActivity_new;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.callbacks.ByteIntListener;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.enrollment.GmcEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.adapter.DependentAdapter;
import com.tallelix.prudent_plus.enrollment.adapter.PolicyAdapter;
import com.tallelix.prudent_plus.enrollment.adapter.RelationAdapter;
import com.tallelix.prudent_plus.enrollment.model.Beneficiary;
import com.tallelix.prudent_plus.enrollment.model.DocumentCategory;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.enrollment.model.EnrollmentState;
import com.tallelix.prudent_plus.enrollment.model.InsuredMember;
import com.tallelix.prudent_plus.enrollment.model.PremiumSummary;
import com.tallelix.prudent_plus.enrollment.parse.BeneficiaryParser;
import com.tallelix.prudent_plus.enrollment.parse.MemberListParser;
import com.tallelix.prudent_plus.enrollment.parse.MemberDaysLeftParser;
import com.tallelix.prudent_plus.enrollment.parse.BeneficiaryParser2;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listeners on the UI thread and the tasks' doInBackground calls both read and write these fields,
 * with no locking. Each task's progress dialog cannot be cancelled, which keeps taps off the
 * screen while a call is in flight.
 */
public class DependentFormFragment extends Fragment {

    /**
     * selectedIndex is the row last reported by a DependentAdapter callback; it indexes
     * addedMembers, or deletedMembers for undo. maxMembers comes from the server's Member_Count
     * and only appears in the member limit message. ageYears is the last computed age in whole
     * years, taken from the date picker or from the date of birth text at save.
     */
    int selectedIndex,maxMembers,ageYears;
    /**
     * Created once in setUpViews, so the date picker always opens on the date the view was set up,
     * not on the value already in the field.
     */
    Calendar calendar;
    /**
     * The last date the picker returned, with the month zero based as DatePicker reports it.
     */
    int pickedYear,pickedMonth,pickedDay;

    /**
     * saveButton, resetButton, processButton, uploadDocumentButton, readDocumentButton and
     * addDependentButton are TextViews that act as buttons through click listeners.
     */
    TextView dayLabel,dateLabel,nameLabel,dobLabel,relationLabel,policyNameView,
    saveButton,resetButton, marriageLabel,processButton,uploadDocumentButton,readDocumentButton,
            subTitleView,deletedLabelView,titleView,daysView,dateView,genderLabelView,addDependentButton;

    /**
     * fileNameField also marks that a document was chosen: the save checks reject an empty value
     * when uploadFlag is Y. dobField and marriageDateField are filled by the picker, not by
     * typing.
     */
    EditText firstNameField,middleNameField,lastNameField,dobField,marriageDateField,fileNameField;
    /**
     * formLayout holds the add and edit form. errorLayout is the banner that every validation and
     * network message uses, and hideErrorAfterDelay hides it again.
     */
    LinearLayout formLayout,errorLayout,marriageDateLayout,deletedListLayout;
    /**
     * Both spinners get new adapters at run time: relationSpinner from relationOptions, and
     * genderSpinner from genderItems.
     */
    Spinner relationSpinner,genderSpinner;
 /**
  * Lists the document categories of the chosen relation. Its position is used as an index into
  * that relation's getDocumentCategories list.
  */
 Spinner docCategorySpinner;
    /**
     * uploadLayout is shown when the relation or member has its upload value set to Y.
     * specialChildLayout is shown when the relation allows the special child option.
     */
    LinearLayout uploadLayout,specialChildLayout, addDependentLayout;
    ImageView addImageView,close_button,infoIcon;
    TextView infoTextView;
    /**
     * addedListView shows addedMembers and deletedListView shows deletedMembers, each through a
     * new DependentAdapter every time it is redrawn.
     */
    MyListView deletedListView,addedListView;
    /**
     * Holds the text of the attachment action picked in showAttachmentDialog.
     */
    private String attachmentAction;

    /**
     * Its check state is copied into specialChildFlag by its change listener.
     */
    CheckBox specialChildCheckbox;
    TextView specialChildText,errorTextView;

    /**
     * genderItems always starts with a prompt entry at position 0. The gender check on save relies
     * on that, because an ArrayAdapter's item ids equal positions.
     */
    ArrayList<String> genderItems;
    ArrayAdapter<String> genderAdapter;
    /**
     * baseReadData holds the decoded ReadBase text from proceedConfirm. selectedGender is the
     * gender text taken from the spinner or from the edited member. selectedRelationCode is the
     * edited member's relation id. documentData is the Base64 document of the member being
     * downloaded.
     */
    String baseReadData,selectedGender,selectedRelationCode,documentData;
    /**
     * Label texts that carry a red asterisk; bindViews shows how the span is placed.
     */
    SpannableStringBuilder whomLabelText,genderLabelText,nameLabelText,dobLabelText,coverageLabelText;
    /**
     * Once loaded, relationOptions always has a head entry at index 0. When adding it is the
     * Select Relation placeholder with an empty id; when editing it is the member's own relation.
     */
    ArrayList<Beneficiary> addedMembers,deletedMembers,relationOptions;
    /**
     * loadPlans replaces this with a new list for each relation it parses, so after a load it
     * holds the last relation's categories. The relation listener only tests it for null.
     */
    ArrayList<DocumentCategory> documentCategories;
    /**
     * whiteOverlay is tinted by policy type in setUpViews; rootView is the inflated layout
     * returned to the framework.
     */
    View rootView,whiteOverlay;
    LinearLayout roundTopLayout,secondHalfLayout;
    ScrollView scrollView;

    /**
     * Arrives through the arguments. loadDependents and proceedConfirm update it in place before
     * it is passed on in the next step's bundle under PD.
     */
    private Enrollment enrollmentData;
    /**
     * The pr_id from the arguments; setUpViews copies it into prId, which every request sends.
     */
    private String prIdArg;
    PermissionHelper permissionHelper;
    /**
     * proceedConfirm fills baseSummary, topUpSummary and premiumSummary, and they are handed to
     * the next step only on the summary route.
     */
    private ArrayList<InsuredMember> baseSummary;
    private ArrayList<InsuredMember> topUpSummary;
    private PremiumSummary premiumSummary;
    /**
     * Holds the most recently started banner thread from hideErrorAfterDelay.
     */
    private Thread enrollWaitThread;


    /**
     * editFlagValue is the Edit value sent by loadPlans. lgbtEnabled comes from the server, and
     * its values same and both widen the gender lists. firstName through marriageDate are copied
     * from the form just before a save. ohid, memberFlag and addEditFlag describe the member being
     * saved. resultStatus counts as success only when it equals SUCCESS, ignoring case.
     * responseBody first holds the raw reply and is then replaced by any server or local error
     * text shown to the user.
     */
    String editFlagValue = "", lgbtFlagValue = "",lgbtEnabled = "",ohid = "",relationCode = "",firstName = "",middleName = "",lastName = "",
            dob = "",marriageDate = "",memberFlag = "",addEditFlag = "",relationName = "",responseBody,policyHolderId,
            clientId,accessToken,imei,prId,resultStatus,  topUpFlag = "", editFlag;
    /**
     * Set to true by the edit callback and to false by the add button. It skips the relation check
     * on save and tells SaveMemberTask to send an update.
     */
    boolean isEditMode;
      boolean isUpdating = false;
    int timeoutMillis = 18000;
    /**
     * Text from GMCEnrolmentContent. It is shown in infoTextView and passed on in the
     * customisation route when not empty.
     */
    String enrolmentContentLabel = "";
    /**
     * 0 sends the picked date to dobField and 1 sends it to marriageDateField. Each date field
     * sets this value right before it opens the picker.
     */
    int pickerTarget = 0;
    /**
     * A Y from the server's Coustomization value routes the confirm step to POSITION 2. An empty
     * CoveredMember object forces it to N.
     */
    String customizationFlag="";
    /**
     * coveredMembers and insuredMembers are rebuilt on each proceedConfirm and passed on as
     * BASECUST and TOPUP.
     */
    ArrayList<InsuredMember> coveredMembers;
    ArrayList<Beneficiary> insuredMembers;
    /**
     * Static, so every instance of this fragment shares one value. It is passed into the
     * added-members adapter and set back to false after any row event.
     */
    public static boolean isDocumentFlagSet;
    /**
     * dateOfMarriage is the server's DOM value; when it is not empty, the relation codes that show
     * the date field fill it in and lock it. dateOfRelation comes from DOM2, normalised by
     * formatDate, and is sent as DateOfRel.
     */
    String dateOfMarriage = "", dateOfRelation="";
    /**
     * Parsed from getDaysRemaining once in setUpViews; a value that is not a whole number throws
     * NumberFormatException there. Zero or less makes LoadEnrollmentTask show the closed-window
     * text.
     */
    int remainingEnrolments = 0;
    /**
     * The single file object sent in Request_Data. It holds File_Id, File_Name, File_Content as
     * Base64, Count and File_Size.
     */
    JSONObject requestJson = new JSONObject();
    /**
     * documentCategoryCode and documentCategoryId follow the document category spinner or the
     * edited member. imageChangedFlag becomes 1 once a new file is encoded and goes back to 0 when
     * a member is opened for editing.
     */
    String documentCategoryCode = "", documentCategoryId = "", imageChangedFlag = "0";
    String memberAction = "I";
    /**
     * Y or N from the special child checkbox, sent as IsSpecialChild.
     */
    String specialChildFlag="N";
    /**
     * Starts as N and is overwritten only by a non-empty upload value from a relation or from the
     * edited member, so an empty value keeps the previous setting. Any value other than N makes
     * saveMember send a document string.
     */
    String uploadFlag="N";
    /**
     * The text after the last dot of the picked content's URI path.
     */
    String  fileExtension;

    // Fills the date field chosen by pickerTarget and recomputes the age
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
            // The picker's month is zero based, hence month + 1. Day 5 and month 2 give "5-3-"
            // plus the year, which formatDate turns into "05-03-" plus the year.
            String picked = String.valueOf(dayOfMonth) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year);
            String formatted = formatDate(picked);
            if (pickerTarget == 0) {
                dobField.setText("" + formatted);
            } else {
                marriageDateField.setText("" + formatted);
            }
            pickedYear = year;
            pickedMonth = month;
            pickedDay = dayOfMonth;
            // The age is computed for either field, so picking a marriage date also overwrites
            // ageYears. For the codes it tests, the save path parses dobField again before its age
            // check.
            String result = calculateAge(year, month, dayOfMonth);
            ageYears = Integer.parseInt(result);
        }
    };

    /**
     * Request codes for startActivityForResult. onActivityResult treats every other code,
     * including fileRequestCode, as the file branch.
     */
    private int cameraRequestCode = 0;
    private int galleryRequestCode = 1;
    private int fileRequestCode = 2;
    /**
     * The content handed to DialogUtils.showHtmlDialog by the read document button. It is set when
     * a member is opened for editing, or when a category is chosen in edit mode.
     */
    private String documentKey = "";


    /**
     * param1 becomes prIdArg, the pr_id sent with every request, and param2 becomes the Enrollment
     * read in setUpViews. Keeping them in the arguments bundle lets the framework restore them
     * when it recreates the fragment.
     */
    public static DependentFormFragment newInstance(String param1, Enrollment param2) {
        DependentFormFragment fragment = new DependentFormFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putSerializable("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public DependentFormFragment() {
        // Required empty public constructor
    }

    /**
     * Without arguments both values stay null, and setUpViews then fails on
     * enrollmentData.getDaysRemaining.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            prIdArg = getArguments().getString("param1");
            enrollmentData = (Enrollment) getArguments().getSerializable("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_add_edit_gmc, container, false);

        // bindViews must run first, because setUpViews reads and wires the views it finds.
        bindViews(rootView);
        setUpViews();
         return rootView;
    }

    /**
     * Looks up every view once and stores it in the fields. The gender spinner starts with a
     * single prompt entry, so it has a position 0 before any relation is chosen.
     */
    public void bindViews(View view) {
        whiteOverlay = view.findViewById(R.id.viewWhite);
        roundTopLayout = (LinearLayout) view.findViewById(R.id.rl_top_half_round);
        secondHalfLayout =  (LinearLayout) view.findViewById(R.id.ll_top_second_half);
        addImageView = (ImageView) view.findViewById(R.id.img_add);
        daysView = (TextView) view.findViewById(R.id.tvDays);
        dateView = (TextView) view.findViewById(R.id.tvDate);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        subTitleView = (TextView) view.findViewById(R.id.tvSubTitle);
        deletedLabelView = (TextView) view.findViewById(R.id.tvDeletedlbl);
        scrollView = (ScrollView) view.findViewById(R.id.svMain);
        formLayout = (LinearLayout) view.findViewById(R.id.llAddForm);
        errorLayout = (LinearLayout) view.findViewById(R.id.errorTextLayout);
        deletedListLayout = (LinearLayout) view.findViewById(R.id.lenearlayout_dltelist);
        errorTextView = (TextView) view.findViewById(R.id.txt_error);

        addedListView = (MyListView) view.findViewById(R.id.lvAdded);
        deletedListView = (MyListView) view.findViewById(R.id.lvDeleted);
        addDependentButton = (TextView) view.findViewById(R.id.btnAddDependent);
        addDependentLayout =  (LinearLayout) view.findViewById(R.id.ll_addDependent);

        genderSpinner = (Spinner) view.findViewById(R.id.spGender);
        genderItems = new ArrayList<>();
        genderItems.add("SELECT GENDER");
        genderAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.row_policy, genderItems);
        genderSpinner.setAdapter(genderAdapter);
        processButton = (TextView) view.findViewById(R.id.btnProcess);
        relationSpinner = (Spinner) view.findViewById(R.id.spRelation);
        docCategorySpinner = (Spinner) view.findViewById(R.id.spDocCategory);
        firstNameField = (EditText) view.findViewById(R.id.etFirstName);
        middleNameField = (EditText) view.findViewById(R.id.etMiddleName);
        lastNameField = (EditText) view.findViewById(R.id.etLastName);
        dobField = (EditText) view.findViewById(R.id.etDOB);
        marriageDateField = (EditText) view.findViewById(R.id.etMDate);
        saveButton = (TextView) view.findViewById(R.id.btnSave);
        resetButton = (TextView) view.findViewById(R.id.btnReset);
        close_button = (ImageView) view.findViewById(R.id.btnClosed);
        uploadDocumentButton = (TextView) view.findViewById(R.id.btnUploadDocument);
        readDocumentButton = (TextView) view.findViewById(R.id.btnReadDocument);
        fileNameField = (EditText) view.findViewById(R.id.tvFileName);
        uploadLayout = (LinearLayout) view.findViewById(R.id.ll_uploadDocument);
        specialChildLayout = (LinearLayout) view.findViewById(R.id.ll_specialChild);
        specialChildText = (TextView) view.findViewById(R.id.tvSpecialChild);
        specialChildCheckbox = (CheckBox) view.findViewById(R.id.checkforSpecialChild);
        infoIcon = (ImageView) view.findViewById(R.id.ivInfo);
        marriageDateLayout = (LinearLayout)view.findViewById(R.id.llMDate);
        marriageLabel = (TextView)view.findViewById(R.id.tvMarriageLable);
        dayLabel = (TextView)view.findViewById(R.id.tvDayLbl);
        dateLabel = (TextView)view.findViewById(R.id.tvDateLbl);
        nameLabel = (TextView)view.findViewById(R.id.tvNameLable);
        dobLabel =(TextView)view.findViewById(R.id.tvDOBLable);
        relationLabel = (TextView)view.findViewById(R.id.tvRelLable);
        // The span runs from length − 2 to length − 1, so only the asterisk is coloured. For "NAME
        // * ", which is seven characters long, that is index 5.
        whomLabelText = new SpannableStringBuilder("WHOM YOU WANT TO COVER? * ");
        whomLabelText.setSpan(new ForegroundColorSpan(Color.RED), whomLabelText.length() - 2, whomLabelText.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
         relationLabel.setText(whomLabelText);
        genderLabelView = (TextView)view.findViewById(R.id.tvGender);
        genderLabelText = new SpannableStringBuilder("GENDER * ");
        genderLabelText.setSpan(new ForegroundColorSpan(Color.RED), genderLabelText.length() - 2, genderLabelText.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        genderLabelView.setText(genderLabelText);
        nameLabelText = new SpannableStringBuilder("NAME * ");
        nameLabelText.setSpan(new ForegroundColorSpan(Color.RED), nameLabelText.length() - 2, nameLabelText.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        nameLabel.setText(nameLabelText);
        dobLabelText = new SpannableStringBuilder("DATE OF BIRTH * ");
        dobLabelText.setSpan(new ForegroundColorSpan(Color.RED), dobLabelText.length() - 2, dobLabelText.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        dobLabel.setText(dobLabelText);
        policyNameView = (TextView) view.findViewById(R.id.tvpolicyname);
        infoTextView = (TextView) view.findViewById(R.id.txtInfo);

        // The font file is read from the assets folder each time the view is built;
        // createFromAsset throws if the file is not there.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");
        daysView.setTypeface(typeface);
        dayLabel.setTypeface(typeface);
        dateLabel.setTypeface(typeface);
        dateView.setTypeface(typeface);
        titleView.setTypeface(typeface);
        subTitleView.setTypeface(typeface);
        deletedLabelView.setTypeface(typeface);
        policyNameView.setTypeface(typeface);
        infoTextView.setTypeface(typeface);
        nameLabel.setTypeface(typeface);
        dobLabel.setTypeface(typeface);
        relationLabel.setTypeface(typeface);
        dobField.setTypeface(typeface);
        firstNameField.setTypeface(typeface);
        middleNameField.setTypeface(typeface);
        lastNameField.setTypeface(typeface);
        processButton.setTypeface(typeface);
        saveButton.setTypeface(typeface);
        resetButton.setTypeface(typeface);

    }

    /**
     * Reads the session values, registers every listener, tints the screen by policy type and
     * starts the first load. It runs once per created view, after bindViews.
     */
    public void setUpViews() {
        permissionHelper = new PermissionHelper(getActivity());
        calendar = Calendar.getInstance();
        // MemberRecord.allMembers must hold at least one record here, or get(0) throws. clientId,
        // accessToken, the device id and policyHolderId all come from it and go into every
        // request.
        policyHolderId  = MemberRecord.allMembers.get(0).getPolicyHolderId();
        clientId = MemberRecord.allMembers.get(0).getClientId();
        accessToken = MemberRecord.allMembers.get(0).getAccessToken();
        imei = ""+MemberRecord.allMembers.get(0).getDeviceImei();
        prId = prIdArg;
        // getDaysRemaining is shown as text, and the next line also parses it as the remaining
        // count.
        daysView.setText(enrollmentData.getDaysRemaining());
        this.remainingEnrolments = Integer.parseInt(enrollmentData.getDaysRemaining());
        policyNameView.setText(""+enrollmentData.getPolicyName());
        // Both lists start empty, so the size checks in onPostExecute work even when a reply has
        // no Added or Deleted section.
        addedMembers = new ArrayList<>();
        deletedMembers =  new ArrayList<>();
        dobField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pickerTarget must be set before showDatePicker, because dateSetListener reads it
                // when the date comes back.
                pickerTarget = 0;
                showDatePicker();
            }
        });

        marriageDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerTarget = 1;
                showDatePicker();
            }
        });

        addDependentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date field stays hidden until a relation that needs it is chosen.
                marriageDateLayout.setVisibility(View.GONE);
                isEditMode = false;
                memberAction = "I";
                if(AppUtils.isNetworkAvailable(getActivity())){
                    new LoadPlansTask(false).execute();
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorTextView.setText("Internet Connection Not Available.");
                    hideErrorAfterDelay();
                }
            }
        });
         // Sends the confirm call; ProceedConfirmTask then moves to the next enrollment step or
         // shows the server's message.
         processButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppUtils.isNetworkAvailable(getActivity())){
                    new ProceedConfirmTask().execute();
                } else {
                    AppUtils.showAlert(getActivity(), "Internet Connection Not Available.");
                }
            }
        });

        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showAlert(getActivity(), "Date of coverage is either Policy Start Date/Employee Joining Date or Employee's Date of Marriage.");
            }
        });

          // Each tap asks for at most one missing permission, camera first and then write storage.
          // The attachment dialog opens only when both are already granted.
          uploadDocumentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!permissionHelper.hasCameraPermission()) {
                    permissionHelper.requestCameraPermission();
                } else if (!permissionHelper.hasWriteStoragePermission()) {
                    permissionHelper.requestWriteStoragePermission();
                } else {
                    showAttachmentDialog();
                }
             }
        });
        readDocumentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showHtmlDialog(getActivity(), documentKey);
            }
        });

        // Closes the form without saving. The popup flag in EnrollmentState.states.get(0) goes
        // false, and the fields and spinners return to their first entries.
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EnrollmentState.states.get(0).setPopupOpen(false);
                scrollView.setVisibility(View.VISIBLE);
                formLayout.setVisibility(View.GONE);
                 relationSpinner.setSelection(0);
                firstNameField.setText("");
                middleNameField.setText("");
                lastNameField.setText("");
                dobField.setText("");
                marriageDateField.setText("");
                fileNameField.setText("");
                 docCategorySpinner.setSelection(0);
            }});

        // Records the category type and id for the next save. A Spinner reports its first
        // selection after a new adapter is set, so the first category is recorded even if the user
        // never taps it.
        docCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // In edit mode the relation spinner may be locked, so the relation is found by
                // selectedRelationCode instead of by position; index 0 is passed over.
                if (isEditMode) {
                    for (int i = 0; relationOptions.size() > i; i++) {
                        if (i == 0) {
                        } else {
                            if (relationOptions.get(i).getRelationId().equalsIgnoreCase
                                    (selectedRelationCode)) {
                                if (relationOptions.get(i).getDocumentCategories() == null) {
                                } else {
                                    // The category spinner's position is used as an index into the
                                    // matching relation's category list; a list shorter than that
                                    // position throws IndexOutOfBoundsException.
                                    documentCategoryCode = relationOptions.get(i)
                                            .getDocumentCategories().get(docCategorySpinner.getSelectedItemPosition()).getDocType();
                                    documentCategoryId = relationOptions.get(i)
                                            .getDocumentCategories().get(docCategorySpinner.getSelectedItemPosition()).getDocId();
                                    documentKey = relationOptions.get(i).getReadDocumentContent();
                                }
                            }
                        }
                    }
                } else if (relationOptions.get(relationSpinner.getSelectedItemPosition()).getDocumentCategories() != null) {

                    // While adding, the relation spinner's position picks the relation and the
                    // category spinner's position picks its category.
                    documentCategoryCode = relationOptions
                            .get(relationSpinner.getSelectedItemPosition()).getDocumentCategories()
                            .get(docCategorySpinner.getSelectedItemPosition()).getDocType();
                    documentCategoryId = relationOptions
                            .get(relationSpinner.getSelectedItemPosition()).getDocumentCategories()
                            .get(docCategorySpinner.getSelectedItemPosition()).getDocId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Reacts to a relation choice. It sets the upload and special child sections, rebuilds the
        // gender list for the relation code and sets up the marriage or coverage date field.
        // Positions above 0 are choices the user made; position 0 is the head entry, which in edit
        // mode is the member's own relation.
        relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int pos, long id) {

                // pos > 0 covers a relation the user picked; position 0 is handled by the else
                // branches further down.
                if (pos > 0) {
                    // An empty upload value leaves uploadFlag as it was.
                    if(!relationOptions.get(pos).getUploadDocEnabled().equalsIgnoreCase("")){
                        uploadFlag = relationOptions.get(pos).getUploadDocEnabled();
                    }

                    if (relationOptions.get(pos).getUploadDocEnabled().equalsIgnoreCase("Y")) {
                        uploadLayout.setVisibility(View.VISIBLE);
                        docCategorySpinner.setEnabled(true);
                        // The adapter gets this relation's own categories. documentCategories only
                        // serves as a non-null guard, which loadPlans sets on each successful
                        // parse.
                        if (documentCategories != null) {
                            PolicyAdapter adapter1 = new PolicyAdapter(getActivity(), relationOptions.get(pos).getDocumentCategories());
                            docCategorySpinner.setAdapter(adapter1);
                        }
                    } else {
                        uploadLayout.setVisibility(View.GONE);
                    }
                    // The special child option can appear only for codes 4 and 5, and only when
                    // the relation allows it.
                    if (relationOptions.get(pos).getRelationId().equalsIgnoreCase("4")
                            || relationOptions.get(pos).getRelationId().equalsIgnoreCase("5")) {
                        if(relationOptions.get(pos).getAllowSpecialChild().equalsIgnoreCase("Y")){
                            specialChildLayout.setVisibility(View.VISIBLE);
                            specialChildText.setText(relationOptions.get(pos).getSpecialChildMessage());
                        } else{
                            specialChildLayout.setVisibility(View.GONE);
                        }
                    } else {
                        specialChildLayout.setVisibility(View.GONE);
                    }

                    // The gender list depends on the code group. Codes 2, 3 and 20 use lgbtEnabled
                    // and the Self member's gender; the even codes 4 to 18 offer Male; every other
                    // code offers Female. Position 0 stays the prompt in all three.
                    if (relationOptions.get(pos).getRelationId().equalsIgnoreCase("2")
                            || relationOptions.get(pos).getRelationId().equalsIgnoreCase("3")
                            ||  relationOptions.get(pos).getRelationId().equalsIgnoreCase("20")){
                        genderItems.clear();
                        genderItems.add("Select gender");
                        String selfGender = "";
                        // Self's gender is read only from the first added member. If that row is
                        // not Self, selfGender stays empty and the same setting adds no gender at
                        // all. An empty addedMembers list makes get(0) throw.
                        if(addedMembers.get(0).getRelation().equalsIgnoreCase("Self")){
                            selfGender = addedMembers.get(0).getGender();
                        }

                        // same offers only Self's gender; both offers Others, Male and Female; any
                        // other value offers Male and Female. For a Female Self member with
                        // lgbtEnabled same, the list is Select gender, Female.
                        if(lgbtEnabled.equalsIgnoreCase("same")){

                            if(selfGender.equalsIgnoreCase("Male")){
                                    genderItems.add("Male");
                            } else if (selfGender.equalsIgnoreCase("Female")){
                                    genderItems.add("Female");
                            }
                        } else if (lgbtEnabled.equalsIgnoreCase("both")){
                            genderItems.add("Others");
                            genderItems.add("Male");
                            genderItems.add("Female");
                        } else {
                            genderItems.add("Male");
                            genderItems.add("Female");
                        }
                        genderAdapter = new ArrayAdapter<String>(getActivity(),
                                R.layout.row_policy, genderItems);
                        genderSpinner.setAdapter(genderAdapter);
                    } else if (relationOptions.get(pos).getRelationId().equalsIgnoreCase("4")
                            || relationOptions.get(pos).getRelationId().equalsIgnoreCase("6")
                            || relationOptions.get(pos).getRelationId().equalsIgnoreCase("8")
                            || relationOptions.get(pos).getRelationId().equalsIgnoreCase("10")
                            || relationOptions.get(pos).getRelationId().equalsIgnoreCase("12")
                            || relationOptions.get(pos).getRelationId().equalsIgnoreCase("14")
                            || relationOptions.get(pos).getRelationId().equalsIgnoreCase("16")
                            || relationOptions.get(pos).getRelationId().equalsIgnoreCase("18")){
                        genderItems.clear();
                        genderItems.add("Select gender");
                        genderItems.add("Male");
                        // With lgbtEnabled same or both, Others is added after Male, so the list
                        // becomes Select gender, Male, Others.
                        if(lgbtEnabled.equalsIgnoreCase("same") || lgbtEnabled.equalsIgnoreCase("both")){
                            genderItems.add("Others");
                        }
                        genderAdapter = new ArrayAdapter<String>(getActivity(),
                                R.layout.row_policy, genderItems);
                        genderSpinner.setAdapter(genderAdapter);
                    }else {
                        genderItems.clear();
                        genderItems.add("Select gender");
                        genderItems.add("Female");
                        if(lgbtEnabled.equalsIgnoreCase("same") || lgbtEnabled.equalsIgnoreCase("both")){
                            genderItems.add("Others");
                        }
                        genderAdapter = new ArrayAdapter<String>(getActivity(),
                                R.layout.row_policy, genderItems);
                        genderSpinner.setAdapter(genderAdapter);
                    }

                    // Codes 2 and 3 always show the date field. With no known dateOfMarriage it is
                    // editable as the employee's date of marriage. Otherwise it is filled with
                    // that date, locked and labelled as the date of coverage, with the info icon.
                    if (relationOptions.get(pos).getRelationId().equalsIgnoreCase("2")
                            || relationOptions.get(pos).getRelationId().equalsIgnoreCase("3")) {
                        if(dateOfMarriage.trim().equalsIgnoreCase("")){
                            marriageDateLayout.setVisibility(View.VISIBLE);
                            marriageDateField.setVisibility(View.VISIBLE);
                            infoIcon.setVisibility(View.GONE);
                            marriageDateField.setHint("Employee\'s Date of Marriage");
                            marriageLabel.setText("Employee\'s Date of Marriage :*");
                        } else {
                            marriageDateLayout.setVisibility(View.VISIBLE);
                            marriageDateField.setVisibility(View.VISIBLE);
                            infoIcon.setVisibility(View.VISIBLE);
                            marriageDateField.setHint("Date of Coverage");
                            coverageLabelText = new SpannableStringBuilder("Date of Coverage * ");
                            coverageLabelText.setSpan(new ForegroundColorSpan(Color.RED), coverageLabelText.length() - 2, coverageLabelText.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            marriageLabel.setText(coverageLabelText);
                            marriageDateField.setText(""+dateOfMarriage);
                            marriageDateField.setEnabled(false);
                        }
                    } else if (relationOptions.get(pos).getRelationId().equalsIgnoreCase("8")
                            || relationOptions.get(pos).getRelationId().equalsIgnoreCase("9")
                            || relationOptions.get(pos).getRelationId().equalsIgnoreCase("12")
                            || relationOptions.get(pos).getRelationId().equalsIgnoreCase("13")) {
                        // Codes 8, 9, 12 and 13 use the same two layouts, with more than one
                        // character of dateOfMarriage counting as known. Here the editable case
                        // also enables the field again.
                        if(dateOfMarriage.trim().length()>1){
                            marriageDateLayout.setVisibility(View.VISIBLE);
                            marriageDateField.setVisibility(View.VISIBLE);
                            infoIcon.setVisibility(View.VISIBLE);
                            marriageDateField.setHint("Date of Coverage");
                            coverageLabelText = new SpannableStringBuilder("Date of Coverage * ");
                            coverageLabelText.setSpan(new ForegroundColorSpan(Color.RED), coverageLabelText.length() - 2, coverageLabelText.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            marriageLabel.setText(coverageLabelText);
                            marriageDateField.setText(""+dateOfMarriage);
                            marriageDateField.setEnabled(false);
                        } else {
                            marriageDateLayout.setVisibility(View.VISIBLE);
                            marriageDateField.setVisibility(View.VISIBLE);
                            infoIcon.setVisibility(View.GONE);
                            marriageDateField.setHint("Employee's Date of Marriage");
                            marriageLabel.setText("Employee's Date of Marriage :*");
                            marriageDateField.setEnabled(true);
                        }
                    }else {
                        // Any other code clears and hides the date field, so the save check skips
                        // it.
                        marriageDateField.setText("");
                        marriageDateLayout.setVisibility(View.GONE);
                        infoIcon.setVisibility(View.GONE);
                    }

                } else if(relationOptions.get(pos).getRelationId().equalsIgnoreCase("")){
                    // The add-mode placeholder has an empty relation id, so choosing it leaves
                    // only the prompt in the gender list.
                    genderItems.clear();
                    genderItems.add("Select gender");
                    genderAdapter = new ArrayAdapter<String>(getActivity(),
                            R.layout.row_policy, genderItems);
                    genderSpinner.setAdapter(genderAdapter);
                } else if (relationOptions.get(pos).getRelationId().equalsIgnoreCase("2")
                        || relationOptions.get(pos).getRelationId().equalsIgnoreCase("3")
                        || relationOptions.get(pos).getRelationId().equalsIgnoreCase("20")){
                    // Position 0 with a real id is the edited member's own relation. The list is
                    // rebuilt, and the member's stored gender is then selected by position.
                    genderItems.clear();
                    genderItems.add("Select gender");
                     String selfGender = "";
                    if(addedMembers.get(0).getRelation().equalsIgnoreCase("Self")){
                        selfGender = addedMembers.get(0).getGender();
                    }
                    if(lgbtEnabled.equalsIgnoreCase("same")){
                        if(selfGender.equalsIgnoreCase("Male")){
                            genderItems.add("Male");
                            // selectedGender still holds the member's gender copied by
                            // LoadPlansTask, so Others is offered only when the member already has
                            // it.
                            if(selectedGender.equalsIgnoreCase("Others")){
                                genderItems.add("Others");
                            }
                        } else if (selfGender.equalsIgnoreCase("Female")){
                            genderItems.add("Female");
                            if(selectedGender.equalsIgnoreCase("Others")){
                                genderItems.add("Others");
                            }
                        }
                    } else if (lgbtEnabled.equalsIgnoreCase("both")){
                        genderItems.add("Male");
                        genderItems.add("Female");
                        genderItems.add("Others");
                    } else {
                        genderItems.add("Male");
                        genderItems.add("Female");
                    }
                    genderAdapter = new ArrayAdapter<String>(getActivity(),
                            R.layout.row_policy, genderItems);
                    genderSpinner.setAdapter(genderAdapter);
                    // For same, the list is the prompt, Self's gender and perhaps Others, so Male
                    // or Female maps to 1 and anything else to 2. For both, the order is Male,
                    // Female, Others at 1, 2 and 3; a member stored as Female selects 2. Other
                    // lgbtEnabled values set no selection here.
                    selectedGender = ""+addedMembers.get(selectedIndex).getGender();
                    if(lgbtEnabled.equalsIgnoreCase("same")){
                        if(selectedGender.equalsIgnoreCase("Male") || selectedGender.equalsIgnoreCase("Female")){
                            genderSpinner.setSelection(1);
                        } else {
                            genderSpinner.setSelection(2);
                        }
                    } else if (lgbtEnabled.equalsIgnoreCase("both")){
                        if (selectedGender.equalsIgnoreCase("Male")){
                            genderSpinner.setSelection(1);
                        } else if (selectedGender.equalsIgnoreCase("Female")){
                            genderSpinner.setSelection(2);
                        } else {
                            genderSpinner.setSelection(3);
                        }
                    }
                } else if (relationOptions.get(pos).getRelationId().equalsIgnoreCase("4")
                        || relationOptions.get(pos).getRelationId().equalsIgnoreCase("6")
                        || relationOptions.get(pos).getRelationId().equalsIgnoreCase("8")
                        || relationOptions.get(pos).getRelationId().equalsIgnoreCase("10")
                        || relationOptions.get(pos).getRelationId().equalsIgnoreCase("12")
                        || relationOptions.get(pos).getRelationId().equalsIgnoreCase("14")
                        || relationOptions.get(pos).getRelationId().equalsIgnoreCase("16")
                        || relationOptions.get(pos).getRelationId().equalsIgnoreCase("18")){
                    genderItems.clear();
                    genderItems.add("Select gender");
                    genderItems.add("Male");
                    if(lgbtEnabled.equalsIgnoreCase("same") || lgbtEnabled.equalsIgnoreCase("both")){
                        genderItems.add("Others");
                    }
                    genderAdapter = new ArrayAdapter<String>(getActivity(),
                            R.layout.row_policy, genderItems);
                    genderSpinner.setAdapter(genderAdapter);

                    // With same or both, the list is the prompt, Male, Others: Male selects 1 and
                    // anything else selects 2. Otherwise only Male is preselected.
                    selectedGender = ""+addedMembers.get(selectedIndex).getGender();
                    if(lgbtEnabled.equalsIgnoreCase("same") || lgbtEnabled.equalsIgnoreCase("both")){
                        if(selectedGender.equalsIgnoreCase("Male")){
                            genderSpinner.setSelection(1);
                        } else {
                            genderSpinner.setSelection(2);
                        }
                    } else {
                        if(selectedGender.equalsIgnoreCase("Male")){
                            genderSpinner.setSelection(1);
                        }
                    }
                }else {
                    genderItems.clear();
                    genderItems.add("Select gender");
                    genderItems.add("Female");
                    if(lgbtEnabled.equalsIgnoreCase("same") || lgbtEnabled.equalsIgnoreCase("both")){
                        genderItems.add("Others");
                    }
                    genderAdapter = new ArrayAdapter<String>(getActivity(),
                            R.layout.row_policy, genderItems);
                    genderSpinner.setAdapter(genderAdapter);

                    // The same rule for the Female list: Female selects 1, and with same or both
                    // any other gender selects Others at 2.
                    selectedGender = ""+addedMembers.get(selectedIndex).getGender();
                    if(lgbtEnabled.equalsIgnoreCase("same") || lgbtEnabled.equalsIgnoreCase("both")){
                        if(selectedGender.equalsIgnoreCase("Female")){
                            genderSpinner.setSelection(1);
                        } else {
                            genderSpinner.setSelection(2);
                        }
                    } else {
                        if(selectedGender.equalsIgnoreCase("Female")){
                            genderSpinner.setSelection(1);
                        }
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Keeps specialChildFlag in step with the box and swaps the drawable by hand;
        // LoadPlansTask also sets the drawable directly when it opens the form.
        specialChildCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    specialChildCheckbox.setButtonDrawable(R.mipmap.checkbox_ckecked);
                    specialChildFlag = "Y";
                } else {
                    specialChildCheckbox.setButtonDrawable(R.mipmap.checkbox_unchecked);
                    specialChildFlag = "N";
                }

            }
        });

        // Resets the form fields. The date field keeps its text when dateOfMarriage is known,
        // because it then shows the server value and is locked.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relationSpinner.setSelection(0);
                docCategorySpinner.setSelection(0);
                firstNameField.setText("");
                middleNameField.setText("");
                lastNameField.setText("");
                dobField.setText("");
                fileNameField.setText("");
                if(dateOfMarriage.equalsIgnoreCase("")){
                    marriageDateField.setText("");
                }

            }
        });

        // Validates the form in a fixed order and shows the first failure in the banner: relation
        // (add mode only), the gender prompt, first name, date of birth, then the marriage date
        // while its layout is visible. A form that passes starts SaveMemberTask with
        // AddUpdatePolicyMembers.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(relationSpinner.getSelectedItemPosition()==0 && (!isEditMode)){
                    errorLayout.setVisibility(View.VISIBLE);
                    errorTextView.setText("Please select a valid relationship with the dependent.");
                    hideErrorAfterDelay();
                }else if (genderSpinner.getSelectedItemId() == 0){
                    errorLayout.setVisibility(View.VISIBLE);
                    errorTextView.setText("Please select a valid gender of dependent.");
                    hideErrorAfterDelay();
                } else if(firstNameField.getText().toString().trim().length()<=0){
                    errorLayout.setVisibility(View.VISIBLE);
                    errorTextView.setText("Please enter a valid First Name.");
                    hideErrorAfterDelay();
                } else if(dobField.getText().toString().trim().length()<=0){
                    errorLayout.setVisibility(View.VISIBLE);
                    errorTextView.setText("Please enter a valid Date of Birth.");
                    hideErrorAfterDelay();
                } else if((marriageDateField.getText().toString().trim().length()<=0) ){
                    if(marriageDateLayout.getVisibility() == View.VISIBLE){
                    errorLayout.setVisibility(View.VISIBLE);
                    errorTextView.setText("Please enter your Employee's Date of Marriage.");
                    hideErrorAfterDelay();
                 } else {
                        // Slashes become dashes so the text matches the dd-MM-yyyy pattern parsed
                        // below.
                        dob = "" + dobField.getText().toString().trim().replace("/", "-");
                        // In edit mode, position 0 is the member's own relation, so relationCode
                        // comes from that entry unless the user picked the other one.
                        relationCode = relationOptions.get(relationSpinner.getSelectedItemPosition()).getRelationId();
                        relationName = relationOptions.get(relationSpinner.getSelectedItemPosition()).getRelation();
                        // Members with these relation codes must be at least 18 by their date of
                        // birth; other codes skip the age check.
                        if (relationCode.equalsIgnoreCase("1") || relationCode.equalsIgnoreCase("2")
                                || relationCode.equalsIgnoreCase("3")|| relationCode.equalsIgnoreCase("6")
                                || relationCode.equalsIgnoreCase("7") || relationCode.equalsIgnoreCase("8")
                                || relationCode.equalsIgnoreCase("9") || relationCode.equalsIgnoreCase("20")) {
                            Date d1 = null;
                            try {
                                // If the text does not parse, the catch leaves ageYears as it was,
                                // for example the value from the last picker choice.
                                d1 = new SimpleDateFormat("dd-MM-yyyy").parse(dob);
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(d1);
                                String result = calculateAge(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DATE));
                                ageYears = Integer.parseInt(result);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Ages are whole years from calculateAge: a date of birth 17 years and
                            // 11 months back gives 17 and is rejected.
                            if(ageYears < 18 ){
                                errorLayout.setVisibility(View.VISIBLE);
                                errorTextView.setText("Please enter a valid Date of Birth.");
                                hideErrorAfterDelay();
                            } else {
                                if(AppUtils.isNetworkAvailable(getActivity())){
                                    // When upload is required, a file name must be present.
                                    // fileNameField gets it from a pick or from the edited
                                    // member's stored name.
                                    if(uploadFlag.equalsIgnoreCase("Y") && fileNameField.getText().toString().equalsIgnoreCase("")){
                                        errorLayout.setVisibility(View.VISIBLE);
                                        errorTextView.setText("Please select document to upload.");
                                        hideErrorAfterDelay();
                                    } else{
                                        // Form values are copied into fields because saveMember
                                        // reads them on the background thread.
                                        firstName = firstNameField.getText().toString();
                                        middleName = middleNameField.getText().toString();
                                        lastName = lastNameField.getText().toString();
                                        marriageDate = "" + marriageDateField.getText().toString().trim().replace("/", "-");
                                        // formatDate pads day and month to two digits; texts of
                                        // two characters or fewer are sent unchanged.
                                        if(dobField.getText().toString().trim().length()>2){
                                            dob = formatDate(dob);
                                        }
                                        if(marriageDateField.getText().toString().trim().length()>2){
                                            marriageDate = formatDate(marriageDate);
                                        }

                                        // isEditMode decides whether saveMember sends the member's
                                        // id with U, or 0 with I.
                                        new SaveMemberTask(isEditMode,"AddUpdatePolicyMembers").execute();
                                    }
                                } else {
                                    AppUtils.showAlert(getActivity(), "Internet connection not available.");
                                }
                            }
                        } else {
                            // Relation codes without the age rule go straight to the network and
                            // upload checks.
                            if(AppUtils.isNetworkAvailable(getActivity())){
                                if(uploadFlag.equalsIgnoreCase("Y") && fileNameField.getText().toString().equalsIgnoreCase("")){
                                    errorLayout.setVisibility(View.VISIBLE);
                                    errorTextView.setText("Please select document to upload.");
                                    hideErrorAfterDelay();
                                } else{
                                    firstName = firstNameField.getText().toString();
                                    middleName = middleNameField.getText().toString();
                                    lastName = lastNameField.getText().toString();
                                    marriageDate = "" + marriageDateField.getText().toString().trim().replace("/", "-");
                                    if(dobField.getText().toString().trim().length()>2){
                                        dob = formatDate(dob);
                                    }
                                    if(marriageDateField.getText().toString().trim().length()>2){
                                        marriageDate = formatDate(marriageDate);
                                    }

                                    new SaveMemberTask(isEditMode,"AddUpdatePolicyMembers").execute();
                                }
                            } else {
                                AppUtils.showAlert(getActivity(), "Internet connection not available.");
                            }
                        }
                    }
                } else {
                    // Reached when the date field has text; the steps match the branch above.
                    dob = "" + dobField.getText().toString().trim().replace("/", "-");
                    relationCode = relationOptions.get(relationSpinner.getSelectedItemPosition()).getRelationId();
                    relationName = relationOptions.get(relationSpinner.getSelectedItemPosition()).getRelation();
                    if (relationCode.equalsIgnoreCase("1") || relationCode.equalsIgnoreCase("2")
                            || relationCode.equalsIgnoreCase("3")|| relationCode.equalsIgnoreCase("6")
                            || relationCode.equalsIgnoreCase("7") || relationCode.equalsIgnoreCase("8")
                            || relationCode.equalsIgnoreCase("9") || relationCode.equalsIgnoreCase("20")) {
                        Date d1 = null;
                        try {
                            d1 = new SimpleDateFormat("dd-MM-yyyy").parse(dob);
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(d1);
                            String result = calculateAge(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DATE));
                            ageYears = Integer.parseInt(result);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if(ageYears < 18 ){
                            errorLayout.setVisibility(View.VISIBLE);
                            errorTextView.setText("Please enter a valid Date of Birth.");
                            hideErrorAfterDelay();
                        } else {
                            if(AppUtils.isNetworkAvailable(getActivity())){
                                if(uploadFlag.equalsIgnoreCase("Y") && fileNameField.getText().toString().equalsIgnoreCase("")){
                                    errorLayout.setVisibility(View.VISIBLE);
                                    errorTextView.setText("Please select document to upload.");
                                    hideErrorAfterDelay();
                                } else{
                                    firstName = firstNameField.getText().toString();
                                    middleName = middleNameField.getText().toString();
                                    lastName = lastNameField.getText().toString();
                                    marriageDate = "" + marriageDateField.getText().toString().trim().replace("/", "-");
                                    if(dobField.getText().toString().trim().length()>2){
                                        dob = formatDate(dob);
                                    }
                                    if(marriageDateField.getText().toString().trim().length()>2){
                                        marriageDate = formatDate(marriageDate);
                                    }

                                    new SaveMemberTask(isEditMode,"AddUpdatePolicyMembers").execute();
                                }
                            } else {
                                AppUtils.showAlert(getActivity(), "Internet connection not available.");
                            }
                        }
                    } else {
                        if(AppUtils.isNetworkAvailable(getActivity())){
                            if(uploadFlag.equalsIgnoreCase("Y") && fileNameField.getText().toString().equalsIgnoreCase("")){
                                errorLayout.setVisibility(View.VISIBLE);
                                errorTextView.setText("Please select document to upload.");
                                hideErrorAfterDelay();
                            } else{
                                firstName = firstNameField.getText().toString();
                                middleName = middleNameField.getText().toString();
                                lastName = lastNameField.getText().toString();
                                marriageDate = "" + marriageDateField.getText().toString().trim().replace("/", "-");
                                if(dobField.getText().toString().trim().length()>2){
                                    dob = formatDate(dob);
                                }
                                if(marriageDateField.getText().toString().trim().length()>2){
                                    marriageDate = formatDate(marriageDate);
                                }

                                new SaveMemberTask(isEditMode,"AddUpdatePolicyMembers").execute();
                            }
                        } else {
                            AppUtils.showAlert(getActivity(), "Internet connection not available.");
                        }
                    }
                }
            }
        });
        // Policy type ES takes the sponsored colour set and every other type takes the voluntary
        // one. Only ES also swaps the add icon's background.
        if(enrollmentData.getPrType().equalsIgnoreCase("ES")){
            whiteOverlay.setBackgroundColor(getActivity().getResources().getColor(R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(roundTopLayout, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(secondHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color_faint));
            ViewCompat.setBackgroundTintList(processButton, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(saveButton, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));
            addDependentButton.setTextColor(getActivity().getResources().getColor(R.color.sponsored_txt_color));
            addImageView.setBackground(getActivity().getResources().getDrawable(R.drawable.addmember_png_pink));
        } else {
            whiteOverlay.setBackgroundColor(getActivity().getResources().getColor(R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(roundTopLayout, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(secondHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color_faint));
            ViewCompat.setBackgroundTintList(processButton, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(saveButton, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));
            addDependentButton.setTextColor(getActivity().getResources().getColor(R.color.voluntary_txt_color));
        }
        // The first dependent load. Without a network the banner shows and the lists stay empty.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            LoadEnrollmentTask eTask = new LoadEnrollmentTask();
            eTask.execute();
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            errorTextView.setText("Internet Connection Not Available.");
            hideErrorAfterDelay();

        }
    }
    /**
     * Offers camera, gallery or cancel. The choice is matched by its item text, so a renamed entry
     * must change in both places.
     */
    private void showAttachmentDialog() {
        final CharSequence[] items = { "Take Photo", "Choose Photo", "Cancel" };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Attachment");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The chosen action opens only when CameraPermission.checkPermission returns true.
                // attachmentAction records the choice either way.
                boolean result = CameraPermission.checkPermission(getActivity());
                if (items[item].equals("Take Photo")) {
                    attachmentAction = "Open Camera";
                    if (result)
                        openCamera();
                } else if (items[item].equals("Choose Photo")) {
                    attachmentAction = "Attach Photo";
                    if (result)
                        openGallery();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });

        builder.show();
    }
    /**
     * Without EXTRA_OUTPUT, the camera app returns only a small preview Bitmap in the data extra,
     * which is what onActivityResult reads.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, cameraRequestCode);
    }
    /**
     * The result is a content URI from the media store, and onActivityResult finds its file path
     * through the DATA column.
     */
    private void openGallery() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, galleryRequestCode);
    }
    /**
     * Turns the returned image or file into requestJson and shows its name in fileNameField. A
     * result that is not OK, or a missing Intent, only shows a toast and keeps the previous
     * requestJson.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A new object is made on every successful return, so any failure after this point
            // sends no file rather than the previous one.
            requestJson = new JSONObject();
            try {
                if (requestCode == cameraRequestCode) {
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument 100 has no effect.
                    photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    requestJson.put("File_Id",""+policyHolderId);
                    requestJson.put("File_Name","image_"+policyHolderId+".jpg");
                    requestJson.put("File_Content",""+encodedImage);
                    requestJson.put("Count","1");
                    // File_Size is the bitmap's size in memory, row bytes times height, not the
                    // length of the encoded data. A 160 by 120 ARGB_8888 bitmap has 640 row bytes,
                    // which gives 76800.
                    requestJson.put("File_Size",""+photo.getRowBytes()*photo.getHeight());
                    imageChangedFlag = "1";
                    fileNameField.setText("Image"+"_"+policyHolderId+".jpg");
                } else if (requestCode == galleryRequestCode) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    // Get the cursor
                    Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    // decodeFile returns null when the path cannot be decoded. Reading the height
                    // below then throws, and the outer catch leaves requestJson empty.
                    Bitmap  b = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex(filePathColumn[0])));
                    cursor.close();
                    double y = b.getHeight();
                    double x = b.getWidth();
                    // Scales to a fixed width of 512 pixels and keeps the aspect ratio: a 2000 by
                    // 1500 image gives 1500 × 512 / 2000 = 384 rows. The division is done in
                    // double, so truncation happens only in the final cast.
                    int height = (int) (y * (512 / x));
                    try {
                        Bitmap d = Bitmap.createScaledBitmap(b, 512, height, true);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        d.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        requestJson.put("File_Id",""+policyHolderId);
                        requestJson.put("File_Name","image_"+policyHolderId+".jpg");
                        requestJson.put("File_Content",""+encodedImage);
                        requestJson.put("Count","1");
                        requestJson.put("File_Size",""+d.getRowBytes()*d.getHeight());
                        imageChangedFlag = "1";
                        String str = data.getData().getPath();
                        // The extension and the name are cut from the URI path at the last dot and
                        // the last slash. With no dot, lastIndexOf returns −1 and the whole path
                        // becomes the extension.
                        fileExtension = str.substring(str.lastIndexOf(".") + 1, str.length()); // Extension
                        String fileName = str.substring(str.lastIndexOf("/") + 1, str.length());
                        fileNameField.setText(fileName + ".jpg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    // Any other request code comes here. The extension of the URI path decides the
                    // handling, and only pdf, jpeg, jpg and png are accepted, ignoring case.
                    Uri uri = data.getData();
                    data.getData().getPath();
                    String path = uri.getPath();
                    fileExtension = path.substring(path.lastIndexOf(".") + 1, path.length()); // Extension
                    String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                     if (fileExtension.equalsIgnoreCase("pdf")
                            || fileExtension.equalsIgnoreCase("jpeg")
                            || fileExtension.equalsIgnoreCase("jpg")
                            || fileExtension.equalsIgnoreCase("png")) {
                        new File(path);
                        fileNameField.setText(""+fileName);}
                    else {
                        Toast.makeText(getActivity(), "You can upload file format(png,jpg,jpeg,pdf) only.", Toast.LENGTH_LONG).show();
                        // Returning here leaves requestJson as the empty object created above and
                        // fileNameField unchanged.
                        return;
                    }

                    // A PDF is copied whole into memory, 1024 bytes per read until read returns
                    // −1, and then Base64 encoded. File_Size is the number of bytes read.
                    if (fileExtension.equalsIgnoreCase("pdf")) {
                        InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
                        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                        int bufferSize = 1024;
                        byte[] buffer = new byte[bufferSize];
                        int len = 0;
                        while ((len = inputStream.read(buffer)) != -1) {
                            byteBuffer.write(buffer, 0, len);
                        }
                        byte[] byteArray = byteBuffer.toByteArray();
                        String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        requestJson.put("File_Id",""+policyHolderId);
                        requestJson.put("File_Name",fileName);
                        requestJson.put("File_Content",""+encodedImage);
                        requestJson.put("Count","1");
                        requestJson.put("File_Size",""+byteBuffer.size());
                        imageChangedFlag = "1";
                    } else {
                        // Other accepted types are decoded through the media store's DATA path and
                        // scaled to 512 pixels wide like gallery picks. They are then sent under a
                        // generated image name.
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        // Get the cursor
                        Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        Bitmap  b = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex(filePathColumn[0])));
                        cursor.close();
                        double y = b.getHeight();
                        double x = b.getWidth();
                        int height = (int) (y * (512 / x));
                        try {
                            Bitmap d = Bitmap.createScaledBitmap(b, 512, height, true);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            d.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            byte[] byteArray = stream.toByteArray();
                            String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                            requestJson.put("File_Id",""+policyHolderId);
                            requestJson.put("File_Name","image_"+policyHolderId+".jpg");
                            requestJson.put("File_Content",""+encodedImage);
                            requestJson.put("Count","1");
                            requestJson.put("File_Size",""+d.getRowBytes()*d.getHeight());
                            imageChangedFlag = "1";
                         }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Cancelled or failed picks end here and leave requestJson and the file name as they
            // were.
            Toast.makeText(getActivity(),"no file capture", Toast.LENGTH_LONG).show();
        }
    }

    // Fetches the policy's dependents from the server
    private void loadDependents() {
        // Runs on the LoadEnrollmentTask background thread and reports through resultStatus and
        // responseBody. A null reply or the text Network Error gives Failed.
        try {
            // AppUtils.buildJson builds the request from parallel key and value arrays. Each value
            // is prefixed with an empty string, so a null field goes out as the text null.
            String requestString = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id"},
                    new String[]{""+clientId, ""+policyHolderId, ""+accessToken, ""+prId});
            String server_url = AppUtils.getServiceUrl(getActivity());
            String[] params = {"JsonString", "Key", "IMEINO"};
            // Every SOAP call sends the JSON string, the fixed service key from AppConstants and
            // the device id.
            String[] values = {"" + requestString, AppConstants.SERVICE_KEY, "" + imei};
            ServiceRequest request = new ServiceRequest();
            request.methodName = "GetBaseDepentdent";
            request.paramNames = params;
            request.paramValues = values;
            request.requestType = 0;
            SoapClient client = new SoapClient(server_url);
            responseBody = client.callService(request);
            // Raw replies are logged only when DemoActivity.debugFlag is the text true.
            if(DemoActivity.debugFlag.equalsIgnoreCase("true")){
                Log.d("Dependent Response", "" + responseBody);
            }

            if(responseBody == null || responseBody.equalsIgnoreCase("Network Error")){
                resultStatus = "Failed";
            } else {
                // A reply that contains requeststatus anywhere is treated as an error object, and
                // its first errormessage replaces responseBody for the banner.
                if(responseBody.contains("requeststatus")){
                    JSONObject jObjectInternet = new JSONObject(responseBody);
                    JSONArray responseArrayInternet = jObjectInternet.getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseBody = responseArrayInternet.getJSONObject(0).getString("errormessage");
               } else {
                    // Otherwise the reply is an array whose first object carries optional
                    // sections. A missing section leaves the matching field as it was.
                    JSONArray resposeArray = new JSONArray(responseBody);
                    JSONObject responseObject = resposeArray.getJSONObject(0);
                    if(responseObject.has("Top_Up")){
                        JSONObject jsonObject = responseObject.getJSONObject("Top_Up");
                        topUpFlag  = jsonObject.getString("is_Top_Up");
                    }
                    if(responseObject.has("FreezDependent")){
                        JSONObject jsonObject = responseObject.getJSONObject("FreezDependent");
                        enrollmentData.setMapExistingPolicyFlag(jsonObject.getString("pr_MapExistingPolicyFlg"));
                        enrollmentData.setMappedPolicyId(jsonObject.getString("pr_Mapped_Policy_id"));
                        enrollmentData.setPopUpResult(jsonObject.getString("PopUpResult"));
                        enrollmentData.setMappingFlag(jsonObject.getString("Mapping"));
                    }
                    if(responseObject.has("Is_Edit")){
                        JSONObject jsonObject = responseObject.getJSONObject("Is_Edit");
                        editFlag  = jsonObject.getString("Edit");
                    }
                    if(responseObject.has("Member_Count")){
                        JSONObject jsonObject = responseObject.getJSONObject("Member_Count");
                        String countStr = jsonObject.getString("Number");
                        // A Number that is not an integer throws NumberFormatException, which the
                        // general catch turns into Failed.
                        maxMembers = Integer.parseInt(countStr);
                    }
                    if(responseObject.has("Added")){
                        JSONObject jsonObject = responseObject.getJSONObject("Added");
                        // The list is replaced only when the reply has the section; otherwise the
                        // empty lists from setUpViews, or those of an earlier load, remain.
                        addedMembers = new BeneficiaryParser().parseBeneficiaries(jsonObject);
                     }
                    if(responseObject.has("Deleted")){
                        JSONObject jsonObject = responseObject.getJSONObject("Deleted");
                        deletedMembers = new BeneficiaryParser().parseBeneficiaries(jsonObject);
                    }
                    if (responseObject.has("EnrollEndDate")) {
                        JSONObject jsonObject = responseObject.getJSONObject("EnrollEndDate");
                        enrollmentData.setLastDate(""+jsonObject.getString("LastDate"));
                        enrollmentData.setRatingDate(""+jsonObject.getString("LastDate")); // read by GMC steps 2, 4 and 5
                    }
                    if (responseObject.has("DateOfMarriage")) {
                        JSONObject jsonObject = responseObject.getJSONObject("DateOfMarriage");
                        dateOfMarriage = jsonObject.getString("DOM");
                        if(jsonObject.has("DOM2")){
                            dateOfRelation = jsonObject.getString("DOM2");
                            // formatDate pads the parts to dd-MM-yyyy; text it cannot parse is
                            // kept with slashes turned into dashes.
                            dateOfRelation = formatDate(dateOfRelation);
                        }
                    }
                    if (responseObject.has("Enable_Lgbt_New")) {
                        JSONObject jsonObject = responseObject.getJSONObject("Enable_Lgbt_New");
                        lgbtEnabled = jsonObject.getString("Enable_Lgbt_New");
                    }
                    // This test looks at the whole reply text, while the read below needs the key
                    // in the first object; otherwise getJSONObject throws and the load ends as
                    // Failed.
                    if (responseBody.contains("GMCEnrolmentContent")) {
                        JSONObject jsonObject = responseObject.getJSONObject("GMCEnrolmentContent");
                        enrolmentContentLabel = jsonObject.getString("EnrolmentContentLabel");
                    }

                    // SUCCESS is set only after every present section has parsed. Any exception
                    // above skips it, and the catch blocks set Failed with a generic message.
                    resultStatus = "SUCCESS";
                 }
            }
        }catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
         }
        catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
         }
    }

    /**
     * Shows a message that only the Ok button can close. Ok opens MainActivity_new with position
     * 13 and finishes this activity. Exceptions while building the dialog are dropped, so nothing
     * appears if building fails.
     */
    public void showMessageAndExit(String msg) {
        try {
            android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
            alertDialog
                    .setMessage("" + msg)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        @SuppressLint("NewApi")
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle args = new Bundle();
                            args.putInt("Position", 12);
                            Intent mainActivityIntent = new Intent(getActivity(),
                                    MainActivity_new.class);
                            mainActivityIntent.putExtra("position", 13);
                            mainActivityIntent.putExtra("from", "fromprudent");
                            startActivity(mainActivityIntent);
                            getActivity().finish();
                        }
                    }).show().setCancelable(false);
        } catch (Exception e) {
        }
    }

    // Show the Added Members on the Screen
    public void showAddedMembers() {
        // Each call builds a new adapter over the current addedMembers, in mode A, with the edit
        // flag and policy type from the last load. Row events arrive as an opcode and an index.
        // The index is stored before any action, so the later task reads the same row.
        DependentAdapter baseRecyclerView = new DependentAdapter(getActivity(), enrollmentData, editFlag,
                "A", addedMembers, enrollmentData.getPrType(), false, isDocumentFlagSet, new ByteIntListener() {
            @Override
            public void onByteEvent(final byte opcode, int index) {
                selectedIndex = index;
                // Opcode 0 confirms a delete, 1 opens the form in edit mode, 4 confirms a document
                // delete and 5 confirms a document download. Any other opcode only resets the
                // document flag.
                if (opcode == 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showConfirmDialog(opcode, "Please note that the dependent information would be deleted from the system. Click OK to delete.");
                        }
                    });
                } else if (opcode == 1) {
                    // isEditMode is set before the task is queued, so LoadPlansTask sends Edit = Y
                    // and fills the form from this row.
                    isEditMode = true;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AppUtils.isNetworkAvailable(getActivity())) {
                                new LoadPlansTask(isEditMode).execute();
                            } else {
                                errorLayout.setVisibility(View.VISIBLE);
                                errorTextView.setText("Internet Connection Not Available.");
                                hideErrorAfterDelay();

                            }
                        }
                    });
                } else if (opcode == 4) {
                    showConfirmDialog(opcode, "Are you sure, you want to delete the document? Click ok to delete.");
                } else if (opcode == 5) {
                    showConfirmDialog(opcode, "Are you sure, you want to download the document? Click ok to download.");
                }
                // Reset after every event, so the next adapter built by showAddedMembers gets
                // false.
                isDocumentFlagSet = false;
            }
        });
        addedListView.setAdapter(baseRecyclerView);
    }

    // Show Deleted Members on the Screen
    public void showDeletedMembers() {
        // Deleted rows use mode D. Only opcode 2, undo, leads to an action, and only after
        // confirmation.
        DependentAdapter baseRecyclerView = new DependentAdapter(getActivity(), enrollmentData, editFlag,
                "D", deletedMembers, enrollmentData.getPrType(), true, false,
                new ByteIntListener() {
                    @Override
                    public void onByteEvent(byte opcode, int index) {
                        selectedIndex = index;
                        if (opcode == 2) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showConfirmDialog((byte) 2, "Please note that the dependent information would be Undo from the system. Click OK to undo.");
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                 }
                            });
                        }
                    }
                });
        deletedListView.setAdapter(baseRecyclerView);
    }

    // Fetches the relations that can be covered; in edit mode only the selected member's relation
    private void loadPlans(boolean flag) {
        // Runs on the LoadPlansTask thread. When flag is true it sends Edit = Y and narrows the
        // options to the member's own relation, plus the other one of codes 2 and 3 when the
        // member has one of those.
        try {
            if (flag) {
                editFlagValue = "Y";
             } else {
                editFlagValue = "N";
             }
             String requestString = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id", "Edit"},
                    new String[]{""+clientId, ""+policyHolderId, ""+accessToken, ""+prId, ""+editFlagValue});
            String server_url = AppUtils.getServiceUrl(getActivity());
            String[] params = {"JsonString", "Key", "IMEINO"};
            String[] values = {"" + requestString, AppConstants.SERVICE_KEY, "" + imei};
            ServiceRequest request = new ServiceRequest();
            request.methodName = "GetGMCPlans";
            request.paramNames = params;
            request.paramValues = values;
            request.requestType = 0;
            SoapClient client = new SoapClient(server_url);
            responseBody = client.callService(request);
            if(DemoActivity.debugFlag.equalsIgnoreCase("true")){
                Log.d("Dependent Response", "" + responseBody);
            }

            if(responseBody == null || responseBody.equalsIgnoreCase("Network Error")){
                resultStatus = "Failed";
            } else {
                if(responseBody.contains("requeststatus")){
                    JSONObject jObjectInternet = new JSONObject(responseBody);
                    JSONArray responseArrayInternet = jObjectInternet.getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseBody = responseArrayInternet.getJSONObject(0).getString("errormessage");
                } else {
                    // Any reply that reaches this point is parsed as a JSON array; a body that is
                    // not one throws, and the load ends as Failed.
                    JSONArray resposeArray = new JSONArray(responseBody);
                    if(relationOptions != null){
                        relationOptions.clear();
                    }
                    relationOptions = new ArrayList<>();
                    documentCategories = new ArrayList<>();
                    JSONObject responseObject = resposeArray.getJSONObject(0);
                    // MemberCovered must be present for SUCCESS. Without it, resultStatus is not
                    // SUCCESS and responseBody still holds the raw reply, which onPostExecute then
                    // shows.
                    if(responseObject.has("MemberCovered")){
                        JSONObject jsonObject = responseObject.getJSONObject("MemberCovered");
                        // Entries are keyed No1, No2 and so on up to the object's length, so the
                        // keys must run from No1 without gaps; a missing key throws JSONException.
                        if(jsonObject.length() > 0){
                            // In edit mode the head entry is the member's own relation, copied
                            // from addedMembers at selectedIndex.
                            if (flag) {
                                Beneficiary benef = new Beneficiary();
                                benef.setRelationId("" + addedMembers.get(selectedIndex).getRelationId());
                                benef.setRelation("" + addedMembers.get(selectedIndex).getRelation());
                                relationOptions.add(benef);
                                String relationCode = addedMembers.get(selectedIndex).getRelationId();
                                // A member with code 2 can switch only to code 3, and the reverse.
                                // These loops catch a bad entry and go on with the next key.
                                if(relationCode.equalsIgnoreCase("2")){
                                    for (int i = 1; i <= jsonObject.length(); i++) {
                                        try {
                                            JSONObject jsonObject2 = jsonObject.getJSONObject("No"+i);
                                            Beneficiary beneficiary = new Beneficiary();
                                            if(jsonObject2.getString("Fr_id").equalsIgnoreCase("3")){
                                                beneficiary.setRelationId(jsonObject2.getString("Fr_id"));
                                                beneficiary.setRelation(jsonObject2.getString("Relation"));
                                                 // Each relation gets its own category list, so no
                                                 // two beneficiaries share one.
                                                 documentCategories = new ArrayList<>();
                                                if(jsonObject2.has("IsUplodedDocEnabled")){
                                                    beneficiary.setUploadDocEnabled(jsonObject2.getString("IsUplodedDocEnabled"));
                                                    beneficiary.setReadDocumentContent(jsonObject2.getString("ReadDocumentContent"));
                                                    if(jsonObject2.has("DocumentCategory")){
                                                        JSONArray jsonArray = jsonObject2.getJSONArray("DocumentCategory");
                                                        for(int j=0;j < jsonArray.length(); j++ ){
                                                            JSONObject jsonObject3 = jsonArray.getJSONObject(j);
                                                            DocumentCategory documentCategory = new DocumentCategory();
                                                            documentCategory.setDocType(jsonObject3.getString("docType"));
                                                            documentCategory.setDocId(jsonObject3.getString("DocId"));
                                                            documentCategories.add(documentCategory);
                                                        }
                                                        beneficiary.setDocumentCategories(documentCategories);
                                                    }
                                                } else {
                                                    beneficiary.setUploadDocEnabled("");
                                                    beneficiary.setReadDocumentContent("");
                                                }
                                                relationOptions.add(beneficiary);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                      }
                                } else if(relationCode.equalsIgnoreCase("3")){
                                    for (int i = 1; i <= jsonObject.length(); i++) {
                                        try {
                                            JSONObject jsonObject2 = jsonObject.getJSONObject("No"+i);
                                            Beneficiary beneficiary = new Beneficiary();
                                            if(jsonObject2.getString("Fr_id").equalsIgnoreCase("2")){
                                                beneficiary.setRelationId(jsonObject2.getString("Fr_id"));
                                                beneficiary.setRelation(jsonObject2.getString("Relation"));
                                                  documentCategories = new ArrayList<>();
                                                if(jsonObject2.has("IsUplodedDocEnabled")){
                                                    beneficiary.setUploadDocEnabled(jsonObject2.getString("IsUplodedDocEnabled"));
                                                    beneficiary.setReadDocumentContent(jsonObject2.getString("ReadDocumentContent"));
                                                    if(jsonObject2.has("DocumentCategory")){
                                                        JSONArray jsonArray = jsonObject2.getJSONArray("DocumentCategory");
                                                        for(int j=0;j < jsonArray.length(); j++ ){
                                                            JSONObject jsonObject3 = jsonArray.getJSONObject(j);
                                                            DocumentCategory documentCategory = new DocumentCategory();
                                                            documentCategory.setDocType(jsonObject3.getString("docType"));
                                                            documentCategory.setDocId(jsonObject3.getString("DocId"));
                                                            documentCategories.add(documentCategory);
                                                        }
                                                        beneficiary.setDocumentCategories(documentCategories);
                                                    }
                                                } else {
                                                    beneficiary.setUploadDocEnabled("");
                                                    beneficiary.setReadDocumentContent("");
                                                }
                                                relationOptions.add(beneficiary);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // For any other code in edit mode, every covered relation
                                    // follows the head entry; here a bad key ends the whole load
                                    // as Failed.
                                    for (int i = 1; i <= jsonObject.length(); i++) {
                                        JSONObject jsonObject2 = jsonObject.getJSONObject("No"+i);
                                        Beneficiary beneficiary = new Beneficiary();
                                        beneficiary.setRelationId(jsonObject2.getString("Fr_id"));
                                        beneficiary.setRelation(jsonObject2.getString("Relation"));
                                          documentCategories = new ArrayList<>();
                                        if(jsonObject2.has("IsUplodedDocEnabled")){
                                            beneficiary.setUploadDocEnabled(jsonObject2.getString("IsUplodedDocEnabled"));
                                            beneficiary.setReadDocumentContent(jsonObject2.getString("ReadDocumentContent"));
                                            if(jsonObject2.has("DocumentCategory")){
                                                JSONArray jsonArray = jsonObject2.getJSONArray("DocumentCategory");
                                                for(int j=0;j < jsonArray.length(); j++ ){
                                                    JSONObject jsonObject3 = jsonArray.getJSONObject(j);
                                                    DocumentCategory documentCategory = new DocumentCategory();
                                                    documentCategory.setDocType(jsonObject3.getString("docType"));
                                                    documentCategory.setDocId(jsonObject3.getString("DocId"));
                                                    documentCategories.add(documentCategory);
                                                }
                                                beneficiary.setDocumentCategories(documentCategories);
                                            }
                                        } else {
                                            beneficiary.setUploadDocEnabled("");
                                            beneficiary.setReadDocumentContent("");
                                        }
                                         relationOptions.add(beneficiary);
                                    }
                                }
                            } else{
                                // In add mode a placeholder with an empty id comes first, so
                                // spinner position 0 never names a real relation. Special child
                                // values are read only in this mode, with an empty string when a
                                // key is absent.
                                Beneficiary beneficiary = new Beneficiary();
                                beneficiary.setRelationId("");
                                beneficiary.setRelation("Select Relation");
                                relationOptions.add(beneficiary);
                                for (int i = 1; i <= jsonObject.length(); i++) {
                                    JSONObject jsonObject2 = jsonObject.getJSONObject("No"+i);
                                    Beneficiary beneficiaryy = new Beneficiary();
                                    beneficiaryy.setRelationId(jsonObject2.getString("Fr_id"));
                                    beneficiaryy.setRelation(jsonObject2.getString("Relation"));
                                      documentCategories = new ArrayList<>();
                                    if(jsonObject2.has("IsUplodedDocEnabled")){
                                        beneficiaryy.setUploadDocEnabled(jsonObject2.getString("IsUplodedDocEnabled"));
                                        beneficiaryy.setReadDocumentContent(jsonObject2.getString("ReadDocumentContent"));
                                        if(jsonObject2.has("DocumentCategory")){
                                            JSONArray jsonArray = jsonObject2.getJSONArray("DocumentCategory");
                                            for(int j=0;j < jsonArray.length(); j++ ){
                                                JSONObject jsonObject3 = jsonArray.getJSONObject(j);
                                                DocumentCategory documentCategory = new DocumentCategory();
                                                documentCategory.setDocType(jsonObject3.getString("docType"));
                                                documentCategory.setDocId(jsonObject3.getString("DocId"));
                                                documentCategories.add(documentCategory);
                                            }
                                            beneficiaryy.setDocumentCategories(documentCategories);
                                        }
                                    } else {
                                        beneficiaryy.setUploadDocEnabled("");
                                        beneficiaryy.setReadDocumentContent("");
                                    }
                                    if(jsonObject2.has("IsSpecialChild")){
                                        beneficiaryy.setIsSpecialChild(""+jsonObject2.getString("IsSpecialChild"));
                                    } else {
                                        beneficiaryy.setIsSpecialChild("");
                                    }
                                    if(jsonObject2.has("allowSpecialChildEnabled")){
                                        beneficiaryy.setAllowSpecialChild(""+jsonObject2.getString("allowSpecialChildEnabled"));
                                    } else {
                                        beneficiaryy.setAllowSpecialChild("");
                                    }
                                    if(jsonObject2.has("SpecialChildDisplayMsg")){
                                        beneficiaryy.setSpecialChildMessage(""+jsonObject2.getString("SpecialChildDisplayMsg"));
                                    } else {
                                        beneficiaryy.setSpecialChildMessage("");
                                    }

                                    relationOptions.add(beneficiaryy);
                                }
                            }
                        } else {
                            // An empty MemberCovered still succeeds. In add mode relationOptions
                            // then has no entries, and LoadPlansTask shows the member limit
                            // message; in edit mode it holds only the member's own relation.
                            if (flag) {
                                Beneficiary benef = new Beneficiary();
                                benef.setRelationId("" + addedMembers.get(selectedIndex).getRelationId());
                                benef.setRelation("" + addedMembers.get(selectedIndex).getRelation());
                                relationOptions.add(benef);
                            }
                        }
                        resultStatus = "SUCCESS";
                     } else {
                        resultStatus = "Faile";
                    }
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
         }
        catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
         }
    }

    // Save Member to the Server
    private void saveMember(boolean flag, String methodName) {
        // Runs on the SaveMemberTask thread. It sends the document array, the document string and
        // the member data in one call named by methodName, which is AddUpdatePolicyMembers or
        // ContinuePolicyMembers. It reads the form values copied by the save listener, so those
        // must be set first.
        try {
            if (flag) {
                ohid = addedMembers.get(selectedIndex).getMemberId();
                memberFlag = addedMembers.get(selectedIndex).getFlag();
                addEditFlag = "U";
                // getSelectedItem returns the entry's text, so the gender is sent as shown, for
                // example Male or Others.
                selectedGender = genderSpinner.getSelectedItem().toString();
            } else {
                ohid = "0";
                memberFlag = "";
                addEditFlag = "I";
                selectedGender = genderSpinner.getSelectedItem().toString();

            }

            JSONArray base_request_object = new JSONArray();

            // requestJson is replaced on every picker result and emptied when a member is opened
            // for editing or after a save. An empty object leaves Request_Data as "[]".
            if (requestJson.length() != 0) {
                base_request_object.put(requestJson);
            }
            Log.e("ImagejArray", base_request_object.toString());
            String documentString = !uploadFlag.equalsIgnoreCase("N")
                    ? AppUtils.buildJson(new String[]{"isEditMemberDoc", "DocumentCategory", "Relation", "Cat_ID","isChangeInImage"},
                        new String[]{memberAction, documentCategoryCode, relationName, documentCategoryId, imageChangedFlag})
                    : "{}";

            // An empty dateOfRelation falls back to the form's marriage date; once set, it keeps
            // its value for later saves in this fragment.
            if(dateOfRelation.equalsIgnoreCase("") || dateOfRelation == null ){
                 dateOfRelation = marriageDate;
            }
            // Every value is sent as a string, and ohid is 0 for a new member.
            String memberDetailString = AppUtils.buildJson(new String[]{"ohid", "f_name", "m_name",
                            "l_name", "fr_id", "dob", "DateOfRel", "Flag", "addeditFlag", "Relation","Gender","IsSpecialChild","isupload"},
                    new String[]{""+ohid, ""+firstName, ""+ middleName, ""+lastName, ""+relationCode,
                                    ""+dob, ""+dateOfRelation, ""+memberFlag, addEditFlag, relationName,selectedGender,specialChildFlag,uploadFlag});
            String requestString = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id"},
                    new String[]{""+clientId, ""+policyHolderId, ""+accessToken, ""+prId});
            String server_url = AppUtils.getServiceUrl(getActivity());
            String[] params = {"JsonString", "Request_Data", "DocString", "MemberData", "Key", "IMEINO"};
            String[] values = {"" + requestString, base_request_object.toString(), documentString, memberDetailString,
                    AppConstants.SERVICE_KEY, "" + imei};
            ServiceRequest request = new ServiceRequest();
            request.methodName = methodName;
            request.paramNames = params;
            request.paramValues = values;
            request.requestType = 0;
            SoapClient client = new SoapClient(server_url);
            responseBody = client.callService(request);
            if(DemoActivity.debugFlag.equalsIgnoreCase("true")){
                Log.d("Dependent Response", "" + responseBody);
            }
            if(responseBody == null || responseBody.equalsIgnoreCase("Network Error")){
                resultStatus = "Failed";
            } else {
                if(responseBody.contains("requeststatus")){
                    JSONObject jObjectInternet = new JSONObject(responseBody);
                    JSONArray responseArrayInternet = jObjectInternet.getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseBody = responseArrayInternet.getJSONObject(0).getString("errormessage");
                } else {
                    // A successful reply carries the refreshed lists, so onPostExecute can redraw
                    // them without another load.
                    JSONArray resposeArray = new JSONArray(responseBody);
                    JSONObject responseObject = resposeArray.getJSONObject(0);
                    if(responseObject.has("Top_Up")){
                        JSONObject jsonObject = responseObject.getJSONObject("Top_Up");
                        topUpFlag  = jsonObject.getString("is_Top_Up");
                    }
                    if(responseObject.has("Is_Edit")){
                        JSONObject jsonObject = responseObject.getJSONObject("Is_Edit");
                        editFlag  = jsonObject.getString("Edit");
                    }
                    if(responseObject.has("Member_Count")){
                        JSONObject jsonObject = responseObject.getJSONObject("Member_Count");
                        String countStr = jsonObject.getString("Number");
                        maxMembers = Integer.parseInt(countStr);
                    }
                    if(responseObject.has("Added")){
                        JSONObject jsonObject = responseObject.getJSONObject("Added");
                        BeneficiaryParser beneficiaryParser = new BeneficiaryParser();
                        if(addedMembers != null){
                            addedMembers.clear();
                        }
                        addedMembers = new ArrayList<>();
                        addedMembers = beneficiaryParser.parseBeneficiaries(jsonObject);
                     }
                    if(responseObject.has("Deleted")){
                        JSONObject jsonObject = responseObject.getJSONObject("Deleted");
                        BeneficiaryParser beneficiaryParser = new BeneficiaryParser();
                        if(deletedMembers != null){
                            deletedMembers.clear();
                        }
                        deletedMembers = new ArrayList<>();
                        deletedMembers = beneficiaryParser.parseBeneficiaries(jsonObject);
                    }
                    // A returned DOM refreshes dateOfMarriage, which the relation listener uses to
                    // fill and lock the date field.
                    if (responseObject.has("DateOfMarriage")) {
                        JSONObject jsonObject = responseObject.getJSONObject("DateOfMarriage");
                        dateOfMarriage = jsonObject.getString("DOM");
                    }
                    resultStatus = "SUCCESS";
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
         }
        catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
         }
    }

    // Delete the selected member
    private void deleteMember() {
        // Sends the selected added member's id and flag to DeletePolicyMembers. A successful reply
        // carries the refreshed lists, which replace the current ones.
        try {
            String memberId = addedMembers.get(selectedIndex).getMemberId();
            String addEditFlagP = addedMembers.get(selectedIndex).getFlag();
            String requestString = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id", "ohid", "Flag"},
                    new String[]{""+clientId, ""+policyHolderId, ""+accessToken, ""+prId, ""+memberId, ""+addEditFlagP});
            String server_url = AppUtils.getServiceUrl(getActivity());
            String[] params = {"JsonString", "Key", "IMEINO"};
            String[] values = {"" + requestString, AppConstants.SERVICE_KEY, "" + imei};
            ServiceRequest request = new ServiceRequest();
            request.methodName = "DeletePolicyMembers";
            request.paramNames = params;
            request.paramValues = values;
            request.requestType = 0;
            SoapClient client = new SoapClient(server_url);
            responseBody = client.callService(request);
            if(DemoActivity.debugFlag.equalsIgnoreCase("true")){
                Log.d("Dependent Response", "" + responseBody);
            }

            if(responseBody == null || responseBody.equalsIgnoreCase("Network Error")){
                resultStatus = "Failed";
            } else {
                if(responseBody.contains("requeststatus")){
                    JSONObject jObjectInternet = new JSONObject(responseBody);
                    JSONArray responseArrayInternet = jObjectInternet.getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseBody = responseArrayInternet.getJSONObject(0).getString("errormessage");
                } else {
                    // Cleared before parsing, so a reply without Top_Up leaves topUpFlag empty
                    // instead of keeping the previous value.
                    topUpFlag = "";
                    JSONArray resposeArray = new JSONArray(responseBody);
                    JSONObject responseObject = resposeArray.getJSONObject(0);
                    if(responseObject.has("Top_Up")){
                        JSONObject jsonObject = responseObject.getJSONObject("Top_Up");
                        topUpFlag  = jsonObject.getString("is_Top_Up");
                    }
                    if(responseObject.has("Is_Edit")){
                        JSONObject jsonObject = responseObject.getJSONObject("Is_Edit");
                        editFlag  = jsonObject.getString("Edit");
                    }
                    if(responseObject.has("Member_Count")){
                        JSONObject jsonObject = responseObject.getJSONObject("Member_Count");
                        String countStr = jsonObject.getString("Number");
                        maxMembers = Integer.parseInt(countStr);
                    }
                    if(responseObject.has("Added")){
                        JSONObject jsonObject = responseObject.getJSONObject("Added");
                        BeneficiaryParser beneficiaryParser = new BeneficiaryParser();
                        if(addedMembers != null){
                            addedMembers.clear();
                        }
                        addedMembers = new ArrayList<>();
                        addedMembers = beneficiaryParser.parseBeneficiaries(jsonObject);
                     }
                    if(responseObject.has("Deleted")){
                        JSONObject jsonObject = responseObject.getJSONObject("Deleted");
                        BeneficiaryParser beneficiaryParser = new BeneficiaryParser();
                        if(deletedMembers != null){
                            deletedMembers.clear();
                        }
                        deletedMembers = new ArrayList<>();
                        deletedMembers = beneficiaryParser.parseBeneficiaries(jsonObject);
                    }
                    if (responseObject.has("DateOfMarriage")) {
                        JSONObject jsonObject = responseObject.getJSONObject("DateOfMarriage");
                        dateOfMarriage = jsonObject.getString("DOM");
                    }
                     resultStatus = "SUCCESS";
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
         }
        catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
         }
    }

    // Delete the document uploaded for the selected member
    private void deleteDocument() {
        // Sends the selected member's document id with DeviceType A. Here success arrives inside
        // requeststatus with status Success. A reply without requeststatus leaves resultStatus
        // with the value from the previous call.
        try {
            String documentId = addedMembers.get(selectedIndex).getDocumentId();
            String requestString = AppUtils.buildJson(new String[]{"ClientId", "ph_id", "AccesstokenId", "pr_id", "Dr_id", "DeviceType"},
                    new String[]{""+clientId, ""+policyHolderId, ""+accessToken, ""+prId, ""+documentId, "A"});
            String server_url = AppUtils.getServiceUrl(getActivity());
            String[] params = {"JsonString", "Key", "IMEINO"};
            String[] values = {"" + requestString, AppConstants.SERVICE_KEY, "" + imei};
            ServiceRequest request = new ServiceRequest();
            request.methodName = "DeleteDocumentForGmcDependent";
            request.paramNames = params;
            request.paramValues = values;
            request.requestType = 0;
            SoapClient client = new SoapClient(server_url);
            responseBody = client.callService(request);
            if(DemoActivity.debugFlag.equalsIgnoreCase("true")){
                Log.d("Dependent Response", "" + responseBody);
            }

            if(responseBody == null || responseBody.equalsIgnoreCase("Network Error")){
                resultStatus = "Failed";
            } else {
                if(responseBody.contains("requeststatus")){
                    JSONObject jObjectInternet = new JSONObject(responseBody);
                    JSONArray responseArrayInternet = jObjectInternet.getJSONArray("requeststatus");
                    responseArrayInternet.getJSONObject(0);
                    if(responseArrayInternet.getJSONObject(0).getString("status").equalsIgnoreCase("Success")){
                        resultStatus = "SUCCESS";
                    } else {
                        resultStatus = "Falied";
                        responseBody = responseArrayInternet.getJSONObject(0).getString("errormessage");
                    }
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
         }
        catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
         }
    }

    // Undo Members
    private void undoMember() {
        // Restores the member at selectedIndex in deletedMembers through UndoPolicyMembers. The
        // reply's lists replace both current lists.
        try {
            String requestString = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id", "ohid"},
                    new String[]{""+clientId, ""+policyHolderId, ""+accessToken, ""+prId, ""+deletedMembers.get(selectedIndex).getMemberId()});
            String server_url = AppUtils.getServiceUrl(getActivity());
            String[] params = {"JsonString", "Key", "IMEINO"};
            String[] values = {"" + requestString, AppConstants.SERVICE_KEY, "" + imei};
            ServiceRequest request = new ServiceRequest();
            request.methodName = "UndoPolicyMembers";
            request.paramNames = params;
            request.paramValues = values;
            request.requestType = 0;
            SoapClient client = new SoapClient(server_url);
            responseBody = client.callService(request);
            if(DemoActivity.debugFlag.equalsIgnoreCase("true")){
                Log.d("Dependent Response", "" + responseBody);
            }

            if(responseBody == null || responseBody.equalsIgnoreCase("Network Error")){
                resultStatus = "Failed";
            } else {
                if(responseBody.contains("requeststatus")){
                    JSONObject jObjectInternet = new JSONObject(responseBody);
                    JSONArray responseArrayInternet = jObjectInternet.getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseBody = responseArrayInternet.getJSONObject(0).getString("errormessage");
                } else {
                    JSONArray resposeArray = new JSONArray(responseBody);
                    JSONObject responseObject = resposeArray.getJSONObject(0);
                    if(responseObject.has("Top_Up")){
                        JSONObject jsonObject = responseObject.getJSONObject("Top_Up");
                        topUpFlag  = jsonObject.getString("is_Top_Up");
                    }
                    if(responseObject.has("Is_Edit")){
                        JSONObject jsonObject = responseObject.getJSONObject("Is_Edit");
                        editFlag  = jsonObject.getString("Edit");
                    }
                    if(responseObject.has("Member_Count")){
                        JSONObject jsonObject = responseObject.getJSONObject("Member_Count");
                        String countStr = jsonObject.getString("Number");
                        maxMembers = Integer.parseInt(countStr);
                    }
                    if(responseObject.has("Added")){
                        JSONObject jsonObject = responseObject.getJSONObject("Added");
                        BeneficiaryParser beneficiaryParser = new BeneficiaryParser();
                        // A new list: the added list still shows the old one until onPostExecute.
                        addedMembers = new ArrayList<>();
                        addedMembers = beneficiaryParser.parseBeneficiaries(jsonObject);
                     }
                    if(responseObject.has("Deleted")){
                        JSONObject jsonObject = responseObject.getJSONObject("Deleted");
                        BeneficiaryParser beneficiaryParser = new BeneficiaryParser();
                        // A new list: the deleted list still shows the old one until onPostExecute.
                        deletedMembers = new ArrayList<>();
                        deletedMembers = beneficiaryParser.parseBeneficiaries(jsonObject);
                    }
                    if (responseObject.has("DateOfMarriage")) {
                        JSONObject jsonObject = responseObject.getJSONObject("DateOfMarriage");
                        dateOfMarriage = jsonObject.getString("DOM");
                    }
                     resultStatus = "SUCCESS";
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
         }
        catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
         }
    }

    // Confirms the members and fetches the data for the next enrollment step
    private void proceedConfirm() {
        // Runs on the ProceedConfirmTask thread and gathers what the next step needs: the
        // customisation flag, the top-up flag, member lists and the premium summary. Later
        // sections override earlier ones, so when InsuredDetail is present topUpFlag ends as its
        // TopUp value.
        try {
            String requestString = AppUtils.buildJson(new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id"},
                    new String[]{""+clientId, ""+policyHolderId, ""+accessToken, ""+prId});
            String server_url = AppUtils.getServiceUrl(getActivity());
            String[] params = {"JsonString", "Key", "IMEINO"};
            String[] values = {"" + requestString, AppConstants.SERVICE_KEY, "" + imei};
            ServiceRequest request = new ServiceRequest();
            request.methodName = "ProceedConfirmMembers";
            request.paramNames = params;
            request.paramValues = values;
            request.requestType = 0;
            SoapClient client = new SoapClient(server_url);
            responseBody = client.callService(request);
            if(DemoActivity.debugFlag.equalsIgnoreCase("true")){
                Log.d("Response Process", "" + responseBody);
            }

            if(responseBody == null || responseBody.equalsIgnoreCase("Network Error")){
                resultStatus = "Failed";
            } else {
                if(responseBody.contains("requeststatus")){
                    JSONObject jObjectInternet = new JSONObject(responseBody);
                    JSONArray responseArrayInternet = jObjectInternet.getJSONArray("requeststatus");
                    resultStatus = "Falied";
                    responseBody = responseArrayInternet.getJSONObject(0).getString("errormessage");
                } else {
                    // Cleared first, so a reply with neither InsuredMember nor InsuredDetail makes
                    // the route fall through to the summary step.
                    topUpFlag = "";
                    JSONObject responseObject = new JSONArray(responseBody).getJSONObject(0);
                    coveredMembers = new ArrayList<>();
                    insuredMembers = new ArrayList<>();
                    if(responseObject.has("Coustomization")){
                        customizationFlag = responseObject.getString("Coustomization");
                    }
                    if(responseObject.has("ReadBase")){
                        baseReadData = responseObject.getJSONObject("ReadBase").getString("ReadDataForBase");
                        // ReadDataForBase arrives as Base64 and is stored as UTF-8 text for the
                        // customisation step.
                        byte[] decoded = Base64.decode(baseReadData, Base64.DEFAULT);
                        baseReadData = new String(decoded, "UTF-8");
                    }
                    if(responseObject.has("CoveredMember")){
                        JSONObject jsonObject = responseObject.getJSONObject("CoveredMember");
                        if(jsonObject.length() > 0){
                            coveredMembers = new MemberListParser().parseInsuredMembers(jsonObject);
                        } else {
                            // An empty CoveredMember forces N, so the confirm step skips the
                            // customisation route even if Coustomization was Y.
                            customizationFlag = "N";
                        }
                    }
                    if(responseObject.has("InsuredMember")){
                        JSONObject jsonObject = responseObject.getJSONObject("InsuredMember");
                        if(jsonObject.length() > 0){
                            insuredMembers = new MemberDaysLeftParser().parseBeneficiaries(jsonObject);
                            // A non-empty InsuredMember selects the top-up route, unless
                            // InsuredDetail below sets topUpFlag again.
                            topUpFlag = "Y";
                        } else {
                            topUpFlag = "N";
                        }
                    }
                    BeneficiaryParser2 summaryParser = new BeneficiaryParser2();
                    premiumSummary = new PremiumSummary();
                    if(responseObject.has("InsuredDetail")){
                        topUpFlag = responseObject.getString("TopUp");
                        baseSummary = new ArrayList<>();
                        baseSummary = summaryParser.parseBeneficiaries(responseObject.getJSONObject("InsuredDetail"));
                        enrollmentData.setAllowPaymentFlag(responseObject.getString("is_allow_payment_flg"));
                        if(responseObject.has("DifferentialPremium")){
                            JSONObject jsonObject = responseObject.getJSONObject("DifferentialPremium");
                            enrollmentData.setDifferentialPremiumFlag(jsonObject.getString("is_diff"));
                            enrollmentData.setRefundMessage(jsonObject.getString("refundmessage"));
                        }
                    }
                    if(responseObject.has("Premium")){
                        JSONObject jsonObject = responseObject.getJSONObject("Premium");
                        premiumSummary.setVisible(jsonObject.getString("is_Visible"));
                        // The currency prefixes INR and Rs. are stripped: "INR 1,250" becomes
                        // "1,250" for the premium value, and the total also loses its commas,
                        // which gives "1250".
                        premiumSummary.setPremiumValue(jsonObject.getString("PremiumValue").replace("INR ", "").replace("Rs.", ""));
                        premiumSummary.setServiceTax(jsonObject.getString("ServiceTax"));
                        premiumSummary.setTotalPremium(jsonObject.getString("TotalPremium").replace("INR ", "").replace(",", "")
                                .replace("Rs.", ""));
                        premiumSummary.setServiceTaxPercent(jsonObject.getString("ServiceTaxPerc"));
                    }
                    // topUpSummary is filled only when TopUp is also present; otherwise it keeps
                    // its earlier value, which may be null in the bundle.
                    if(responseObject.has("TopUpPremium")){
                        if(responseObject.has("TopUp")){
                            topUpSummary = new ArrayList<>();
                            topUpSummary = summaryParser.parseBeneficiaries(responseObject.getJSONObject("TopUp"));
                        }
                        JSONObject jsonObject = responseObject.getJSONObject("TopUpPremium");
                        premiumSummary.setTopUpVisible(jsonObject.getString("is_TopUpVisible"));
                        premiumSummary.setTopUpPremiumValue(jsonObject.getString("TopUpPremiumValue"));
                        premiumSummary.setTopUpServiceTax(jsonObject.getString("TopUpServiceTax"));
                        premiumSummary.setTopUpTotalPremium(jsonObject.getString("TopIpTotalPremium"));
                    }
                    if(responseObject.has("GMCEnrolmentContent")){
                        enrolmentContentLabel = responseObject.getJSONObject("GMCEnrolmentContent").getString("EnrolmentContentLabel");
                    }
                    resultStatus = "SUCCESS";
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
         }
        catch (Exception e) {
            e.printStackTrace();
            resultStatus = "Failed";
            responseBody = "Error Occured.";
         }
    }

    // Hides the error banner three seconds after it was shown
    public void hideErrorAfterDelay() {
        // Brought to the front so the banner draws over the form.
        errorLayout.bringToFront();
        // Every call starts its own thread, and each one hides the banner when its own three
        // seconds end.
        enrollWaitThread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        try {
                            // wait on the thread's own monitor, with nothing to notify it, just
                            // pauses three seconds and can still be interrupted.
                            wait(3000L);
                            // getActivity is null once the fragment is detached. The
                            // NullPointerException that follows is caught, so the banner is then
                            // left as it is.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Slides the banner up by 45 pixels over one second as it is
                                    // hidden.
                                    Animation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -45.0F);
                                    animation.setDuration(1000L);
                                    errorLayout.setAnimation(animation);
                                    errorLayout.setVisibility(View.GONE);
                                    errorLayout.bringToFront();
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (InternalError e) {
                    e.printStackTrace();
                }
            }
        };
        enrollWaitThread.start();
    }

    /**
     * The dialog opens on the date held in calendar, which is the moment setUpViews ran, whatever
     * the field already shows. The listener is set on this instance and is not stored in the
     * arguments.
     */
    private void showDatePicker() {
        DatePickerFragment datePicker = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DATE));
        datePicker.setArguments(args);
        datePicker.setOnDateSetListener(dateSetListener);
        datePicker.show(getFragmentManager(), "Date Picker");
    }

    // Normalises a d-M-yyyy date to dd-MM-yyyy
    public String formatDate(String date) {
        // Parsing with d-M-yyyy accepts one or two digit parts, so already padded text passes
        // through unchanged; "5/3/" plus a year becomes "05-03-" plus that year. SimpleDateFormat
        // is lenient by default, so day 32 rolls into the next month.
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat inputFormat = new SimpleDateFormat("d-M-yyyy");
        String formatted;
        try {
            formatted = outputFormat.format(inputFormat.parse("" + date.trim().replace("/", "-")));
        } catch (ParseException e) {
            e.printStackTrace();
            // Text that cannot be parsed is returned trimmed, with slashes turned into dashes.
            formatted = date.trim().replace("/", "-");
        }
        if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
            System.out.println("date is==== " + date);
        }
        return formatted;
    }

    /**
     * Yes repeats the save through ContinuePolicyMembers with the values copied for the first
     * attempt. No closes the dialog and nothing is sent.
     */
    public void showContinueDialog(String message) {
        try {
            new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setMessage("" + message)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        @SuppressLint("NewApi")
                        public void onClick(DialogInterface dialog, int which) {
                            if (AppUtils.isNetworkAvailable(getActivity())) {
                                new SaveMemberTask(isEditMode, "ContinuePolicyMembers").execute();
                            } else {
                                AppUtils.showAlert(getActivity(), "Internet Connection not available.");
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        } catch (Exception e) {
        }
    }

    // Asks for confirmation before running the action chosen for a member
    public void showConfirmDialog(final byte opcode, String message) {
        // The network is checked once for every opcode. Download, opcode 5, makes no call and
        // reads the stored document directly.
        try {
            android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
            alertDialog
                    .setMessage("" + message)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        @SuppressLint("NewApi")
                        public void onClick(DialogInterface dialog, int which) {
                            if (AppUtils.isNetworkAvailable(getActivity())) {
                                if (opcode == 0) {
                                    if (AppUtils.isNetworkAvailable(getActivity())) {
                                        new DeleteMemberTask().execute();
                                    } else {
                                        errorLayout.setVisibility(View.VISIBLE);
                                        errorTextView.setText("Internet Connection Not Available.");
                                        hideErrorAfterDelay();
                                    }
                                } else if (opcode == 2) {
                                    if (AppUtils.isNetworkAvailable(getActivity())) {
                                        new UndoMemberTask().execute();
                                    } else {
                                        errorLayout.setVisibility(View.VISIBLE);
                                        errorTextView.setText("Internet Connection Not Available.");
                                        hideErrorAfterDelay();
                                    }
                                } else if (opcode == 4) {
                                    if (AppUtils.isNetworkAvailable(getActivity())) {
                                        new DeleteDocumentTask().execute();
                                    } else {
                                        errorLayout.setVisibility(View.VISIBLE);
                                        errorTextView.setText("Internet Connection Not Available.");
                                        hideErrorAfterDelay();
                                    }
                                } else if (opcode == 5) {
                                    // The document is Base64. Its decoded text is tested for pdf
                                    // to choose between a file path and image bytes.
                                    documentData = addedMembers.get(selectedIndex).getDocumentData();
                                    String decoded = "";
                                    try {
                                        byte[] bytes = Base64.decode(documentData, Base64.DEFAULT);
                                        decoded = new String(bytes, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    if (decoded.contains("pdf")) {
                                        // A pdf is treated as a file path and shared through the
                                        // FileProvider authority made of the package name plus
                                        // .provider, with read permission granted to the viewer.
                                        File file = new File(decoded);
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file), "application/pdf");
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(intent);
                                    } else {
                                        // Other documents are decoded as image bytes, saved to the
                                        // media store under the title Dependant Document and
                                        // opened by the returned URI.
                                        byte[] bytes = Base64.decode(documentData.getBytes(), Base64.DEFAULT);
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                                        Log.d("ContentValues", "OnDownload: " + bitmap);
                                        String imageUri = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap,
                                                "Dependant Document", String.valueOf(new Date()));
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(imageUri)));
                                    }
                                }
                            }
                        }

                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        } catch (Exception e) {
        }
    }

    // Age in whole years on today's date; month is zero based
    private String calculateAge(int year, int month, int day) {
        Calendar dateOfBirth = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        // Only year, month and day are read afterwards, so the time of day carried over from
        // getInstance has no effect.
        dateOfBirth.set(year, month, day);
        int age = today.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);
        // The result is whole years: the year difference, minus one if today's month and day are
        // still before the birth date's. Born 10 June 2000 and checked on 1 March 2024, the result
        // is 24 − 1 = 23. A date in the future gives a negative age.
        int years = (today.get(Calendar.MONTH) < dateOfBirth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == dateOfBirth.get(Calendar.MONTH)
                && today.get(Calendar.DATE) < dateOfBirth.get(Calendar.DATE))) ? age - 1 : age;
        // Returned as text; every caller turns it back into an int with Integer.parseInt.
        return new Integer(years).toString();
    }

    // Async task Class to delete an uploaded document
    public class DeleteDocumentTask extends AsyncTask<Object, Object, Object> {
        /**
         * The dialog is built when the task is constructed, so the task must be created while the
         * fragment is attached. Neither a touch outside nor the back key can cancel it.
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
            // deleteDocument writes resultStatus and responseBody, which onPostExecute reads; the
            // null return carries nothing.
            deleteDocument();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A null activity means the fragment was detached during the call, and the result is
            // then dropped.
            if (getActivity() != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A deleted document reloads the whole dependent list instead of editing it
                // locally.
                if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                    Toast.makeText(getActivity(), "Document deleted successfully.", Toast.LENGTH_LONG).show();
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        new LoadEnrollmentTask().execute();
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorTextView.setText("Internet Connection Not Available.");
                        hideErrorAfterDelay();
                    }
                } else if (!responseBody.contentEquals("Illigle Access.") && !responseBody.contentEquals("Session TimeOut")) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorTextView.setText("" + responseBody);
                    hideErrorAfterDelay();
                } else {
                    // For a session failure, the first member record is marked unverified and the
                    // user goes to LoginActivity with the server's message. CLEAR_TOP removes the
                    // activities above an existing LoginActivity in the task.
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", responseBody);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }
    }

    // Confirms the members and opens the next enrollment step
    public class ProceedConfirmTask extends AsyncTask<Object, Object, Object> {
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
            // proceedConfirm fills the flags and lists that onPostExecute uses to choose the next
            // step.
            proceedConfirm();
            return null;
        }

        @Override
        @SuppressLint("NewApi")
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Routes in this order: customisation first, then top-up, then the summary step.
                // POSITION tells GmcEnrollmentActivity which step to open.
                if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                    if (customizationFlag.equalsIgnoreCase("Y")) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("PD", enrollmentData);
                        bundle.putInt("POSITION", 2);
                        bundle.putSerializable("PD", enrollmentData);
                        bundle.putSerializable("BASECUST", coveredMembers);
                        bundle.putString("ReadDataForBase", baseReadData);
                        bundle.putString("EnrolmentContentLabel", enrolmentContentLabel);
                        Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                        intent.putExtra("from", "fromprudent");
                        intent.putExtras(bundle);
                        // finishAffinity also closes the activities below this one that share its
                        // affinity.
                        getActivity().startActivity(intent);
                        getActivity().finish();
                        getActivity().finishAffinity();
                    } else if (topUpFlag.equalsIgnoreCase("Y")) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("PD", enrollmentData);
                        bundle.putInt("POSITION", 3);
                        bundle.putSerializable("PD", enrollmentData);
                        // TOPUP carries insuredMembers as parsed by MemberDaysLeftParser.
                        bundle.putSerializable("TOPUP", insuredMembers);
                        Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                        intent.putExtra("from", "fromprudent");
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                        getActivity().finishAffinity();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("PD", enrollmentData);
                        bundle.putInt("POSITION", 5);
                        bundle.putSerializable("PD", enrollmentData);
                        // topUpSummary can still be null when the reply had no TopUpPremium with
                        // TopUp.
                        bundle.putSerializable("BASESUMMARY", baseSummary);
                        bundle.putSerializable("TOPUPSUMMARY", topUpSummary);
                        bundle.putSerializable("SUMMARY", premiumSummary);
                        Intent intent = new Intent(getActivity(), GmcEnrollmentActivity.class);
                        intent.putExtra("from", "fromprudent");
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                        getActivity().finish();
                        getActivity().finishAffinity();
                    }
                } else if (!responseBody.contentEquals("Illigle Access.") && !responseBody.contentEquals("Session TimeOut")) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorTextView.setText("" + responseBody);
                    hideErrorAfterDelay();
                } else {
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", responseBody);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }
    }

    // Async task Class to Undo Members
    public class UndoMemberTask extends AsyncTask<Object, Object, Object> {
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
            undoMember();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                    // The added list is redrawn only when it has rows, and the deleted section is
                    // hidden when it has none.
                    if (addedMembers != null && addedMembers.size() > 0) {
                        showAddedMembers();
                    }
                    if (deletedMembers != null && deletedMembers.size() > 0) {
                        deletedListLayout.setVisibility(View.VISIBLE);
                        deletedLabelView.setVisibility(View.VISIBLE);
                        showDeletedMembers();
                    } else {
                        deletedListLayout.setVisibility(View.GONE);
                        deletedLabelView.setVisibility(View.GONE);
                    }
                    Toast.makeText(getActivity(), "Details updated successfully.", Toast.LENGTH_LONG).show();
                } else if (!responseBody.contentEquals("Illigle Access.") && !responseBody.contentEquals("Session TimeOut")) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorTextView.setText("" + responseBody);
                    hideErrorAfterDelay();
                } else {
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", responseBody);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }
    }

    // Async task Class to delete a member
    public class DeleteMemberTask extends AsyncTask<Object, Object, Object> {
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
            deleteMember();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                    // Same redraw rule as the undo task; the toast shows after both lists are
                    // handled.
                    if (addedMembers.size() > 0) {
                        showAddedMembers();
                    }
                    if (deletedMembers.size() > 0) {
                        deletedListLayout.setVisibility(View.VISIBLE);
                        deletedLabelView.setVisibility(View.VISIBLE);
                        showDeletedMembers();
                    } else {
                        deletedListLayout.setVisibility(View.GONE);
                        deletedLabelView.setVisibility(View.GONE);
                    }
                    Toast.makeText(getActivity(), "Member deleted successfully.", Toast.LENGTH_LONG).show();
                } else if (!responseBody.contentEquals("Illigle Access.") && !responseBody.contentEquals("Session TimeOut")) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorTextView.setText("" + responseBody);
                    hideErrorAfterDelay();
                } else {
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", responseBody);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }
    }

    // Save Member Details to the Server using the Async Task
    public class SaveMemberTask extends AsyncTask<Object, Object, Object> {
        /**
         * flg and methodName are kept for doInBackground, so this one task class serves both
         * AddUpdatePolicyMembers and ContinuePolicyMembers.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        String methodName = "";
        boolean flg;

        public SaveMemberTask(boolean flg, String methodName) {
            this.flg = flg;
            this.methodName = methodName;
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
            saveMember(flg, methodName);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                    if (addedMembers.size() > 0) {
                        showAddedMembers();
                    }
                    if (deletedMembers.size() > 0) {
                        deletedListLayout.setVisibility(View.VISIBLE);
                        deletedLabelView.setVisibility(View.VISIBLE);
                        showDeletedMembers();
                    } else {
                        deletedListLayout.setVisibility(View.GONE);
                        deletedLabelView.setVisibility(View.GONE);
                    }
                    // On success the form closes and its text fields are cleared. fileNameField
                    // and the category spinner keep their values until LoadPlansTask opens the
                    // form again.
                    scrollView.setVisibility(View.VISIBLE);
                    formLayout.setVisibility(View.GONE);
                    relationSpinner.setSelection(0);
                    firstNameField.setText("");
                    middleNameField.setText("");
                    lastNameField.setText("");
                    dobField.setText("");
                    marriageDateField.setText("");
                    // The saved member's document is sent; the next member starts without one.
                    requestJson = new JSONObject();
                    if (flg) {
                        Toast.makeText(getActivity(), "Details updated successfully.", Toast.LENGTH_LONG).show();
                    } else {
                        // After adding a member with one of these codes, the form's marriage date
                        // becomes dateOfMarriage, so later choices of those codes show it locked.
                        if (relationCode.equalsIgnoreCase("2") || relationCode.equalsIgnoreCase("3")
                                || relationCode.equalsIgnoreCase("8") || relationCode.equalsIgnoreCase("8")
                                || relationCode.equalsIgnoreCase("9") || relationCode.equalsIgnoreCase("12")
                                || relationCode.equalsIgnoreCase("13")) {
                            dateOfMarriage = marriageDate;
                        }
                        Toast.makeText(getActivity(), "Member added successfully.", Toast.LENGTH_LONG).show();
                    }
                } else if (!responseBody.contentEquals("Illigle Access.") && !responseBody.contentEquals("Session TimeOut")) {
                    // A reply asking Do you want to continue? opens showContinueDialog instead of
                    // the banner.
                    if (responseBody.contains("Do you want to continue?")) {
                        showContinueDialog(responseBody);
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorTextView.setText("" + responseBody);
                        hideErrorAfterDelay();
                    }
                } else {
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", responseBody);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }
    }

    // Async Class that loads the Plans from the server and opens the add/edit form
    public class LoadPlansTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        boolean flg;

        /**
         * flg true loads the options for editing the row at selectedIndex; false loads them for a
         * new member.
         */
        public LoadPlansTask(boolean flg) {
            this.flg = flg;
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
            loadPlans(flg);
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                    // The popup flag goes false first and turns true only when the form actually
                    // opens.
                    EnrollmentState.states.get(0).setPopupOpen(false);
                    // With no relation options no dependent can be added, and the banner quotes
                    // maxMembers from the last load.
                    if (relationOptions.size() > 0) {
                        marriageDateField.setEnabled(true);
                        relationSpinner.setEnabled(true);
                        RelationAdapter relationAdapter = new RelationAdapter(getActivity(), relationOptions);
                        relationSpinner.setAdapter(relationAdapter);
                        scrollView.setVisibility(View.VISIBLE);
                        formLayout.setVisibility(View.VISIBLE);
                        EnrollmentState.states.get(0).setPopupOpen(true);
                        // Selecting position 0 makes the relation listener run for the head entry:
                        // the placeholder when adding, or the member's own relation when editing.
                        relationSpinner.setSelection(0);
                        firstNameField.setText("");
                        middleNameField.setText("");
                        lastNameField.setText("");
                        dobField.setText("");
                        marriageDateField.setText("");
                        fileNameField.setText("");
                        specialChildCheckbox.setButtonDrawable(R.mipmap.checkbox_unchecked);
                        saveButton.setText("SAVE");
                        // Edit mode fills the form from addedMembers at selectedIndex. The
                        // relation can change only for codes 2 and 3, for which loadPlans supplied
                        // one other option.
                        if (isEditMode) {
                            relationSpinner.setEnabled(false);
                            saveButton.setText("UPDATE");
                            scrollView.setVisibility(View.VISIBLE);
                            formLayout.setVisibility(View.VISIBLE);
                            selectedGender = "" + addedMembers.get(selectedIndex).getGender();
                            selectedRelationCode = "" + addedMembers.get(selectedIndex).getRelationId();
                            if (!selectedRelationCode.equalsIgnoreCase("2") && !selectedRelationCode.equalsIgnoreCase("3")) {
                                relationSpinner.setEnabled(false);
                            } else {
                                relationSpinner.setEnabled(true);
                            }
                            if (!selectedRelationCode.equalsIgnoreCase("2") && !selectedRelationCode.equalsIgnoreCase("3")
                                    && !selectedRelationCode.equalsIgnoreCase("20")) {
                                if (!selectedRelationCode.equalsIgnoreCase("4") && !selectedRelationCode.equalsIgnoreCase("6")
                                        && !selectedRelationCode.equalsIgnoreCase("8") && !selectedRelationCode.equalsIgnoreCase("10")
                                        && !selectedRelationCode.equalsIgnoreCase("12") && !selectedRelationCode.equalsIgnoreCase("14")
                                        && !selectedRelationCode.equalsIgnoreCase("16") && !selectedRelationCode.equalsIgnoreCase("18")) {
                                    // In the Female list, Others is offered only when
                                    // lgbtFlagValue is Yes. In that case Female selects position 1
                                    // and any other gender selects 2; otherwise only Female is
                                    // preselected.
                                    genderItems.clear();
                                    genderItems.add("Select gender");
                                    genderItems.add("Female");
                                    if (lgbtFlagValue.equalsIgnoreCase("Yes")) {
                                        genderItems.add("Others");
                                    }
                                    genderAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_policy,
                                            genderItems);
                                    genderSpinner.setAdapter(genderAdapter);
                                    if (lgbtFlagValue.equalsIgnoreCase("Yes")) {
                                        if (selectedGender.equalsIgnoreCase("Female")) {
                                            genderSpinner.setSelection(1);
                                        } else {
                                            genderSpinner.setSelection(2);
                                        }
                                    } else if (selectedGender.equalsIgnoreCase("Female")) {
                                        genderSpinner.setSelection(1);
                                    }
                                } else {
                                    // In the Male list, Others is offered when lgbtEnabled is Same
                                    // or both. Position 2 is chosen only when lgbtEnabled is Yes
                                    // and the gender is not Male; otherwise only Male is
                                    // preselected.
                                    genderItems.clear();
                                    genderItems.add("Select gender");
                                    genderItems.add("Male");
                                    if (lgbtEnabled.equalsIgnoreCase("Same") || lgbtEnabled.equalsIgnoreCase("both")) {
                                        genderItems.add("Others");
                                    }
                                    genderAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_policy,
                                            genderItems);
                                    genderSpinner.setAdapter(genderAdapter);
                                    if (lgbtEnabled.equalsIgnoreCase("Yes")) {
                                        if (selectedGender.equalsIgnoreCase("Male")) {
                                            genderSpinner.setSelection(1);
                                        } else {
                                            genderSpinner.setSelection(2);
                                        }
                                    } else if (selectedGender.equalsIgnoreCase("Male")) {
                                        genderSpinner.setSelection(1);
                                    }
                                }
                            } else {
                                // Codes 2, 3 and 20 follow the same list and position rules as the
                                // relation listener's edit branch, based on Self's gender and
                                // lgbtEnabled.
                                genderItems.clear();
                                genderItems.add("Select gender");
                                String selfGender = "";
                                if (addedMembers.get(0).getRelation().equalsIgnoreCase("Self")) {
                                    selfGender = addedMembers.get(0).getGender();
                                }
                                if (lgbtEnabled.equalsIgnoreCase("same")) {
                                    if (selfGender.equalsIgnoreCase("Male")) {
                                        genderItems.add("Male");
                                        if (selectedGender.equalsIgnoreCase("Others")) {
                                            genderItems.add("Others");
                                        }
                                    } else if (selfGender.equalsIgnoreCase("Female")) {
                                        genderItems.add("Female");
                                        if (selectedGender.equalsIgnoreCase("Others")) {
                                            genderItems.add("Others");
                                        }
                                    }
                                } else if (lgbtEnabled.equalsIgnoreCase("both")) {
                                    genderItems.add("Male");
                                    genderItems.add("Female");
                                    genderItems.add("Others");
                                } else {
                                    genderItems.add("Male");
                                    genderItems.add("Female");
                                }
                                genderAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_policy,
                                        genderItems);
                                genderSpinner.setAdapter(genderAdapter);
                                selectedGender = "" + addedMembers.get(selectedIndex).getGender();
                                if (lgbtEnabled.equalsIgnoreCase("same")) {
                                    if (!selectedGender.equalsIgnoreCase("Male") && !selectedGender.equalsIgnoreCase("Female")) {
                                        if (selectedGender.equalsIgnoreCase("Others")) {
                                            genderSpinner.setSelection(2);
                                        }
                                    } else {
                                        genderSpinner.setSelection(1);
                                    }
                                } else if (lgbtEnabled.equalsIgnoreCase("both")) {
                                    if (selectedGender.equalsIgnoreCase("Male")) {
                                        genderSpinner.setSelection(1);
                                    } else if (selectedGender.equalsIgnoreCase("Female")) {
                                        genderSpinner.setSelection(2);
                                    } else {
                                        genderSpinner.setSelection(3);
                                    }
                                }
                            }
                            // Names, date of birth and file name come from the stored member;
                            // dates use dashes to match the save parser.
                            firstNameField.setText("" + addedMembers.get(selectedIndex).getFirstName());
                            middleNameField.setText("" + addedMembers.get(selectedIndex).getMiddleName());
                            lastNameField.setText("" + addedMembers.get(selectedIndex).getLastName().replace("/", "-"));
                            dobField.setText("" + addedMembers.get(selectedIndex).getDob().replace("/", "-"));
                            fileNameField.setText("" + addedMembers.get(selectedIndex).getFileName().replace("/", "-"));
                            documentCategoryCode = addedMembers.get(selectedIndex).getDocumentCategory();
                            documentCategoryId = addedMembers.get(selectedIndex).getCategoryId();
                            // No new file has been picked yet, and memberAction U marks the
                            // document string as an edit.
                            imageChangedFlag = "0";
                            memberAction = "U";
                            documentKey = addedMembers.get(selectedIndex).getReadDocumentContent();
                            if (!addedMembers.get(selectedIndex).getUploadDocEnabled().equalsIgnoreCase("")) {
                                uploadFlag = addedMembers.get(selectedIndex).getUploadDocEnabled();
                            }
                            // IsSpecialChild Yes or No sets the box and shows the section only
                            // when the member allows it. Any other value hides the section and
                            // sends N.
                            if (addedMembers.get(selectedIndex).getIsSpecialChild().equalsIgnoreCase("Yes")) {
                                specialChildFlag = "Y";
                                if (addedMembers.get(selectedIndex).getAllowSpecialChild().equalsIgnoreCase("Y")) {
                                    specialChildLayout.setVisibility(View.VISIBLE);
                                } else {
                                    specialChildLayout.setVisibility(View.GONE);
                                }
                                specialChildCheckbox.setChecked(true);
                                specialChildText.setText(addedMembers.get(selectedIndex).getSpecialChildMessage());
                                specialChildCheckbox.setButtonDrawable(R.mipmap.checkbox_ckecked);
                            } else if (addedMembers.get(selectedIndex).getIsSpecialChild().equalsIgnoreCase("No")) {
                                specialChildFlag = "N";
                                if (addedMembers.get(selectedIndex).getAllowSpecialChild().equalsIgnoreCase("Y")) {
                                    specialChildLayout.setVisibility(View.VISIBLE);
                                } else {
                                    specialChildLayout.setVisibility(View.GONE);
                                }
                                specialChildCheckbox.setChecked(false);
                                specialChildText.setText(addedMembers.get(selectedIndex).getSpecialChildMessage());
                                specialChildCheckbox.setButtonDrawable(R.mipmap.checkbox_unchecked);
                            } else {
                                specialChildFlag = "N";
                                specialChildLayout.setVisibility(View.GONE);
                            }
                            if (addedMembers.get(selectedIndex).getUploadDocEnabled().equalsIgnoreCase("Y")) {
                                uploadLayout.setVisibility(View.VISIBLE);
                            } else {
                                uploadLayout.setVisibility(View.GONE);
                            }
                            // The document from any earlier pick is dropped, so an edit sends no
                            // file unless a new one is chosen.
                            requestJson = new JSONObject();
                            docCategorySpinner.setEnabled(true);
                            // Scans all added members for the same relation id with categories.
                            // The last match supplies the category adapter, and the member's
                            // category id chooses the position.
                            for (int i = 0; addedMembers.size() > i; i++) {
                                if (addedMembers.get(i).getRelationId().equalsIgnoreCase(selectedRelationCode)
                                        && addedMembers.get(i).getDocumentCategories() != null) {
                                    ArrayList<DocumentCategory> list = addedMembers.get(i).getDocumentCategories();
                                    PolicyAdapter categoryAdapter = new PolicyAdapter(getActivity(), list);
                                    docCategorySpinner.setAdapter(categoryAdapter);
                                    for (int j = 0; list.size() > j; j++) {
                                        if (list.get(j).getDocId().equalsIgnoreCase(documentCategoryId)) {
                                            docCategorySpinner.setSelection(j);
                                        }
                                    }
                                }
                            }
                            // Codes 2, 3, 8, 9, 12 and 13 show the coverage date. When
                            // dateOfMarriage is known it fills and locks the field; otherwise the
                            // field stays empty and enabled.
                            if (!addedMembers.get(selectedIndex).getRelationId().equalsIgnoreCase("2")
                                    && !addedMembers.get(selectedIndex).getRelationId().equalsIgnoreCase("3")
                                    && !addedMembers.get(selectedIndex).getRelationId().equalsIgnoreCase("8")
                                    && !addedMembers.get(selectedIndex).getRelationId().equalsIgnoreCase("9")
                                    && !addedMembers.get(selectedIndex).getRelationId().equalsIgnoreCase("12")
                                    && !addedMembers.get(selectedIndex).getRelationId().equalsIgnoreCase("13")) {
                                infoIcon.setVisibility(View.GONE);
                                marriageDateField.setText("");
                                marriageDateLayout.setVisibility(View.GONE);
                            } else {
                                marriageLabel.setVisibility(View.VISIBLE);
                                marriageDateLayout.setVisibility(View.VISIBLE);
                                infoIcon.setVisibility(View.VISIBLE);
                                marriageDateField.setHint("Date of Coverage");
                                coverageLabelText = new SpannableStringBuilder("Date of Coverage * ");
                                coverageLabelText.setSpan(new ForegroundColorSpan(Color.RED), coverageLabelText.length() - 2,
                                        coverageLabelText.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                marriageLabel.setText(coverageLabelText);
                                if (!dateOfMarriage.equalsIgnoreCase("")) {
                                    marriageDateField.setText("" + dateOfMarriage);
                                    marriageDateField.setEnabled(false);
                                }
                            }
                        }
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorTextView.setVisibility(View.VISIBLE);
                        errorTextView.setText("As per the plan, maximum of " + maxMembers + " dependent members are covered.");
                        hideErrorAfterDelay();
                    }
                } else if (!responseBody.contentEquals("Illigle Access.") && !responseBody.contentEquals("Session TimeOut")) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorTextView.setText("" + responseBody);
                    hideErrorAfterDelay();
                } else {
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", responseBody);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }
    }

    // Async Class that loads the dependents from the server
    public class LoadEnrollmentTask extends AsyncTask<Object, Object, Object> {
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
            // loadDependents fills the lists, flags and labels that onPostExecute puts on screen.
            loadDependents();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (resultStatus.equalsIgnoreCase("SUCCESS")) {
                    // PopUpResult N with MapExistingPolicyFlag Y shows the exit message, and the
                    // rest of the screen is still filled in under it.
                    if (enrollmentData.getPopUpResult().equalsIgnoreCase("N") && enrollmentData.getMapExistingPolicyFlag().equalsIgnoreCase("Y")) {
                        showMessageAndExit("Additional benefits can be availed only on enrolling for Base policy.");
                    }
                    // remainingEnrolments is the value parsed in setUpViews; a reload does not
                    // change it.
                    if (remainingEnrolments <= 0) {
                        daysView.setText("Enrolment Window Closed");
                        daysView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                        dateView.setText("You are allowed to add only new members if plan allows.");
                        dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                        dayLabel.setVisibility(View.GONE);
                        dateLabel.setVisibility(View.GONE);
                    } else {
                        daysView.setText(enrollmentData.getDaysRemaining());
                        dateView.setText("" + enrollmentData.getLastDate());
                        dayLabel.setVisibility(View.VISIBLE);
                        dateLabel.setVisibility(View.VISIBLE);
                    }
                    // The added list is redrawn only when it has rows.
                    if (addedMembers.size() > 0) {
                        showAddedMembers();
                    }
                    if (deletedMembers.size() > 0) {
                        deletedListLayout.setVisibility(View.VISIBLE);
                        deletedLabelView.setVisibility(View.VISIBLE);
                        showDeletedMembers();
                    } else {
                        deletedListLayout.setVisibility(View.GONE);
                        deletedLabelView.setVisibility(View.GONE);
                    }
                    // With MapExistingPolicyFlag Y the add-dependent row is hidden.
                    if (enrollmentData.getMapExistingPolicyFlag().equalsIgnoreCase("Y")) {
                        addDependentLayout.setVisibility(View.GONE);
                    }
                    // An empty label keeps the text the layout already has.
                    if (!enrolmentContentLabel.equalsIgnoreCase("")) {
                        infoTextView.setText(enrolmentContentLabel);
                    }
                } else if (!responseBody.contentEquals("Illigle Access.") && !responseBody.contentEquals("Session TimeOut")) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorTextView.setText("" + responseBody);
                    hideErrorAfterDelay();
                } else {
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("from", "fromprudent");
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", responseBody);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Static, so the framework can recreate it without the outer fragment. It reads year, month
     * and day from its arguments and opens a DatePickerDialog that reports to the listener set on
     * it.
     */
    public static class DatePickerFragment extends DialogFragment {
        DatePickerDialog.OnDateSetListener listener;
        private int year;
        private int month;
        private int day;

        public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
            this.listener = listener;
        }

        @Override
        @SuppressLint("NewApi")
        public void setArguments(Bundle args) {
            // The values are copied as the arguments are set, so onCreateDialog needs no bundle
            // lookup. The month follows Calendar and is zero based.
            super.setArguments(args);
            year = args.getInt("year");
            month = args.getInt("month");
            day = args.getInt("day");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // listener is whatever setOnDateSetListener stored, and the dialog passes the picked
            // date to it.
            return new DatePickerDialog(getActivity(), listener, year, month, day);
        }
    }
}
