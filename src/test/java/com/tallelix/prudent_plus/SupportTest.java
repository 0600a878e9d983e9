/*
 * Robolectric tests for the Ask Me support page: raising a request with a photo, the checks on its
 * fields, replying in an open thread, and rating a closed one and opening its attachments. askMe
 * grants the camera and storage permissions, signs in and opens the page. tickets reloads the list
 * of previous queries, and thread opens one of them as CommunicationDetails_Activity_support from
 * the intent its row click starts. fill and banner set the form and read the error strip. The
 * service log lines that begin "support request " show which requests reached the service, so
 * tests assert on their presence or absence.
 */
package com.tallelix.prudent_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * A new rule object per test method, created with the test instance.
     */
    @Rule
    public StandInService standIn = new StandInService();

    /** Signs in as EMP1001 and opens Ask Me from the drawer. */
    private static View askMe() throws Exception {
        // The permissions are granted before the page opens, so the photo button launches the
        // camera in the test below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity_new home = Robolectric.buildActivity(MainActivity_new.class,
                StandInService.signIn("EMP1001", "Welcome@123")).setup().get();
        return StandInService.openFromDrawer(home, R.id.menu_AskMe);
    }

    /** The ticket numbers of the previous queries, newest first. */
    private static String tickets(View askMe) throws Exception {
        // Each call clicks the view button again, so the list is reloaded before its ticket
        // numbers are read.
        askMe.findViewById(R.id.btnViewComplaint).performClick();
        StandInService.settle();
        ListView list = askMe.findViewById(R.id.list_view);
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            numbers.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtTicketNo)).getText()).append(';');
        }
        return numbers.toString();
    }

    /** Opens a previous query's thread, as a tap on its row does. */
    private static Activity thread(View askMe, int row) throws Exception {
        // tickets is called first to load the list. The row click then starts the thread intent,
        // which is built into its own activity.
        tickets(askMe);
        ListView list = askMe.findViewById(R.id.list_view);
        list.getAdapter().getView(row, null, list).performClick();
        Activity thread = Robolectric.buildActivity(CommunicationDetails_Activity_support.class,
                StandInService.nextStarted()).setup().get();
        StandInService.settle();
        return thread;
    }

    private static String messages(Activity thread) {
        ListView chat = thread.findViewById(R.id.chat_list);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < chat.getAdapter().getCount(); i++) {
            // Each message is followed by a newline, so splitting on "\n" yields one entry per
            // message.
            text.append(((TextView) chat.getAdapter().getView(i, null, chat).findViewById(R.id.txt_msg)).getText()).append('\n');
        }
        return text.toString();
    }

    private static void fill(View askMe, int category, String summary, String description) throws Exception {
        Spinner categories = askMe.findViewById(R.id.sp_category);
        // Waits until the spinner holds more entries than the wanted index. Index 0 is the prompt
        // entry, which the validation test submits to get the category error.
        StandInService.waitFor(() -> categories.getCount() > category);
        categories.setSelection(category);
        StandInService.waitFor(() -> true);
        ((EditText) askMe.findViewById(R.id.edt_polno)).setText(summary);
        ((EditText) askMe.findViewById(R.id.edt_description)).setText(description);
    }

    private static String banner(View askMe) {
        // Fails unless the error strip is visible, then returns its text.
        assertEquals(View.VISIBLE, askMe.findViewById(R.id.error_view).getVisibility());
        return ((TextView) askMe.findViewById(R.id.error_text)).getText().toString();
    }

    @Test
    public void aRequestWithAPhotoIsRaisedAndListedUnderItsTicketNumber() throws Exception {
        View askMe = askMe();
        fill(askMe, 1, "Card not received", "My e-card has not arrived.");
        askMe.findViewById(R.id.ibTakePhoto).performClick();
        Intent camera = StandInService.nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries a 16 by 12 bitmap under the data extra. receiveResult delivers
        // it to the Ask Me activity as a successful result for the camera intent.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888));
        shadowOf((Activity) askMe.getContext()).receiveResult(camera, Activity.RESULT_OK, photo);

        askMe.findViewById(R.id.btn_Submit).performClick();
        StandInService.settle();
        assertEquals("Ticket raised successfully", banner(askMe));
        // A successful submit clears the summary field.
        assertEquals("", ((EditText) askMe.findViewById(R.id.edt_polno)).getText().toString());
        // get() fails the test if no request reached the service. The line must end by naming the
        // employee number and one attachment.
        String raised = standIn.service.log().stream().filter(line -> line.startsWith("support request ")).findFirst().get();
        assertTrue(raised, raised.endsWith("raised by 5001 with 1 attachment(s)"));
        // The log line reads "support request <ticket> raised by ...", so word 2 is the new ticket
        // number.
        String ticket = raised.split(" ")[2];
        // The new ticket is listed first, ahead of the two existing ones, since the list runs
        // newest first.
        assertEquals(ticket + ";SR260342;SR260117;", tickets(askMe));
    }

    @Test
    public void aRequestNeedsACategorySummaryAndDescription() throws Exception {
        // The form is checked in a fixed order: category, then summary, then description. Each
        // case below leaves only one field wrong.
        View askMe = askMe();
        fill(askMe, 0, "Card not received", "My e-card has not arrived.");
        askMe.findViewById(R.id.btn_Submit).performClick();
        assertEquals(" Please select a category.", banner(askMe));

        // A summary of spaces only counts as empty.
        fill(askMe, 1, "  ", "My e-card has not arrived.");
        askMe.findViewById(R.id.btn_Submit).performClick();
        assertEquals("Please enter the summary.", banner(askMe));

        fill(askMe, 1, "Card not received", "");
        askMe.findViewById(R.id.btn_Submit).performClick();
        assertEquals("Please enter the description.", banner(askMe));
        // No failed submit sends a request, so no log line starts with the request prefix.
        assertTrue(standIn.service.log().stream().noneMatch(line -> line.startsWith("support request ")));
    }

    @Test
    public void aReplyToAnOpenRequestShowsInItsThread() throws Exception {
        Activity thread = thread(askMe(), 0); // SR260342, awaiting the employee
        assertEquals("SR260342", ((TextView) thread.findViewById(R.id.txtTicketNo)).getText().toString());
        assertTrue(messages(thread).contains("Please confirm his date of birth."));

        ((EditText) thread.findViewById(R.id.edt_reply)).setText("His date of birth is 12-06-1983.");
        thread.findViewById(R.id.btn_submit).performClick();
        StandInService.settle();
        // The open thread held two messages; after the reply there are three, with the reply last.
        String[] shown = messages(thread).split("\n");
        assertEquals(3, shown.length);
        assertEquals("His date of birth is 12-06-1983.", shown[2]);
    }

    @Test
    public void aClosedRequestIsRatedAndItsAttachmentOpens() throws Exception {
        Activity thread = thread(askMe(), 1); // SR260117, closed, with a photo and a letter
        ListView files = thread.findViewById(R.id.chat_list);
        // The first chat row holds its own ListView of attachments. Item 0 is the image's file
        // name.
        ListView attachments = ((ListView) files.getAdapter().getView(0, null, files).findViewById(R.id.list));
        assertEquals("img_0.jpg", attachments.getAdapter().getItem(0));
        attachments.performItemClick(null, 0, 0);
        Activity image = Robolectric.buildActivity(ViewAttachment_Support.class, StandInService.nextStarted()).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) image.findViewById(R.id.Imageviewsupport)).getDrawable()).getBitmap();
        // The image screen shows the bitmap the attachment was loaded into, 24 pixels wide.
        assertEquals(24, shown.getWidth());
        // A viewer activity is registered with a filter for ACTION_VIEW, the default category and
        // application/pdf, so the package manager can resolve a PDF view intent.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.PdfViewer");
        IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
        pdfs.addCategory(Intent.CATEGORY_DEFAULT);
        pdfs.addDataType("application/pdf");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, pdfs);
        attachments.performItemClick(null, 1, 1);
        Intent letter = StandInService.nextStarted();
        assertEquals("application/pdf", letter.getType());
        assertEquals("content", letter.getData().getScheme()); // handed to the viewer through the FileProvider

        // Rating shows the ratings spinner. The last entry is selected after the spinner has
        // loaded more than the prompt.
        thread.findViewById(R.id.btn_ratethread).performClick();
        Spinner ratings = thread.findViewById(R.id.sp_ratings);
        StandInService.waitFor(() -> ratings.getCount() > 1);
        ratings.setSelection(ratings.getCount() - 1);
        StandInService.waitFor(() -> true);
        thread.findViewById(R.id.btn_submit).performClick();
        // A sent rating returns to the shell at position 5 and logs the rating for that ticket.
        Intent back = StandInService.nextStarted();
        assertEquals(MainActivity_new.class.getName(), back.getComponent().getClassName());
        assertEquals(5, back.getIntExtra("position", -1));
        assertNotNull(standIn.service.log().stream().filter(line -> line.startsWith("support request SR260117 rated ")).findFirst().orElse(null));
    }

    @Test
    public void theThreadAsksForAReplyOrARating() throws Exception {
        View askMe = askMe();
        Activity open = thread(askMe, 0);
        // Submitting an empty reply only shows an error.
        open.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Enter Reply ", ((TextView) open.findViewById(R.id.error_text)).getText().toString());

        Activity closed = thread(askMe, 1);
        // Submitting without picking a rating shows an error. The log then shows that neither
        // submit reached the service.
        closed.findViewById(R.id.btn_ratethread).performClick();
        StandInService.settle();
        closed.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Select Rating", ((TextView) closed.findViewById(R.id.error_text)).getText().toString());
        assertTrue(standIn.service.log().stream().noneMatch(line -> line.startsWith("support request SR")));

        Spinner ratings = closed.findViewById(R.id.sp_ratings);
        ratings.setSelection(1);
        StandInService.waitFor(() -> true);
        standIn.stop(); // a rating that isn't sent keeps the thread open with the error
        // After stop, the submit with a chosen rating fails. The thread shows the error and does
        // not finish.
        closed.findViewById(R.id.btn_submit).performClick();
        StandInService.settle();
        assertEquals("Error Occured.", ((TextView) closed.findViewById(R.id.error_text)).getText().toString());
        assertTrue(!closed.isFinishing());
    }
}
