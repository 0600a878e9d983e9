/*
 * Stand-in insurer service: the employee's enrolment in the group and voluntary policies (GMC
 * dependants, sum insured, top-up and flexi benefits; GPA and GTL cover and riders; underwriting;
 * confirmation and payment parameters; feedback) and the GPA/GTL nominations.
 *
 * The plans (relations, sum insured options, rates, riders, flexi benefits, texts) are the data's
 * "enrollmentPolicies", keyed by the Pr_id of the "policies" catalogue. The employee's insured
 * members, covers, top-up, flexi benefits and transactions are the shared "enrolments" entries the
 * policy screens read too, so what is enrolled here is what those screens show; the enrolment's
 * own state (status, deleted members, choices not yet confirmed, nominees, underwriting) is the
 * employee's "Enrollment" entry of the policy.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class Enrollment {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.ROOT);
    private static final DateTimeFormatter LOOSE_DATE = DateTimeFormatter.ofPattern("d-M-yyyy", Locale.ROOT);
    private static final DateTimeFormatter SHOWN_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    private static final String FILES = "/files/enrollment/";
    private static final String NO_ACCESS = "Illigle Access.";
    private static final String NOT_ELIGIBLE = "You are not eligible for this policy.";
    private static final String CLOSED = "The enrolment window for this policy is closed.";
    private static final String[] RIDERS = {"CriticalIllness", "TreminalIllness", "AccidentRider"};

    /** A method body that needs the employee, the plan of pr_id and the employee's enrolment state in it. */
    interface PolicyMethod {
        Object answer(InsurerService.Call call, JSONObject emp, JSONObject pol, JSONObject enr) throws Exception;
    }

    static void register(InsurerService s) throws JSONException {
        // The enrolment window of each plan opens when the service starts.
        for (JSONObject p : list(s.data.optJSONArray("enrollmentPolicies"))) {
            if (p.has("EnrolmentOpenForDays") && !p.has("EnrolmentEndDate")) {
                p.put("EnrolmentEndDate", LocalDate.now().plusDays(p.getInt("EnrolmentOpenForDays")).format(DATE));
            }
        }
        s.context(FILES, exchange -> serveFile(s, exchange));

        // E1, X1
        s.method("GetActivePolicyDetails", call -> activePolicies(s, call));
        // E2, X1
        s.method("LearnMore", policyMethod(s, (call, emp, pol, enr) -> {
            String text = pol.optString("LearnMore");
            if (text.isEmpty()) {
                return InsurerService.failure("No further details are available for this policy.");
            }
            return new JSONObject().put("Description", b64(text));
        }));
        // E3, X1
        s.method("DeleteGroupVoluntaryPolicy", call -> deleteVoluntary(s, call));
        // E4
        s.method("GetMakePaymentDtls", policyMethod(s, (call, emp, pol, enr) -> {
            if (pol.optJSONObject("gmc") == null) {
                return InsurerService.failure(NOT_ELIGIBLE);
            }
            if (!"Y".equals(enr.optString("PaymentPending"))) {
                return InsurerService.failure("No payment is due for this policy.");
            }
            JSONObject summary = gmcSummary(s, emp, pol, enr);
            summary.put("isMapping", new JSONObject().put("Mapping", "N"));
            return new JSONArray().put(summary);
        }));
        s.method("GPAMakePayement", policyMethod(s, (call, emp, pol, enr) -> {
            if (pol.optJSONObject("gpa") == null) {
                return InsurerService.failure(NOT_ELIGIBLE);
            }
            if (!"Y".equals(enr.optString("PaymentPending"))) {
                return InsurerService.failure("No payment is due for this policy.");
            }
            return new JSONArray().put(gpaSummary(s, emp, pol, enr)).put(endDate(pol));
        }));
        s.method("GTLMakePayement", policyMethod(s, (call, emp, pol, enr) -> {
            if (pol.optJSONObject("gtl") == null) {
                return InsurerService.failure(NOT_ELIGIBLE);
            }
            if (!"Y".equals(enr.optString("PaymentPending"))) {
                return InsurerService.failure("No payment is due for this policy.");
            }
            return new JSONArray().put(gtlSummary(s, emp, pol, enr)).put(endDate(pol));
        }));

        registerGmc(s);
        registerGpaGtl(s);
        registerConfirmation(s);
        registerNominees(s);
    }

    // ------------------------------------------------------------------------------------------
    // Policies list (E1), learn more (E2), voluntary group limit (E3)
    // ------------------------------------------------------------------------------------------

    private static Object activePolicies(InsurerService s, InsurerService.Call call) throws Exception {
        JSONObject emp = s.employee(call);
        if (emp == null) {
            return InsurerService.failure(NO_ACCESS);
        }
        JSONObject enrolments = emp.optJSONObject("Enrollment");
        JSONObject sponsored = new JSONObject();
        JSONObject voluntary = new JSONObject();
        for (JSONObject pol : list(s.data.optJSONArray("enrollmentPolicies"))) {
            JSONObject enr = enrolments == null ? null : enrolments.optJSONObject(pol.getString("Pr_id"));
            if (enr == null) {
                continue;
            }
            JSONObject row = policyRow(s, emp, pol, enr);
            JSONObject section = isVoluntary(pol) ? voluntary : sponsored;
            section.put("No" + (section.length() + 1), row);
        }
        JSONObject groups = new JSONObject();
        for (JSONObject g : list(s.data.optJSONArray("voluntaryGroups"))) {
            JSONArray ids = g.getJSONArray("Pr_ids");
            for (int j = 0; j < ids.length(); j++) {
                JSONObject pol = plan(s, ids.getString(j));
                if (pol == null || enrolments == null || !enrolments.has(ids.getString(j))) {
                    continue;
                }
                groups.put("No" + (groups.length() + 1), new JSONObject()
                        .put("MaxCount", g.getString("MaxCount"))
                        .put("Grpou_id", g.getString("Grpou_id"))
                        .put("pr_id", ids.getString(j))
                        .put("Pr_nm", name(s, pol)));
            }
        }
        JSONObject all = new JSONObject();
        if (sponsored.length() > 0) {
            all.put("GroupSponsored", sponsored);
        }
        if (voluntary.length() > 0) {
            all.put("VoluntarySponsored", voluntary);
        }
        if (groups.length() > 0) {
            all.put("VoluntaryGroup", groups);
        }
        return new JSONArray().put(all);
    }

    private static JSONObject policyRow(InsurerService s, JSONObject emp, JSONObject pol, JSONObject enr) throws JSONException {
        long days = daysLeft(pol);
        JSONObject confirmed = enr.optJSONObject("Confirmed");
        String premium;
        if ("C".equals(enr.optString("Enr_status")) && confirmed != null && confirmed.optDouble("Total", 0) > 0) {
            premium = "Rs " + money(confirmed.getDouble("Total"));
        } else if (!isVoluntary(pol)) {
            premium = "Employer Sponsored";
        } else {
            premium = "From Rs " + money(lowestPremium(pol));
        }
        JSONArray manuals = new JSONArray();
        JSONObject manual = pol.optJSONObject("BenefitManual");
        if (manual != null) {
            List<String> lines = new ArrayList<>();
            JSONArray l = manual.getJSONArray("lines");
            for (int i = 0; i < l.length(); i++) {
                lines.add(l.getString(i));
            }
            String file = manual.getString("fileName");
            manuals.put(new JSONObject().put("fileName", file)
                    .put("url", putFile(s, file, "application/pdf", Pdf.a4(manual.getString("title"), lines))));
        }
        return new JSONObject()
                .put("pr_type", pol.getString("pr_type"))
                .put("Pr_id", pol.getString("Pr_id"))
                .put("Policy Name", name(s, pol))
                .put("Policy type", pol.getString("Policy type"))
                .put("Enr_status", enr.optString("Enr_status", "P"))
                .put("IcName", insurer(s, pol))
                .put("IC_Logo", logoUrl(s, pol))
                .put("pol_premium", premium)
                .put("Payment_enable", paysOnline(pol) ? "Y" : "N")
                .put("MakePayment_flag", "Y".equals(enr.optString("PaymentPending")) ? "Y" : "N")
                .put("pol_coverage", b64(pol.optString("Coverage")))
                .put("Days remaining", String.valueOf(days))
                .put("ToolTip", (days >= 0 ? "Enrolment closes on " : "Enrolment closed on ") + pol.optString("EnrolmentEndDate") + ".")
                .put("learnMore", pol.optString("LearnMore").isEmpty() ? "N" : "Y")
                .put("is_renew", "N")
                .put("Benefit_Manual", manuals);
    }

    private static double lowestPremium(JSONObject pol) throws JSONException {
        double lowest = Double.MAX_VALUE;
        if (pol.optJSONObject("gmc") != null) {
            for (JSONObject o : list(pol.getJSONObject("gmc").getJSONArray("BaseOptions"))) {
                for (JSONObject r : list(o.getJSONArray("Rates"))) {
                    lowest = Math.min(lowest, r.getDouble("Premium"));
                }
            }
        } else if (pol.optJSONObject("gpa") != null) {
            for (JSONObject o : list(pol.getJSONObject("gpa").getJSONArray("BaseOptions"))) {
                lowest = Math.min(lowest, o.getDouble("Premium"));
            }
        }
        return lowest == Double.MAX_VALUE ? 0 : lowest;
    }

    /** Removes the employee's enrolment in a voluntary policy so another one of its group can be taken. */
    private static Object deleteVoluntary(InsurerService s, InsurerService.Call call) throws Exception {
        JSONObject emp = s.employee(call);
        if (emp == null) {
            return new JSONArray().put(InsurerService.failure(NO_ACCESS));
        }
        String asked = call.get("pr_id");
        JSONObject enrolments = emp.optJSONObject("Enrollment");
        JSONObject pol = null;
        // The screens send the policy name shown in the popup; an id is accepted as well.
        for (JSONObject p : list(s.data.optJSONArray("enrollmentPolicies"))) {
            if (p.getString("Pr_id").equals(asked) || name(s, p).equalsIgnoreCase(asked.trim())) {
                pol = p;
            }
        }
        if (pol == null || enrolments == null || !enrolments.has(pol.getString("Pr_id"))) {
            return new JSONArray().put(InsurerService.failure("Policy not found."));
        }
        if (!isVoluntary(pol)) {
            return new JSONArray().put(InsurerService.failure("A group sponsored policy cannot be removed."));
        }
        JSONObject enr = enrolments.getJSONObject(pol.getString("Pr_id"));
        if (!"C".equals(enr.optString("Enr_status"))) {
            return new JSONArray().put(InsurerService.failure("You are not enrolled in " + name(s, pol) + "."));
        }
        JSONObject sh = shared(s, emp, pol, enr);
        double paid = enr.optJSONObject("Confirmed") == null ? 0 : enr.getJSONObject("Confirmed").optDouble("Total", 0);
        boolean wasPaid = !"Y".equals(enr.optString("PaymentPending"));
        enr.put("Enr_status", "P");
        for (String k : new String[]{"Confirmed", "PaymentPending", "Base", "TopUp", "Selection"}) {
            enr.remove(k);
        }
        sh.remove("covers");
        if (paid > 0 && wasPaid) {
            addTransaction(sh, -paid, "Refund Initiated");
        }
        s.log("voluntary policy " + pol.getString("Pr_id") + " removed for " + emp.getString("Polholderid"));
        return new JSONObject().put("RespaonseStatus", new JSONArray().put(new JSONObject()
                .put("status", "Success")
                .put("errormessage", name(s, pol) + " has been removed. You can now enrol in another policy of the group.")));
    }

    // ------------------------------------------------------------------------------------------
    // GMC: dependants (E5), base sum insured (E7), top-up (E8), flexi (E9)
    // ------------------------------------------------------------------------------------------

    private static void registerGmc(InsurerService s) {
        s.method("GetBaseDepentdent", gmcMethod(s, (call, emp, pol, enr) -> {
            JSONObject gmc = gmc(pol);
            JSONObject reply = dependantLists(s, emp, pol, enr);
            reply.put("FreezDependent", new JSONObject().put("pr_MapExistingPolicyFlg", "N")
                    .put("pr_Mapped_Policy_id", "0").put("PopUpResult", "Y").put("Mapping", "N"));
            reply.put("EnrollEndDate", new JSONObject().put("LastDate", pol.optString("EnrolmentEndDate")));
            reply.put("Enable_Lgbt_New", new JSONObject().put("Enable_Lgbt_New", gmc.optString("Lgbt", "N")));
            reply.put("GMCEnrolmentContent", new JSONObject().put("EnrolmentContentLabel", pol.optString("EnrolmentContent")));
            return new JSONArray().put(reply);
        }));

        s.method("GetGMCPlans", gmcMethod(s, (call, emp, pol, enr) -> {
            JSONObject gmc = gmc(pol);
            JSONObject sh = shared(s, emp, pol, enr);
            boolean edit = "Y".equalsIgnoreCase(call.get("Edit"));
            JSONObject covered = new JSONObject();
            for (JSONObject rel : list(gmc.getJSONArray("Relations"))) {
                if (!edit && !canAdd(gmc, sh, rel, null)) {
                    continue;
                }
                JSONObject row = new JSONObject().put("Fr_id", rel.getString("Fr_id")).put("Relation", rel.getString("Relation"))
                        .put("IsUplodedDocEnabled", rel.optString("Upload", "N"))
                        .put("ReadDocumentContent", rel.optString("ReadDocumentContent"))
                        .put("IsSpecialChild", "No")
                        .put("allowSpecialChildEnabled", rel.optString("SpecialChild", "N"))
                        .put("SpecialChildDisplayMsg", "Y".equals(rel.optString("SpecialChild")) ? gmc.optString("SpecialChildMessage") : "");
                if (rel.has("Documents")) {
                    row.put("DocumentCategory", rel.getJSONArray("Documents"));
                }
                covered.put("No" + (covered.length() + 1), row);
            }
            return new JSONArray().put(new JSONObject().put("MemberCovered", covered));
        }));

        s.method("AddUpdatePolicyMembers", gmcMethod(s, (call, emp, pol, enr) -> saveMember(s, call, emp, pol, enr, false)));
        s.method("ContinuePolicyMembers", gmcMethod(s, (call, emp, pol, enr) -> saveMember(s, call, emp, pol, enr, true)));

        s.method("DeletePolicyMembers", gmcMethod(s, (call, emp, pol, enr) -> {
            if (daysLeft(pol) < 0) {
                return InsurerService.failure(CLOSED);
            }
            JSONObject sh = shared(s, emp, pol, enr);
            JSONArray members = members(sh);
            int index = indexOf(members, call.get("ohid"));
            if (index < 0) {
                return InsurerService.failure("Member not found.");
            }
            JSONObject m = members.getJSONObject(index);
            if ("1".equals(frId(gmc(pol), m))) {
                return InsurerService.failure("The employee cannot be removed from the policy.");
            }
            members.remove(index);
            deleted(enr).put(m);
            dropFromTopUpAndFlexi(sh, enr, id(m));
            enr.remove("MembersConfirmed");
            s.log("GMC " + pol.getString("Pr_id") + ": member " + id(m) + " (" + m.optString("name") + ") deleted for "
                    + emp.getString("Polholderid"));
            return new JSONArray().put(dependantLists(s, emp, pol, enr));
        }));

        s.method("UndoPolicyMembers", gmcMethod(s, (call, emp, pol, enr) -> {
            if (daysLeft(pol) < 0) {
                return InsurerService.failure(CLOSED);
            }
            JSONObject sh = shared(s, emp, pol, enr);
            JSONArray gone = deleted(enr);
            int index = indexOf(gone, call.get("ohid"));
            if (index < 0) {
                return InsurerService.failure("Member not found.");
            }
            JSONObject m = gone.getJSONObject(index);
            JSONObject rel = relation(gmc(pol), frId(gmc(pol), m));
            if (rel != null && !canAdd(gmc(pol), sh, rel, null)) {
                return InsurerService.failure("As per the plan, no more members of relation " + rel.getString("Relation")
                        + " can be covered. Delete another member first.");
            }
            gone.remove(index);
            members(sh).put(m);
            enr.remove("MembersConfirmed");
            s.log("GMC " + pol.getString("Pr_id") + ": member " + id(m) + " (" + m.optString("name") + ") restored for "
                    + emp.getString("Polholderid"));
            return new JSONArray().put(dependantLists(s, emp, pol, enr));
        }));

        s.method("DeleteDocumentForGmcDependent", gmcMethod(s, (call, emp, pol, enr) -> {
            String drId = call.get("Dr_id");
            for (JSONObject m : list(members(shared(s, emp, pol, enr)))) {
                JSONObject doc = m.optJSONObject("Document");
                if (doc != null && doc.optString("Dr_id").equals(drId)) {
                    m.remove("Document");
                    s.log("GMC " + pol.getString("Pr_id") + ": document " + drId + " deleted for " + emp.getString("Polholderid"));
                    return new JSONObject().put("requeststatus", new JSONArray().put(new JSONObject()
                            .put("status", "Success").put("errormessage", "Document deleted successfully.")));
                }
            }
            return InsurerService.failure("Document not found.");
        }));

        s.method("ProceedConfirmMembers", gmcMethod(s, (call, emp, pol, enr) -> {
            JSONObject gmc = gmc(pol);
            JSONObject sh = shared(s, emp, pol, enr);
            List<JSONObject> covered = coveredMembers(pol, sh);
            if (covered.isEmpty()) {
                return InsurerService.failure("Please add at least one member to cover.");
            }
            for (JSONObject m : covered) {
                JSONObject rel = relation(gmc, frId(gmc, m));
                // Members already covered before this window keep their cover without a document.
                if (rel != null && "Y".equals(rel.optString("Upload")) && m.optJSONObject("Document") == null
                        && "N".equals(m.optString("Flag"))) {
                    return InsurerService.failure("Please upload the document of " + m.optString("name") + " (" + m.optString("relation") + ").");
                }
            }
            enr.put("MembersConfirmed", "Y");
            s.log("GMC " + pol.getString("Pr_id") + ": " + covered.size() + " member(s) confirmed by " + emp.getString("Polholderid"));
            JSONObject reply = new JSONObject();
            reply.put("GMCEnrolmentContent", new JSONObject().put("EnrolmentContentLabel", pol.optString("EnrolmentContent")));
            if (gmc.getJSONArray("BaseOptions").length() > 1) {
                reply.put("Coustomization", "Y");
                reply.put("ReadBase", new JSONObject().put("ReadDataForBase", b64(pol.optString("ReadBase"))));
                JSONObject list = new JSONObject();
                for (JSONObject m : covered) {
                    list.put("Member" + (list.length() + 1), memberWithOptions(m, gmc.getJSONArray("BaseOptions"),
                            baseSaId(pol, sh, m), covered.size()));
                }
                reply.put("CoveredMember", list);
                return new JSONArray().put(reply);
            }
            // A single base option is given to every member.
            String only = gmc.getJSONArray("BaseOptions").getJSONObject(0).getString("sa_id");
            for (JSONObject m : covered) {
                m.put("sa_id", only);
            }
            reply.put("Coustomization", "N");
            if (gmc.getJSONArray("TopUpOptions").length() > 0) {
                reply.put("InsuredMember", topUpCandidates(pol, sh));
            } else {
                copyInto(gmcSummary(s, emp, pol, enr), reply);
            }
            return new JSONArray().put(reply);
        }));

        s.method("GetchangeSumInsured", gmcMethod(s, memberPremium(s, "BaseOptions", "Please select the Sum Insured amount.")));

        s.method("ProceedCustomizationDetails", gmcMethod(s, (call, emp, pol, enr) -> {
            JSONObject gmc = gmc(pol);
            JSONObject sh = shared(s, emp, pol, enr);
            JSONArray chosen = jsonArray(call.get("MemberData"));
            if (chosen.length() < coveredMembers(pol, sh).size()) {
                return InsurerService.failure("Please select the Sum Insured amount.");
            }
            for (JSONObject c : list(chosen)) {
                if (find(members(sh), c.optString("pmb_pgr_id")) == null
                        || option(gmc.getJSONArray("BaseOptions"), "sa_id", c.optString("sa_id")) == null) {
                    return InsurerService.failure("Please select the Sum Insured amount.");
                }
            }
            for (JSONObject c : list(chosen)) {
                find(members(sh), c.getString("pmb_pgr_id")).put("sa_id", c.getString("sa_id"));
            }
            s.log("GMC " + pol.getString("Pr_id") + ": base sum insured chosen by " + emp.getString("Polholderid"));
            JSONObject reply = new JSONObject();
            reply.put("GMCEnrolmentContent", new JSONObject().put("EnrolmentContentLabel", pol.optString("EnrolmentContent")));
            reply.put("GMCTopUpAlertContent", new JSONObject().put("TOPUPALERTQUESTIONContentLabel", pol.optString("TopUpAlert")));
            if (gmc.getJSONArray("TopUpOptions").length() > 0) {
                reply.put("InsuredMember", topUpCandidates(pol, sh));
                return new JSONArray().put(reply);
            }
            copyInto(gmcSummary(s, emp, pol, enr), reply);
            addFlexiOffer(s, emp, pol, enr, reply);
            return new JSONArray().put(reply);
        }));

        s.method("GetGMCTopUpDetail", gmcMethod(s, (call, emp, pol, enr) -> {
            if (gmc(pol).getJSONArray("TopUpOptions").length() == 0) {
                return InsurerService.failure("This policy offers no top-up.");
            }
            return new JSONArray().put(new JSONObject().put("InsuredMember", topUpCandidates(pol, shared(s, emp, pol, enr))));
        }));

        s.method("AddUpdateGmcTopUpDetials", gmcMethod(s, (call, emp, pol, enr) -> {
            JSONObject sh = shared(s, emp, pol, enr);
            List<String> selected = new ArrayList<>();
            for (JSONObject r : list(jsonArray(call.get("MemberData")))) {
                if ("Y".equalsIgnoreCase(r.optString("selecetdFlag")) && find(members(sh), r.optString("oh_id")) != null) {
                    selected.add(r.getString("oh_id"));
                }
            }
            if (selected.isEmpty()) {
                return InsurerService.failure("Please select at least one dependent.");
            }
            List<JSONObject> chosen = new ArrayList<>();
            for (JSONObject m : coveredMembers(pol, sh)) {
                if (selected.contains(id(m))) {
                    chosen.add(m);
                }
            }
            enr.put("TopUpMembers", new JSONArray(selected));
            JSONArray options = gmc(pol).getJSONArray("TopUpOptions");
            JSONObject added = new JSONObject();
            for (JSONObject m : chosen) {
                added.put("Member" + (added.length() + 1), memberWithOptions(m, options, topUpSaId(pol, sh, m), chosen.size()));
            }
            return new JSONArray().put(new JSONObject()
                    .put("ReadBase", new JSONObject().put("ReadDataForBase", b64(pol.optString("ReadBase"))))
                    .put("GMCEnrolmentContent", new JSONObject().put("EnrolmentContentLabel", pol.optString("EnrolmentContent")))
                    .put("AddedMember", added));
        }));

        s.method("GetTopupChangeSumInsured", gmcMethod(s, memberPremium(s, "TopUpOptions", "Please select the topup Sum Insured amount.")));

        s.method("GetGMCTopUpConfirmProceed", gmcMethod(s, (call, emp, pol, enr) -> {
            JSONObject gmc = gmc(pol);
            JSONObject sh = shared(s, emp, pol, enr);
            JSONArray rows = jsonArray(call.get("TopUpDtl"));
            if (rows.length() == 0) {
                return InsurerService.failure("Please select the topup Sum Insured amount.");
            }
            for (JSONObject r : list(rows)) {
                if (find(members(sh), r.optString("tpgr_id")) == null
                        || option(gmc.getJSONArray("TopUpOptions"), "sa_id", r.optString("sa_id")) == null) {
                    return InsurerService.failure("Please select the topup Sum Insured amount.");
                }
            }
            for (JSONObject m : list(members(sh))) {
                m.put("topup_sa_id", "");
            }
            for (JSONObject r : list(rows)) {
                find(members(sh), r.getString("tpgr_id")).put("topup_sa_id", r.getString("sa_id"));
            }
            s.log("GMC " + pol.getString("Pr_id") + ": top-up chosen by " + emp.getString("Polholderid"));
            JSONObject reply = gmcSummary(s, emp, pol, enr);
            reply.put("ReadBase", new JSONObject().put("ReadDataForBase", b64(pol.optString("ReadBase"))));
            reply.put("GMCTopUpAlertContent", new JSONObject().put("TOPUPALERTQUESTIONContentLabel", pol.optString("TopUpAlert")));
            addFlexiOffer(s, emp, pol, enr, reply);
            return new JSONArray().put(reply);
        }));

        s.method("SkipGmcTopUpDetials", gmcMethod(s, (call, emp, pol, enr) -> {
            for (JSONObject m : list(members(shared(s, emp, pol, enr)))) {
                m.put("topup_sa_id", "");
            }
            enr.remove("TopUpMembers");
            JSONObject reply = gmcSummary(s, emp, pol, enr);
            reply.put("GMCTopUpAlertContent", new JSONObject().put("TOPUPALERTQUESTIONContentLabel", pol.optString("TopUpAlert")));
            addFlexiOffer(s, emp, pol, enr, reply);
            return new JSONArray().put(reply);
        }));

        s.method("AddFlexiBenefitsMembers", gmcMethod(s, (call, emp, pol, enr) -> {
            JSONObject offered = option(gmc(pol).optJSONArray("Flexi"), "FlxBen_Id", jsonObject(call.get("FlexiMemb")).optString("FlxBen_Id"));
            if (offered == null) {
                return InsurerService.failure("Please add flexi benefit");
            }
            JSONObject sh = shared(s, emp, pol, enr);
            JSONArray chosen = flexi(s, emp, pol, enr).getJSONObject("Members").optJSONArray(offered.getString("FlxBen_Id"));
            JSONArray list = new JSONArray();
            for (JSONObject m : coveredMembers(pol, sh)) {
                boolean selected = false;
                for (int i = 0; chosen != null && i < chosen.length(); i++) {
                    selected |= chosen.getString(i).equals(id(m));
                }
                String[] parts = nameParts(m);
                list.put(new JSONObject()
                        .put("fr_id", frId(gmc(pol), m)).put("ph_id", id(m))
                        .put("fname", parts[0]).put("mname", parts[1]).put("lname", parts[2]).put("DOB", m.optString("dob"))
                        .put("DOE", pol.optString("EnrolmentEndDate"))
                        .put("Flexi_Selected", selected ? "Y" : "N")
                        .put("gender", m.optString("gender")).put("Relation", m.optString("relation"))
                        .put("MemberFlag", m.optString("Flag", "E")));
            }
            return new JSONArray().put(new JSONObject().put("AddedMember", list));
        }));

        s.method("InsertMemberInFlexiBenefit", gmcMethod(s, (call, emp, pol, enr) -> {
            JSONObject offered = option(gmc(pol).optJSONArray("Flexi"), "FlxBen_Id", jsonObject(call.get("insFlexiBenDtl")).optString("FlxBen_Id"));
            if (offered == null) {
                return InsurerService.failure("Please add flexi benefit");
            }
            JSONObject sh = shared(s, emp, pol, enr);
            JSONArray ids = new JSONArray();
            for (JSONObject r : list(jsonArray(call.get("insFlexiMemDtl")))) {
                if (find(members(sh), r.optString("ph_id")) != null) {
                    ids.put(r.getString("ph_id"));
                }
            }
            if (ids.length() == 0) {
                return InsurerService.failure("Please add Member");
            }
            flexi(s, emp, pol, enr).getJSONObject("Members").put(offered.getString("FlxBen_Id"), ids);
            s.log("GMC " + pol.getString("Pr_id") + ": " + ids.length() + " member(s) chosen for " + offered.getString("FlxBen_Name")
                    + " by " + emp.getString("Polholderid"));
            return new JSONObject().put("requeststatus", new JSONArray().put(new JSONObject()
                    .put("status", "Success").put("errormessage", "Member added successfully.")));
        }));

        s.method("AddFlexiBenefitsDetails", gmcMethod(s, (call, emp, pol, enr) -> {
            JSONArray catalogue = gmc(pol).optJSONArray("Flexi");
            JSONArray opted = new JSONArray();
            for (JSONObject r : list(jsonArray(call.get("FlexiDtl")))) {
                JSONObject offered = option(catalogue, "FlxBen_Id", r.optString("FlxBen_Id"));
                if (offered != null && "Y".equalsIgnoreCase(r.optString("Opt_Flexi"))) {
                    opted.put(offered.getString("FlxBen_Id"));
                }
            }
            flexi(s, emp, pol, enr).put("Opted", opted);
            JSONObject reply = gmcSummary(s, emp, pol, enr);
            double[] f = flexiPremium(s, emp, pol, enr);
            if (opted.length() > 0) {
                reply.put("FlexiPremium", new JSONObject()
                        .put("is_FlexiVisible", "Y")
                        .put("FlexiServiceTaxPerc", number(taxPercent(pol)))
                        .put("FlexiPremiumValue", money(f[0]))
                        .put("FlexiServiceTax", money(f[1]))
                        .put("FlexiTotalPremium", money(gmcTotal(s, emp, pol, enr))));
            } else {
                reply.put("FlexiPremium", new JSONObject().put("is_FlexiVisible", "N"));
            }
            JSONArray flexiMembers = new JSONArray();
            for (int i = 0; i < opted.length(); i++) {
                JSONObject offered = option(catalogue, "FlxBen_Id", opted.getString(i));
                for (JSONObject m : flexiMembersOf(s, emp, pol, enr, offered.getString("FlxBen_Id"))) {
                    flexiMembers.put(new JSONObject()
                            .put("FlexiRelation", m.optString("relation"))
                            .put("FlexiBenName", offered.getString("FlxBen_Name"))
                            .put("FlexiMemPremiumValue", money(offered.getDouble("FlxBen_Emplyee_Amt"))));
                }
            }
            reply.put("FlexiMembers", flexiMembers);
            s.log("GMC " + pol.getString("Pr_id") + ": flexi benefits " + opted + " chosen by " + emp.getString("Polholderid"));
            return new JSONArray().put(reply);
        }));

        s.method("SkipFlexiDetials", gmcMethod(s, (call, emp, pol, enr) -> {
            enr.put("Flexi", new JSONObject().put("Opted", new JSONArray()).put("Members", new JSONObject()));
            return new JSONArray().put(gmcSummary(s, emp, pol, enr));
        }));
    }

    /** The "Added"/"Deleted" lists and counters the dependant screen reads after every change. */
    private static JSONObject dependantLists(InsurerService s, JSONObject emp, JSONObject pol, JSONObject enr) throws JSONException {
        JSONObject gmc = gmc(pol);
        JSONObject sh = shared(s, emp, pol, enr);
        JSONObject added = new JSONObject();
        JSONObject removed = new JSONObject();
        // The employee comes first: the screen reads the Self entry at position 0.
        List<JSONObject> ordered = new ArrayList<>();
        for (JSONObject m : list(members(sh))) {
            if ("1".equals(frId(gmc, m))) {
                ordered.add(0, m);
            } else {
                ordered.add(m);
            }
        }
        for (JSONObject m : ordered) {
            added.put("Member" + (added.length() + 1), dependantRow(pol, sh, m));
        }
        for (JSONObject m : list(deleted(enr))) {
            removed.put("Member" + (removed.length() + 1), dependantRow(pol, sh, m));
        }
        return new JSONObject()
                .put("Top_Up", new JSONObject().put("is_Top_Up", gmc.getJSONArray("TopUpOptions").length() > 0 ? "Y" : "N"))
                .put("Is_Edit", new JSONObject().put("Edit", daysLeft(pol) >= 0 ? "Y" : "N"))
                .put("Member_Count", new JSONObject().put("Number", String.valueOf(gmc.getInt("MaxDependents"))))
                .put("Added", added)
                .put("Deleted", removed)
                .put("DateOfMarriage", new JSONObject().put("DOM", enr.optString("DateOfMarriage")));
    }

    private static JSONObject dependantRow(JSONObject pol, JSONObject sh, JSONObject m) throws JSONException {
        JSONObject gmc = gmc(pol);
        String fr = frId(gmc, m);
        boolean self = "1".equals(fr);
        JSONObject rel = relation(gmc, fr);
        boolean special = rel != null && "Y".equals(rel.optString("SpecialChild"));
        boolean covered = !self || !"N".equals(gmc.optString("CoverSelf"));
        JSONObject option = option(gmc.getJSONArray("BaseOptions"), "sa_id", baseSaId(pol, sh, m));
        String[] parts = nameParts(m);
        JSONObject row = new JSONObject()
                .put("ohid", id(m))
                .put("beneficiary", m.optString("name"))
                .put("f_name", parts[0]).put("m_name", parts[1]).put("l_name", parts[2])
                .put("DOB", m.optString("dob")).put("gender", m.optString("gender"))
                .put("Fr_id", fr).put("Relation", m.optString("relation"))
                .put("Flag", m.optString("Flag", "E"))
                .put("EditFlag", self ? "N" : "Y")
                .put("DeleteFlag", self ? "N" : "Y")
                .put("suminsured", option == null || !covered ? "" : "INR " + option.getLong("SumInsured"))
                .put("premium", option == null || !covered ? "" : money(ratePremium(option, age(m))))
                .put("IsSpecialChild", special ? m.optString("IsSpecialChild", "No") : "")
                .put("allowSpecialChildEnabled", special ? "Y" : "N")
                .put("SpecialChildDisplayMsg", special ? gmc.optString("SpecialChildMessage") : "")
                .put("IsUplodedDocEnabled", rel == null ? "N" : rel.optString("Upload", "N"))
                .put("ReadDocumentContent", rel == null ? "" : rel.optString("ReadDocumentContent"));
        JSONObject doc = m.optJSONObject("Document");
        if (doc != null) {
            row.put("DocumentFlag", "Y").put("Dr_id", doc.optString("Dr_id")).put("File_Name", doc.optString("File_Name"))
                    .put("docType", doc.optString("docType")).put("DocId", doc.optString("DocId"))
                    .put("File_Content", doc.optString("File_Content"));
        } else {
            row.put("DocumentFlag", "N");
        }
        if (rel != null && rel.has("Documents")) {
            row.put("DocumentCategory", rel.getJSONArray("Documents"));
        }
        return row;
    }

    /** Adds (I) or updates (U) a dependant from MemberData; Request_Data carries an uploaded document. */
    private static Object saveMember(InsurerService s, InsurerService.Call call, JSONObject emp, JSONObject pol,
                                     JSONObject enr, boolean confirmed) throws Exception {
        if (daysLeft(pol) < 0) {
            return InsurerService.failure(CLOSED);
        }
        JSONObject gmc = gmc(pol);
        JSONObject sh = shared(s, emp, pol, enr);
        JSONObject data = jsonObject(call.get("MemberData"));
        boolean update = "U".equalsIgnoreCase(str(data, "addeditFlag"));
        JSONObject existing = update ? find(members(sh), str(data, "ohid")) : null;
        if (update && existing == null) {
            return InsurerService.failure("Member not found.");
        }
        if (existing != null && "1".equals(frId(gmc, existing))) {
            return InsurerService.failure("The employee's own details can only be changed by your HR team.");
        }
        JSONObject rel = relation(gmc, str(data, "fr_id"));
        if (rel == null) {
            return InsurerService.failure("Please select a valid relationship with the dependent.");
        }
        String first = str(data, "f_name").trim();
        if (first.isEmpty()) {
            return InsurerService.failure("Please enter a valid First Name.");
        }
        LocalDate dob = parseDate(str(data, "dob"));
        if (dob == null || dob.isAfter(LocalDate.now())) {
            return InsurerService.failure("Please enter a valid Date of Birth.");
        }
        String gender = normalGender(str(data, "Gender"));
        if (gender.isEmpty()) {
            return InsurerService.failure("Please select a valid gender of dependent.");
        }
        boolean special = "Y".equalsIgnoreCase(str(data, "IsSpecialChild")) && "Y".equals(rel.optString("SpecialChild"));
        int age = Period.between(dob, LocalDate.now()).getYears();
        if (age < rel.optInt("MinAge", 0) || (age > rel.optInt("MaxAge", 120) && !special)) {
            return InsurerService.failure("As per the plan, a " + rel.getString("Relation") + " must be between "
                    + rel.optInt("MinAge", 0) + " and " + rel.optInt("MaxAge", 120) + " years old.");
        }
        if (!canAdd(gmc, sh, rel, existing)) {
            if (dependantCount(gmc, sh, existing) >= gmc.getInt("MaxDependents")) {
                return InsurerService.failure("As per the plan, maximum of " + gmc.getInt("MaxDependents") + " dependent members are covered.");
            }
            return InsurerService.failure("As per the plan, no more members of relation " + rel.getString("Relation") + " can be covered.");
        }
        if (!confirmed && rel.has("ConfirmAboveAge") && age > rel.getInt("ConfirmAboveAge")) {
            return InsurerService.failure(gmc.optString("ConfirmAboveAgeMessage",
                    "The member is above " + rel.getInt("ConfirmAboveAge") + " years. Do you want to continue?"));
        }
        JSONArray files = jsonArray(call.get("Request_Data"));
        JSONObject docInfo = jsonObject(call.get("DocString"));
        JSONObject oldDoc = existing == null ? null : existing.optJSONObject("Document");
        if ("Y".equals(rel.optString("Upload")) && files.length() == 0 && oldDoc == null) {
            return InsurerService.failure("Please select document to upload.");
        }
        LocalDate dateOfRel = parseDate(str(data, "DateOfRel"));
        if ("spouse".equals(rel.optString("Group")) && enr.optString("DateOfMarriage").isEmpty()) {
            if (dateOfRel == null) {
                return InsurerService.failure("Please enter your Employee's Date of Marriage.");
            }
            enr.put("DateOfMarriage", dateOfRel.format(DATE));
        }

        JSONObject m = existing;
        if (m == null) {
            m = new JSONObject().put("pmb_id", newMemberId(s)).put("Flag", "N").put("cardIssued", false)
                    .put("tpaId", "");
            members(sh).put(m);
        }
        String middle = str(data, "m_name").trim();
        String last = str(data, "l_name").trim();
        m.put("name", (first + " " + middle + " " + last).trim().replaceAll(" +", " "))
                .put("f_name", first).put("m_name", middle).put("l_name", last)
                .put("relation", rel.getString("Relation")).put("Fr_id", rel.getString("Fr_id"))
                .put("gender", gender).put("dob", dob.format(DATE));
        if (!m.has("sa_id")) {
            m.put("sa_id", defaultBase(pol));
        }
        if ("Y".equals(rel.optString("SpecialChild"))) {
            m.put("IsSpecialChild", special ? "Yes" : "No");
        }
        if (dateOfRel != null) {
            m.put("DateOfRel", dateOfRel.format(DATE));
        }
        if (confirmed && rel.has("ConfirmAboveAge") && age > rel.getInt("ConfirmAboveAge")) {
            m.put("CoPayment", "20");
        }
        JSONObject category = null;
        for (JSONObject d : list(rel.optJSONArray("Documents"))) {
            if (d.getString("DocId").equals(str(docInfo, "Cat_ID"))) {
                category = d;
            }
        }
        if (files.length() > 0) {
            JSONObject f = files.getJSONObject(0);
            if (category == null && rel.optJSONArray("Documents") != null && rel.getJSONArray("Documents").length() > 0) {
                category = rel.getJSONArray("Documents").getJSONObject(0);
            }
            int next = enr.optInt("NextDocument", 1);
            enr.put("NextDocument", next + 1);
            m.put("Document", new JSONObject()
                    .put("Dr_id", "DR" + id(m) + "-" + next)
                    .put("File_Name", f.optString("File_Name"))
                    .put("File_Content", f.optString("File_Content").replaceAll("\\s", ""))
                    .put("docType", category == null ? "" : category.getString("docType"))
                    .put("DocId", category == null ? "" : category.getString("DocId")));
        } else if (oldDoc != null && category != null) {
            oldDoc.put("DocId", category.getString("DocId")).put("docType", category.getString("docType"));
        }
        enr.remove("MembersConfirmed");
        s.log("GMC " + pol.getString("Pr_id") + ": member " + id(m) + " (" + m.getString("name") + ", "
                + m.getString("relation") + ") " + (update ? "updated" : "added") + " for " + emp.getString("Polholderid"));
        return new JSONArray().put(dependantLists(s, emp, pol, enr));
    }

    private static int dependantCount(JSONObject gmc, JSONObject sh, JSONObject editing) throws JSONException {
        int count = 0;
        for (JSONObject m : list(members(sh))) {
            if (m != editing && !"1".equals(frId(gmc, m))) {
                count++;
            }
        }
        return count;
    }

    /** Whether one more member of this relation fits the plan (not counting the member being edited). */
    private static boolean canAdd(JSONObject gmc, JSONObject sh, JSONObject rel, JSONObject editing) throws JSONException {
        int inGroup = 0;
        for (JSONObject m : list(members(sh))) {
            JSONObject r = relation(gmc, frId(gmc, m));
            if (m != editing && r != null && r.optString("Group").equals(rel.optString("Group"))) {
                inGroup++;
            }
        }
        return dependantCount(gmc, sh, editing) < gmc.getInt("MaxDependents") && inGroup < rel.optInt("Max", 1);
    }

    private static void dropFromTopUpAndFlexi(JSONObject sh, JSONObject enr, String memberId) throws JSONException {
        JSONObject flexi = enr.optJSONObject("Flexi");
        JSONObject chosen = flexi == null ? null : flexi.optJSONObject("Members");
        for (Iterator<String> it = chosen == null ? null : chosen.keys(); it != null && it.hasNext(); ) {
            JSONArray ids = chosen.getJSONArray(it.next());
            for (int i = ids.length() - 1; i >= 0; i--) {
                if (ids.getString(i).equals(memberId)) {
                    ids.remove(i);
                }
            }
        }
    }

    /** The members a top-up can be bought for (MemberDaysLeftParser's shape). */
    private static JSONObject topUpCandidates(JSONObject pol, JSONObject sh) throws JSONException {
        JSONObject list = new JSONObject();
        String days = String.valueOf(Math.max(daysLeft(pol), 0));
        for (JSONObject m : coveredMembers(pol, sh)) {
            list.put("Member" + (list.length() + 1), new JSONObject()
                    .put("oh_id", id(m)).put("im_id", id(m))
                    .put("beneficiary", m.optString("name")).put("DOB", m.optString("dob"))
                    .put("Relation", m.optString("relation")).put("gender", m.optString("gender"))
                    .put("Days_left", days).put("pmb_id", id(m))
                    .put("is_Enable", "True")
                    .put("TopupFlg", topUpSaId(pol, sh, m).isEmpty() ? "N" : "Y"));
        }
        return list;
    }

    /** A member with the sum insured options of a list (MemberListParser's shape). */
    private static JSONObject memberWithOptions(JSONObject m, JSONArray options, String chosen, int minRequired) throws JSONException {
        JSONObject option = option(options, "sa_id", chosen);
        JSONArray list = new JSONArray().put(new JSONObject().put("sa_id", "0").put("sa_nm", "Select"));
        for (JSONObject o : list(options)) {
            list.put(new JSONObject().put("sa_id", o.getString("sa_id")).put("sa_nm", "INR " + o.getLong("SumInsured")));
        }
        return new JSONObject()
                .put("beneficiary", m.optString("name")).put("Relation", m.optString("relation"))
                .put("gender", m.optString("gender")).put("DOB", m.optString("dob"))
                .put("pmb_pgr_id", id(m))
                .put("sa_id", option == null ? "0" : option.getString("sa_id"))
                .put("sa_nm", option == null ? "" : "INR " + option.getLong("SumInsured"))
                .put("premium", option == null ? "" : money(ratePremium(option, age(m))))
                .put("is_Enable", "Y")
                .put("MinRequired", minRequired)
                .put("SumInsuredOptions", list);
    }

    private static void addFlexiOffer(InsurerService s, JSONObject emp, JSONObject pol, JSONObject enr, JSONObject reply)
            throws JSONException {
        JSONArray catalogue = gmc(pol).optJSONArray("Flexi");
        if (catalogue == null || catalogue.length() == 0) {
            return;
        }
        JSONArray opted = flexi(s, emp, pol, enr).getJSONArray("Opted");
        JSONArray list = new JSONArray();
        for (JSONObject offered : list(catalogue)) {
            JSONObject o = new JSONObject(offered.toString());
            boolean taken = contains(opted, o.getString("FlxBen_Id"));
            o.put("FlxBen_Logo", "").put("FlxBen_Brochure", "")
                    .put("Flx_Taken", taken ? "Y" : "N").put("Opt_Flexi", taken ? "Y" : "N")
                    .put("OtherMemCount", "0").put("TotalCount", String.valueOf(catalogue.length()));
            list.put(o);
        }
        reply.put("FlexiFlag", "Y");
        reply.put("FlexiBenefits", list);
    }

    /**
     * The flexi choices being made: {"Opted": [benefit ids], "Members": {benefit id: [member ids]}},
     * taken at first from the flexi benefits of the employee's enrolment.
     */
    private static JSONObject flexi(InsurerService s, JSONObject emp, JSONObject pol, JSONObject enr) throws JSONException {
        JSONObject flexi = enr.optJSONObject("Flexi");
        if (flexi == null) {
            flexi = new JSONObject().put("Opted", new JSONArray()).put("Members", new JSONObject());
            JSONObject sh = shared(s, emp, pol, enr);
            for (JSONObject f : list(sh.optJSONArray("flexi"))) {
                JSONObject offered = null;
                for (JSONObject o : list(gmc(pol).optJSONArray("Flexi"))) {
                    if (o.getString("FlxBen_Name").equalsIgnoreCase(f.optString("benefit"))) {
                        offered = o;
                    }
                }
                if (offered == null) {
                    continue;
                }
                String benefit = offered.getString("FlxBen_Id");
                if (!contains(flexi.getJSONArray("Opted"), benefit)) {
                    flexi.getJSONArray("Opted").put(benefit);
                    flexi.getJSONObject("Members").put(benefit, new JSONArray());
                }
                for (JSONObject m : list(members(sh))) {
                    if (m.optString("name").equalsIgnoreCase(f.optString("member"))) {
                        flexi.getJSONObject("Members").getJSONArray(benefit).put(id(m));
                    }
                }
            }
            enr.put("Flexi", flexi);
        }
        if (!flexi.has("Opted")) {
            flexi.put("Opted", new JSONArray());
        }
        if (!flexi.has("Members")) {
            flexi.put("Members", new JSONObject());
        }
        return flexi;
    }

    private static List<JSONObject> flexiMembersOf(InsurerService s, JSONObject emp, JSONObject pol, JSONObject enr,
                                                   String benefit) throws JSONException {
        JSONObject sh = shared(s, emp, pol, enr);
        JSONArray ids = flexi(s, emp, pol, enr).getJSONObject("Members").optJSONArray(benefit);
        List<JSONObject> chosen = new ArrayList<>();
        for (JSONObject m : coveredMembers(pol, sh)) {
            if (contains(ids, id(m))) {
                chosen.add(m);
            }
        }
        if (chosen.isEmpty()) {
            // A benefit taken without choosing members covers the employee.
            for (JSONObject m : list(members(sh))) {
                if ("1".equals(frId(gmc(pol), m))) {
                    chosen.add(m);
                }
            }
        }
        return chosen;
    }

    /** Flexi premium and its tax. */
    private static double[] flexiPremium(InsurerService s, JSONObject emp, JSONObject pol, JSONObject enr) throws JSONException {
        double premium = 0;
        double tax = 0;
        JSONArray opted = flexi(s, emp, pol, enr).getJSONArray("Opted");
        for (int i = 0; i < opted.length(); i++) {
            JSONObject offered = option(gmc(pol).optJSONArray("Flexi"), "FlxBen_Id", opted.getString(i));
            if (offered != null) {
                double p = offered.getDouble("FlxBen_Emplyee_Amt") * flexiMembersOf(s, emp, pol, enr, offered.getString("FlxBen_Id")).size();
                premium += p;
                tax += round2(p * offered.optDouble("Tax", taxPercent(pol)) / 100);
            }
        }
        return new double[]{round2(premium), round2(tax)};
    }

    /** Base premium, its tax, top-up premium and its tax of a GMC enrolment. */
    private static double[] gmcPremiums(JSONObject pol, JSONObject sh) throws JSONException {
        JSONObject gmc = gmc(pol);
        double base = 0;
        double topUp = 0;
        for (JSONObject m : coveredMembers(pol, sh)) {
            JSONObject b = option(gmc.getJSONArray("BaseOptions"), "sa_id", baseSaId(pol, sh, m));
            if (b != null) {
                base += ratePremium(b, age(m));
            }
            JSONObject t = option(gmc.getJSONArray("TopUpOptions"), "sa_id", topUpSaId(pol, sh, m));
            if (t != null) {
                topUp += ratePremium(t, age(m));
            }
        }
        double tax = taxPercent(pol);
        return new double[]{round2(base), round2(base * tax / 100), round2(topUp), round2(topUp * tax / 100)};
    }

    private static double gmcTotal(InsurerService s, JSONObject emp, JSONObject pol, JSONObject enr) throws JSONException {
        double[] p = gmcPremiums(pol, shared(s, emp, pol, enr));
        double[] f = flexiPremium(s, emp, pol, enr);
        return round2(p[0] + p[1] + p[2] + p[3] + f[0] + f[1]);
    }

    /** The base option of a member: chosen here, else the one matching the enrolment's sum insured. */
    private static String baseSaId(JSONObject pol, JSONObject sh, JSONObject m) throws JSONException {
        if (m.has("sa_id")) {
            return m.getString("sa_id");
        }
        JSONArray options = gmc(pol).getJSONArray("BaseOptions");
        for (JSONObject o : list(options)) {
            if (String.valueOf(o.getLong("SumInsured")).equals(sh.optString("sumInsured"))) {
                return o.getString("sa_id");
            }
        }
        return defaultBase(pol);
    }

    /** The option every new member starts with: the only one, or a free (employer paid) first one. */
    private static String defaultBase(JSONObject pol) throws JSONException {
        JSONArray options = gmc(pol).getJSONArray("BaseOptions");
        JSONObject first = options.getJSONObject(0);
        boolean free = true;
        for (JSONObject r : list(first.getJSONArray("Rates"))) {
            free &= r.getDouble("Premium") <= 0;
        }
        return options.length() == 1 || free ? first.getString("sa_id") : "";
    }

    /** The top-up option of a member: chosen here, else the one of the enrolment's top-up. */
    private static String topUpSaId(JSONObject pol, JSONObject sh, JSONObject m) throws JSONException {
        if (m.has("topup_sa_id")) {
            return m.getString("topup_sa_id");
        }
        JSONObject topUp = sh.optJSONObject("topup");
        if (topUp != null && contains(topUp.optJSONArray("members"), id(m))) {
            for (JSONObject o : list(gmc(pol).getJSONArray("TopUpOptions"))) {
                if (String.valueOf(o.getLong("SumInsured")).equals(topUp.optString("sumInsured"))) {
                    return o.getString("sa_id");
                }
            }
        }
        return "";
    }

    /** The summary every GMC step hands to the summary screen. */
    private static JSONObject gmcSummary(InsurerService s, JSONObject emp, JSONObject pol, JSONObject enr) throws JSONException {
        JSONObject gmc = gmc(pol);
        JSONObject sh = shared(s, emp, pol, enr);
        JSONObject base = new JSONObject();
        JSONObject topUp = new JSONObject();
        for (JSONObject m : coveredMembers(pol, sh)) {
            base.put("Member" + (base.length() + 1), summaryMember(gmc, m, option(gmc.getJSONArray("BaseOptions"), "sa_id", baseSaId(pol, sh, m))));
            JSONObject t = option(gmc.getJSONArray("TopUpOptions"), "sa_id", topUpSaId(pol, sh, m));
            if (t != null) {
                topUp.put("Member" + (topUp.length() + 1), summaryMember(gmc, m, t));
            }
        }
        double[] p = gmcPremiums(pol, sh);
        double total = gmcTotal(s, emp, pol, enr);
        return new JSONObject()
                .put("InsuredDetail", base)
                .put("TopUp", topUp)
                .put("is_allow_payment_flg", paysOnline(pol) && total > 0 ? "Y" : "N")
                .put("DifferentialPremium", differential(enr, total))
                .put("Premium", new JSONObject().put("is_Visible", "Y")
                        .put("PremiumValue", money(p[0])).put("ServiceTax", money(p[1]))
                        .put("TotalPremium", money(p[0] + p[1])).put("ServiceTaxPerc", number(taxPercent(pol))))
                .put("TopUpPremium", new JSONObject().put("is_TopUpVisible", topUp.length() > 0 ? "Y" : "N")
                        .put("TopUpPremiumValue", money(p[2])).put("TopUpServiceTax", money(p[3]))
                        .put("TopIpTotalPremium", money(p[2] + p[3])))
                .put("isEnrollmentMsg", new JSONObject().put("Msg", paymentMessage(pol, total)))
                .put("GMCPolicysummary", new JSONObject().put("PolicySummayLabel", pol.optString("PolicySummary")))
                .put("GMCEnrolmentContent", new JSONObject().put("EnrolmentContentLabel", pol.optString("EnrolmentContent")));
    }

    private static JSONObject summaryMember(JSONObject gmc, JSONObject m, JSONObject option) throws JSONException {
        return new JSONObject()
                .put("ohId", id(m)).put("beneficiary", m.optString("name"))
                .put("DOB", m.optString("dob")).put("Fr_id", frId(gmc, m))
                .put("Relation", m.optString("relation")).put("gender", m.optString("gender"))
                .put("sa_id", option == null ? "" : option.getString("sa_id"))
                .put("sa_nm", option == null ? "" : "INR " + option.getLong("SumInsured"))
                .put("pmb_id", id(m));
    }

    /** Writes a confirmed GMC enrolment into the shared entry the policy screens read. */
    private static void writeGmc(InsurerService s, JSONObject emp, JSONObject pol, JSONObject enr) throws JSONException {
        JSONObject gmc = gmc(pol);
        JSONObject sh = shared(s, emp, pol, enr);
        List<JSONObject> covered = coveredMembers(pol, sh);
        double[] p = gmcPremiums(pol, sh);
        long baseSum = 0;
        long topSum = 0;
        JSONArray topMembers = new JSONArray();
        for (JSONObject m : covered) {
            JSONObject b = option(gmc.getJSONArray("BaseOptions"), "sa_id", baseSaId(pol, sh, m));
            if (b != null) {
                baseSum = Math.max(baseSum, b.getLong("SumInsured"));
                m.put("sa_id", b.getString("sa_id"));
            }
            JSONObject t = option(gmc.getJSONArray("TopUpOptions"), "sa_id", topUpSaId(pol, sh, m));
            m.put("topup_sa_id", t == null ? "" : t.getString("sa_id"));
            if (t != null) {
                topSum = Math.max(topSum, t.getLong("SumInsured"));
                topMembers.put(id(m));
            }
        }
        String group = sh.optString("groupName");
        if (group.isEmpty() || group.equals("Employee Only") || group.equals("Employee Family Floater")) {
            sh.put("groupName", covered.size() > 1 ? "Employee Family Floater" : "Employee Only");
        }
        sh.put("sumInsured", String.valueOf(baseSum)).put("premium", whole(p[0] + p[1]));
        if (topMembers.length() > 0) {
            sh.put("topup", new JSONObject().put("groupName", "Top-up " + (topMembers.length() > 1 ? "Family Floater" : "Cover"))
                    .put("sumInsured", String.valueOf(topSum)).put("premium", whole(p[2] + p[3])).put("members", topMembers));
        } else {
            sh.remove("topup");
        }
        JSONArray flexiRows = new JSONArray();
        JSONArray opted = flexi(s, emp, pol, enr).getJSONArray("Opted");
        for (int i = 0; i < opted.length(); i++) {
            JSONObject offered = option(gmc.optJSONArray("Flexi"), "FlxBen_Id", opted.getString(i));
            if (offered == null) {
                continue;
            }
            double amount = offered.getDouble("FlxBen_Emplyee_Amt");
            for (JSONObject m : flexiMembersOf(s, emp, pol, enr, offered.getString("FlxBen_Id"))) {
                flexiRows.put(new JSONObject()
                        .put("partner", offered.getString("FlxPartner_Name")).put("benefit", offered.getString("FlxBen_Name"))
                        .put("package", offered.getString("FlxPackage_Name")).put("member", m.optString("name"))
                        .put("relation", m.optString("relation"))
                        .put("premium", whole(amount + amount * offered.optDouble("Tax", taxPercent(pol)) / 100)));
            }
        }
        if (flexiRows.length() > 0) {
            sh.put("flexi", flexiRows);
        } else {
            sh.remove("flexi");
        }
        int seq = 1;
        for (JSONObject m : list(members(sh))) {
            if (m.optString("tpaId").isEmpty()) {
                String tpa;
                do {
                    tpa = "CLH" + emp.getString("Polholderid") + String.format(Locale.ROOT, "%03d", seq++);
                } while (tpaTaken(sh, tpa));
                m.put("tpaId", tpa);
            }
        }
        // Members deleted in this window leave the policy for good.
        enr.put("DeletedMembers", new JSONArray());
    }

    private static boolean tpaTaken(JSONObject sh, String tpa) throws JSONException {
        for (JSONObject m : list(members(sh))) {
            if (m.optString("tpaId").equals(tpa)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------------------------------
    // GPA (E6, E10) and GTL (E6, E10, E11, X2)
    // ------------------------------------------------------------------------------------------

    private static void registerGpaGtl(InsurerService s) {
        s.method("GetGPASumInsured", gpaMethod(s, (call, emp, pol, enr) -> {
            JSONObject gpa = pol.getJSONObject("gpa");
            String tax = number(taxPercent(pol));
            JSONObject baseSel = gpaBase(s, emp, pol, enr);
            JSONObject topSel = gpaTopUp(s, emp, pol, enr);
            JSONObject details = new JSONObject();
            for (JSONObject o : list(gpa.getJSONArray("BaseOptions"))) {
                details.put("No" + (details.length() + 1), gpaOption(o, "Base Sum Insured"));
            }
            JSONObject rows = new JSONObject().put("No1", gpaOption(baseSel, "Base Sum Insured").put("SumInsuredDtl", details));
            if (topSel != null) {
                rows.put("No2", gpaOption(topSel, "Topup Sum Insured").put("SumInsuredDtl", new JSONObject()));
            }
            JSONObject topOptions = new JSONObject();
            for (JSONObject o : list(gpa.getJSONArray("TopUpOptions"))) {
                topOptions.put("No" + (topOptions.length() + 1), gpaOption(o, "Topup Sum Insured"));
            }
            JSONObject nominee = gpa.optJSONObject("Nominee") == null ? new JSONObject() : gpa.getJSONObject("Nominee");
            return new JSONArray().put(new JSONObject()
                    .put("ReadGPABase", new JSONObject().put("ReadData_Base", b64(pol.optString("ReadBase"))))
                    .put("ReadGPATopup", new JSONObject().put("ReadData_Topup", b64(pol.optString("ReadTopup"))))
                    .put("EnrollEndDate", new JSONObject().put("LastDate", pol.optString("EnrolmentEndDate")))
                    .put("GPAEnrolmentContent", new JSONObject().put("EnrolmentContentLabel", pol.optString("EnrolmentContent")))
                    .put("TaxDetails", new JSONObject().put("BaseTax", tax).put("tpuptax", tax).put("tpupsitax", tax))
                    .put("NomineeFlag", new JSONObject()
                            .put("GPAPolRul_NomineeFlg", nominee.optString("NomineeFlg", "N"))
                            .put("GPAPolRul_NomFormMandFlag", nominee.optString("NomFormMandFlag", "N"))
                            .put("GPAPolRul_UpldDocFlag", nominee.optString("UpldDocFlag", "N")))
                    .put("BanefitCat", new JSONObject().put("banCat_id", gpa.optString("BenefitCategory")))
                    .put("BaseSumInsured", rows)
                    .put("ConfirmMessage", new JSONObject().put("ConfirmMsg", b64("Do you want to confirm your cover under "
                            + name(s, pol) + "?")))
                    .put("TopupSumInsured", topOptions));
        }));

        s.method("GPATopupCoveragesProceed", gpaMethod(s, (call, emp, pol, enr) -> {
            JSONObject gpa = pol.getJSONObject("gpa");
            if (daysLeft(pol) < 0) {
                return InsurerService.failure(CLOSED);
            }
            JSONObject base = null;
            JSONObject top = null;
            for (JSONObject r : list(jsonArray(call.get("TopUpDtl")))) {
                String id = r.optString("SumInsuredId");
                if (r.optString("Type").toLowerCase(Locale.ROOT).startsWith("topup")) {
                    top = option(gpa.getJSONArray("TopUpOptions"), "SumInsuredId", id);
                    if (top == null) {
                        return InsurerService.failure("Please select the Topup Sum Insured.");
                    }
                } else {
                    base = option(gpa.getJSONArray("BaseOptions"), "SumInsuredId", id);
                }
            }
            if (base == null) {
                return InsurerService.failure("Please select the Sum Insured.");
            }
            enr.put("Base", new JSONObject().put("SumInsuredId", base.getString("SumInsuredId")));
            enr.put("TopUp", new JSONObject().put("SumInsuredId", top == null ? "" : top.getString("SumInsuredId")));
            s.log("GPA " + pol.getString("Pr_id") + ": cover chosen by " + emp.getString("Polholderid") + " (base "
                    + base.getLong("SumInsured") + (top == null ? "" : ", top-up " + top.getLong("SumInsured")) + ")");
            return new JSONArray().put(gpaSummary(s, emp, pol, enr));
        }));

        s.method("ManagePolicyGPAEnroll", gpaMethod(s, (call, emp, pol, enr) -> {
            JSONObject mpo = new JSONObject()
                    .put("PolicyExpDate", new JSONObject().put("ExpDate", policyExpiry(s, pol)))
                    .put("ImgLogo", new JSONObject().put("Image", logoUrl(s, pol)));
            JSONObject sh = shared(s, emp, pol, enr);
            for (JSONObject c : list(sh.optJSONArray("covers"))) {
                String section = c.optString("section");
                JSONObject group = mpo.optJSONObject(section);
                if (group == null) {
                    group = new JSONObject();
                    mpo.put(section, group);
                }
                group.put("Number " + (group.length() + 1), new JSONObject()
                        .put("Insured_Details", c.optString("name") + " - " + emp.optString("name"))
                        .put("Sum_Ins_NameDisplay", "INR " + c.optString("sumInsured"))
                        .put("Sum_Insured", c.optString("sumInsured"))
                        .put("Emp_Premium", c.optString("premium"))
                        .put("Policy_Name", name(s, pol))
                        .put("Policy_Type", pol.getString("Policy type")));
            }
            return new JSONObject()
                    .put("ManagePolicyObj", mpo)
                    .put("EnableAddEdit", new JSONObject().put("isEnableAddEditMem", daysLeft(pol) >= 0 ? "Y" : "N"))
                    .put("PremText", new JSONObject().put("PremiumTextDisplay", premiumText(enr)))
                    .put("TransactionDetails", transactions(sh))
                    .put("GMCEnrolmentContent", new JSONObject().put("EnrolmentContentLabel", pol.optString("EnrolmentContent")));
        }));

        s.method("GetGTLSumInsured", gtlMethod(s, (call, emp, pol, enr) -> {
            JSONObject gtl = pol.getJSONObject("gtl");
            String tax = number(taxPercent(pol));
            JSONObject sel = gtlSelection(s, emp, pol, enr);
            JSONObject baseRow = gtlRow(gtl, "Base", gtl.getJSONObject("Base"));
            baseRow.put("SumInsuredDtl", new JSONObject().put("No1", gtlRow(gtl, "Base", gtl.getJSONObject("Base"))));
            JSONObject rows = new JSONObject().put("No1", baseRow);
            for (Object[] c : gtlChosen(gtl, sel)) {
                if (!c[0].equals("Base")) {
                    rows.put("No" + (rows.length() + 1), gtlRow(gtl, (String) c[0], (JSONObject) c[1]).put("SumInsuredDtl", new JSONObject()));
                }
            }
            JSONObject topOptions = new JSONObject();
            for (JSONObject o : list(gtl.getJSONArray("TopUpOptions"))) {
                topOptions.put("No" + (topOptions.length() + 1), gtlRow(gtl, "Topup", o));
            }
            JSONObject riders = new JSONObject();
            for (String rider : RIDERS) {
                JSONObject options = new JSONObject();
                for (JSONObject o : list(gtl.getJSONObject("Riders").getJSONArray(rider))) {
                    options.put("No" + (options.length() + 1), gtlRow(gtl, rider, o));
                }
                riders.put(rider, options);
            }
            long[] above = gtlAboveFcl(gtl, sel);
            JSONObject nominee = gtl.optJSONObject("Nominee") == null ? new JSONObject() : gtl.getJSONObject("Nominee");
            return new JSONArray().put(new JSONObject()
                    .put("ReadGTLDataBase", new JSONObject().put("ReadData_Base", b64(pol.optString("ReadBase"))))
                    .put("ReadGTLtopup", new JSONObject().put("ReadData_topup", b64(pol.optString("ReadTopup"))))
                    .put("TaxDetails", new JSONObject().put("basetax", tax).put("tpuptax", tax).put("citax", tax)
                            .put("titax", tax).put("artax", tax).put("sitax", tax))
                    .put("GTLEnrolmentContent", new JSONObject().put("EnrolmentContentLabel", pol.optString("EnrolmentContent")))
                    .put("BaseSumInsured", rows)
                    .put("TopupSumInsured", topOptions)
                    .put("TopUpConfirmMessage", new JSONObject().put("ConfirmMessage",
                            "Life cover above Rs " + gtl.getLong("FCL") + " needs underwriting. Do you want to add this top-up?"))
                    .put("AddnCoverages", riders)
                    .put("CriticalConfirmMessage", new JSONObject().put("ConfirmMessage", "Do you want to add this rider?"))
                    .put("EnrollEndDate", new JSONObject().put("LastDate", pol.optString("EnrolmentEndDate")))
                    .put("UnderWriting", new JSONObject()
                            .put("UnderWriting", gtl.optString("UnderWriting", "N"))
                            .put("BaseValue", String.valueOf(above[0])).put("TopupValue", String.valueOf(above[1]))
                            .put("CriIllValue", "0").put("TrmIllValue", "0").put("AccRdrValue", "0"))
                    .put("BanefitCat", new JSONObject().put("banCat_id", gtl.optString("BenefitCategory")))
                    .put("NomineeFlag", new JSONObject()
                            .put("GTLPolRul_NomineeFlg", nominee.optString("NomineeFlg", "N"))
                            .put("GTLPolRul_NomFormMandFlag", nominee.optString("NomFormMandFlag", "N"))
                            .put("GTLPolRul_UpldDocFlag", nominee.optString("UpldDocFlag", "N"))));
        }));

        s.method("GTLTopupCoveragesProceed", gtlMethod(s, (call, emp, pol, enr) -> {
            JSONObject gtl = pol.getJSONObject("gtl");
            if (daysLeft(pol) < 0) {
                return InsurerService.failure(CLOSED);
            }
            JSONObject sel = new JSONObject();
            for (JSONObject r : list(jsonArray(call.get("TopUpDtl")))) {
                String kind = gtlKind(r.optString("Type"));
                if (kind == null || kind.equals("Base")) {
                    continue;
                }
                JSONObject o = null;
                for (JSONObject opt : list(gtlOptions(gtl, kind))) {
                    if (String.valueOf(opt.getLong("SumInsured")).equals(r.optString("SumInsured").replace(",", "").trim())) {
                        o = opt;
                    }
                }
                if (o == null) {
                    return InsurerService.failure("Please select the Topup Sum Insured.");
                }
                sel.put(kind, o.getString("SumInsuredId"));
            }
            enr.put("Selection", sel);
            s.log("GTL " + pol.getString("Pr_id") + ": cover chosen by " + emp.getString("Polholderid") + " " + sel);
            return new JSONArray().put(gtlSummary(s, emp, pol, enr));
        }));

        s.method("ManagePolicyGTLEnroll", gtlMethod(s, (call, emp, pol, enr) -> {
            JSONObject gtl = pol.getJSONObject("gtl");
            JSONObject sh = shared(s, emp, pol, enr);
            boolean pending = enr.optString("UnderwritingStatus").startsWith("Form");
            JSONObject mpo = new JSONObject()
                    .put("PolicyExpDate", new JSONObject().put("PolicyExpDate", policyExpiry(s, pol)))
                    .put("ImgLogo", new JSONObject().put("Image", logoUrl(s, pol)))
                    .put("GMCEnrolmentContent", new JSONObject().put("EnrolmentContentLabel", pol.optString("EnrolmentContent")));
            long fcl = gtl.getLong("FCL");
            long life = 0;
            for (JSONObject c : list(sh.optJSONArray("covers"))) {
                String section = c.optString("section");
                long sum = (long) Double.parseDouble(c.optString("sumInsured", "0"));
                long above = 0;
                if (section.equals("Base Insured") || section.equals("Top up Insured")) {
                    above = Math.max(0, life + sum - Math.max(fcl, life));
                    life += sum;
                }
                JSONObject group = mpo.optJSONObject(section);
                if (group == null) {
                    group = new JSONObject();
                    mpo.put(section, group);
                }
                group.put("Number " + (group.length() + 1), new JSONObject()
                        .put("Sum_Ins_NameDisplay", "INR " + c.optString("sumInsured"))
                        .put("Insured_Details", c.optString("name") + " - " + emp.optString("name"))
                        .put("Sum_Insured", c.optString("sumInsured"))
                        .put("Emp_Premium", c.optString("premium"))
                        .put("Policy_Name", name(s, pol))
                        .put("Policy_Type", pol.getString("Policy type"))
                        .put("AbvFCLSumInsured", String.valueOf(above))
                        .put("UnderWrtStatus", above > 0 && pending ? "Y" : "N"));
            }
            return new JSONObject()
                    .put("ManagePolicyObj", mpo)
                    .put("EnableAddEdit", new JSONObject().put("isEnableAddEditMem", daysLeft(pol) >= 0 ? "Y" : "N"))
                    .put("PremText", new JSONObject().put("PremiumTextDisplay", premiumText(enr)))
                    .put("TransactionDetails", transactions(sh));
        }));

        s.method("UnderwritingCoveragesProcess", gtlMethod(s, (call, emp, pol, enr) -> {
            JSONObject gtl = pol.getJSONObject("gtl");
            long[] above = gtlAboveFcl(gtl, gtlSelection(s, emp, pol, enr));
            if (above[0] + above[1] <= 0) {
                return InsurerService.failure("Your cover is within the free cover limit; no underwriting is needed.");
            }
            enr.put("Underwriting", new JSONObject()
                    .put("BaseValue", String.valueOf(above[0])).put("TopupValue", String.valueOf(above[1]))
                    .put("CriIllValue", "0").put("TrmIllValue", "0").put("AccRdrValue", "0")
                    .put("RequestedOn", LocalDate.now().format(DATE)));
            enr.put("UnderwritingStatus", "Form Pending");
            s.log("GTL " + pol.getString("Pr_id") + ": underwriting requested by " + emp.getString("Polholderid")
                    + " for Rs " + (above[0] + above[1]) + " above the free cover limit");
            return new JSONArray().put(gtlSummary(s, emp, pol, enr));
        }));

        s.method("GetUnderwritingFormPDF", gtlMethod(s, (call, emp, pol, enr) -> {
            JSONObject gtl = pol.getJSONObject("gtl");
            JSONObject uw = enr.optJSONObject("Underwriting");
            if (uw == null) {
                return InsurerService.failure("No underwriting request found for this policy.");
            }
            JSONObject top = option(gtl.getJSONArray("TopUpOptions"), "SumInsuredId", gtlSelection(s, emp, pol, enr).optString("Topup"));
            List<String> lines = new ArrayList<>();
            lines.add("Policy: " + name(s, pol) + "   Insurer: " + insurer(s, pol));
            lines.add("Employer: " + emp.optString("client"));
            lines.add("Employee: " + emp.optString("name") + "   Employee no: " + emp.optString("EmpCode"));
            lines.add("Date of birth: " + emp.optString("DOB") + "   Mobile: " + emp.optString("Mobileno") + "   E-mail: " + emp.optString("email"));
            lines.add("");
            lines.add("Life cover chosen");
            lines.add("    Base sum assured: Rs " + gtl.getJSONObject("Base").getLong("SumInsured"));
            lines.add("    Top-up sum assured: Rs " + (top == null ? 0 : top.getLong("SumInsured")));
            lines.add("    Free cover limit: Rs " + gtl.getLong("FCL"));
            lines.add("    Cover to be underwritten: Rs " + (Long.parseLong(uw.getString("BaseValue")) + Long.parseLong(uw.getString("TopupValue"))));
            lines.add("    Requested on: " + uw.optString("RequestedOn"));
            lines.add("");
            lines.add("Health declaration (answer Yes or No)");
            lines.add("    1. Have you been hospitalised in the last five years?  ______");
            lines.add("    2. Do you have diabetes, high blood pressure or a heart condition?  ______");
            lines.add("    3. Do you take any medicine regularly?  ______");
            lines.add("    4. Height (cm) ______    Weight (kg) ______");
            lines.add("");
            lines.add("I declare that the answers above are true and complete.");
            lines.add("");
            lines.add("Signature: ____________________        Date: ______________");
            String file = "UW-" + emp.getString("Polholderid") + "-" + pol.getString("Pr_id") + ".pdf";
            s.log("GTL " + pol.getString("Pr_id") + ": underwriting form made for " + emp.getString("Polholderid"));
            return new JSONObject().put("pdf_url", putFile(s, file, "application/pdf", Pdf.a4("Underwriting form - " + name(s, pol), lines)));
        }));
    }

    /** The base GPA option: chosen here, else the enrolment's base cover, else the first. */
    private static JSONObject gpaBase(InsurerService s, JSONObject emp, JSONObject pol, JSONObject enr) throws JSONException {
        JSONArray options = pol.getJSONObject("gpa").getJSONArray("BaseOptions");
        JSONObject o = option(options, "SumInsuredId", selectedId(enr, "Base"));
        if (o == null) {
            o = bySum(options, coverSum(shared(s, emp, pol, enr), "Base Insured"));
        }
        return o == null ? options.getJSONObject(0) : o;
    }

    private static JSONObject gpaTopUp(InsurerService s, JSONObject emp, JSONObject pol, JSONObject enr) throws JSONException {
        JSONArray options = pol.getJSONObject("gpa").getJSONArray("TopUpOptions");
        if (enr.has("TopUp")) {
            return option(options, "SumInsuredId", selectedId(enr, "TopUp"));
        }
        return bySum(options, coverSum(shared(s, emp, pol, enr), "Top up Insured"));
    }

    private static JSONObject gpaOption(JSONObject o, String type) throws JSONException {
        return new JSONObject()
                .put("Type", type)
                .put("SumInsured", String.valueOf(o.getLong("SumInsured")))
                .put("Sum_Ins_NameDisplay", "INR " + o.getLong("SumInsured"))
                .put("SumInsuredId", o.getString("SumInsuredId"))
                .put("CompPremium", money(o.getDouble("Premium")))
                .put("SIType", "Fixed")
                .put("MultipalVal", "0")
                .put("Premium", money(o.getDouble("Premium")));
    }

    private static double[] gpaPremiums(InsurerService s, JSONObject emp, JSONObject pol, JSONObject enr) throws JSONException {
        JSONObject top = gpaTopUp(s, emp, pol, enr);
        double premium = gpaBase(s, emp, pol, enr).getDouble("Premium") + (top == null ? 0 : top.getDouble("Premium"));
        return new double[]{round2(premium), round2(premium * taxPercent(pol) / 100)};
    }

    private static JSONObject gpaSummary(InsurerService s, JSONObject emp, JSONObject pol, JSONObject enr) throws JSONException {
        JSONObject base = gpaBase(s, emp, pol, enr);
        JSONObject top = gpaTopUp(s, emp, pol, enr);
        JSONObject rows = new JSONObject().put("No1", new JSONObject()
                .put("My Coverages", "Base Sum Insured")
                .put("Sum Insured", String.valueOf(base.getLong("SumInsured")))
                .put("Sum_Ins_NameDisplay", "INR " + base.getLong("SumInsured"))
                .put("Premium", money(base.getDouble("Premium"))));
        if (top != null) {
            rows.put("No2", new JSONObject()
                    .put("My Coverages", "Topup Sum Insured")
                    .put("Sum Insured", String.valueOf(top.getLong("SumInsured")))
                    .put("Sum_Ins_NameDisplay", "INR " + top.getLong("SumInsured"))
                    .put("Premium", money(top.getDouble("Premium"))));
        }
        double[] p = gpaPremiums(s, emp, pol, enr);
        double total = round2(p[0] + p[1]);
        JSONObject diff = differential(enr, total)
                .put("isEnrollmentMsg", new JSONObject().put("Msg", paymentMessage(pol, total)))
                .put("ReadGPAsummary", new JSONObject().put("ReadData_summary", b64(pol.optString("ReadSummary"))));
        return new JSONObject()
                .put("SumInsured", rows)
                .put("Premium", money(p[0]))
                .put("ServiceTaxPrec", number(taxPercent(pol)))
                .put("ServiceTax", money(p[1]))
                .put("FinalPremium", money(total))
                .put("is_allow_payment_flg", paysOnline(pol) && total > 0 ? "Y" : "N")
                .put("DifferentialPremium", diff);
    }

    private static void writeGpa(InsurerService s, JSONObject emp, JSONObject pol, JSONObject enr) throws JSONException {
        JSONObject sh = shared(s, emp, pol, enr);
        JSONObject base = gpaBase(s, emp, pol, enr);
        JSONObject top = gpaTopUp(s, emp, pol, enr);
        double tax = taxPercent(pol);
        JSONArray covers = new JSONArray().put(new JSONObject().put("section", "Base Insured")
                .put("name", base.optString("Cover", "Accidental death and disablement"))
                .put("sumInsured", String.valueOf(base.getLong("SumInsured")))
                .put("premium", whole(base.getDouble("Premium") * (1 + tax / 100))));
        if (top != null) {
            covers.put(new JSONObject().put("section", "Top up Insured").put("name", "Voluntary top-up")
                    .put("sumInsured", String.valueOf(top.getLong("SumInsured")))
                    .put("premium", whole(top.getDouble("Premium") * (1 + tax / 100))));
        }
        sh.put("covers", covers);
        enr.put("Base", new JSONObject().put("SumInsuredId", base.getString("SumInsuredId")));
        enr.put("TopUp", new JSONObject().put("SumInsuredId", top == null ? "" : top.getString("SumInsuredId")));
    }

    /** GTL option kinds: Base, Topup, CriticalIllness, TreminalIllness, AccidentRider. */
    private static String gtlKind(String type) {
        String t = type.toLowerCase(Locale.ROOT);
        if (t.startsWith("base")) {
            return "Base";
        }
        if (t.startsWith("topup") || t.startsWith("top up")) {
            return "Topup";
        }
        if (t.startsWith("critical")) {
            return "CriticalIllness";
        }
        if (t.startsWith("tre") || t.startsWith("ter")) {
            return "TreminalIllness";
        }
        if (t.startsWith("acc")) {
            return "AccidentRider";
        }
        return null;
    }

    private static String gtlTypeName(String kind) {
        switch (kind) {
            case "Base":
                return "Base Sum Assured";
            case "Topup":
                return "Topup Sum Assured";
            case "CriticalIllness":
                return "Critical Illness Sum Assured";
            case "TreminalIllness":
                return "Terminal Illness Sum Assured";
            default:
                return "Accident Rider Sum Assured";
        }
    }

    /** The section and cover name of a GTL option kind in the shared enrolment's "covers". */
    private static String[] gtlSection(String kind) {
        switch (kind) {
            case "Base":
                return new String[]{"Base Insured", "Life cover"};
            case "Topup":
                return new String[]{"Top up Insured", "Top-up life cover"};
            case "CriticalIllness":
                return new String[]{"Critical Illness Assured", "Critical illness rider"};
            case "TreminalIllness":
                return new String[]{"Terminal Illness Assured", "Terminal illness rider"};
            default:
                return new String[]{"Accident Rider Assured", "Accident rider"};
        }
    }

    private static JSONArray gtlOptions(JSONObject gtl, String kind) throws JSONException {
        return kind.equals("Topup") ? gtl.getJSONArray("TopUpOptions") : gtl.getJSONObject("Riders").getJSONArray(kind);
    }

    /** The GTL choices: chosen here, else those of the enrolment's covers. */
    private static JSONObject gtlSelection(InsurerService s, JSONObject emp, JSONObject pol, JSONObject enr) throws JSONException {
        JSONObject sel = enr.optJSONObject("Selection");
        if (sel != null) {
            return sel;
        }
        JSONObject gtl = pol.getJSONObject("gtl");
        JSONObject sh = shared(s, emp, pol, enr);
        sel = new JSONObject();
        for (String kind : new String[]{"Topup", "CriticalIllness", "TreminalIllness", "AccidentRider"}) {
            JSONObject o = bySum(gtlOptions(gtl, kind), coverSum(sh, gtlSection(kind)[0]));
            if (o != null) {
                sel.put(kind, o.getString("SumInsuredId"));
            }
        }
        return sel;
    }

    /** Sums and premiums of one GTL option: below FCL, above FCL, premium below, premium above. */
    private static double[] gtlOptionPremium(JSONObject gtl, String kind, JSONObject o) throws JSONException {
        long sum = o.getLong("SumInsured");
        long fcl = gtl.getLong("FCL");
        long base = gtl.getJSONObject("Base").getLong("SumInsured");
        if (kind.equals("Base")) {
            long below = Math.min(sum, fcl);
            double rate = gtl.getJSONObject("Base").optDouble("RatePerThousand", 0);
            return new double[]{below, sum - below, round2(below / 1000.0 * rate), round2((sum - below) / 1000.0 * rate)};
        }
        if (kind.equals("Topup")) {
            long below = Math.max(0, Math.min(base + sum, fcl) - base);
            long above = sum - below;
            return new double[]{below, above, round2(below / 1000.0 * gtl.getDouble("TopUpRatePerThousand")),
                    round2(above / 1000.0 * gtl.getDouble("AboveFclRatePerThousand"))};
        }
        return new double[]{sum, 0, round2(sum / 1000.0 * o.getDouble("RatePerThousand")), 0};
    }

    private static JSONObject gtlRow(JSONObject gtl, String kind, JSONObject o) throws JSONException {
        double[] p = gtlOptionPremium(gtl, kind, o);
        return new JSONObject()
                .put("Sum_Ins_NameDisplay", "INR " + o.getLong("SumInsured"))
                .put("SumInsured", String.valueOf(o.getLong("SumInsured")))
                .put("SumInsuredId", o.getString("SumInsuredId"))
                .put("FCLSumInsured", String.valueOf((long) p[0]))
                .put("AbvFCLSumInsured", String.valueOf((long) p[1]))
                .put("Type", kind)
                .put("TypeName", gtlTypeName(kind))
                .put("AbvFCLPremium", money(p[3]))
                .put("AbvFCLCompPremium", money(p[3]))
                .put("TillFCLPremium", money(p[2]))
                .put("TillFCLCompPremium", money(p[2]))
                .put("SIType", "Fixed")
                .put("MultipalVal", "0")
                .put("TotalPremium", money(p[2] + p[3]))
                .put("Premium", money(p[2] + p[3]));
    }

    /** Life cover above the free cover limit: the base part and the top-up part. */
    private static long[] gtlAboveFcl(JSONObject gtl, JSONObject sel) throws JSONException {
        long fcl = gtl.getLong("FCL");
        long base = gtl.getJSONObject("Base").getLong("SumInsured");
        JSONObject top = sel == null ? null : option(gtl.getJSONArray("TopUpOptions"), "SumInsuredId", sel.optString("Topup"));
        long topSum = top == null ? 0 : top.getLong("SumInsured");
        return new long[]{Math.max(0, base - fcl), topSum - Math.max(0, Math.min(base + topSum, fcl) - base)};
    }

    private static List<Object[]> gtlChosen(JSONObject gtl, JSONObject sel) throws JSONException {
        List<Object[]> chosen = new ArrayList<>();
        chosen.add(new Object[]{"Base", gtl.getJSONObject("Base")});
        for (String kind : new String[]{"Topup", "CriticalIllness", "TreminalIllness", "AccidentRider"}) {
            JSONObject o = sel == null ? null : option(gtlOptions(gtl, kind), "SumInsuredId", sel.optString(kind));
            if (o != null) {
                chosen.add(new Object[]{kind, o});
            }
        }
        return chosen;
    }

    private static double[] gtlPremiums(InsurerService s, JSONObject emp, JSONObject pol, JSONObject enr) throws JSONException {
        JSONObject gtl = pol.getJSONObject("gtl");
        double premium = 0;
        for (Object[] c : gtlChosen(gtl, gtlSelection(s, emp, pol, enr))) {
            double[] p = gtlOptionPremium(gtl, (String) c[0], (JSONObject) c[1]);
            premium += p[2] + p[3];
        }
        return new double[]{round2(premium), round2(premium * taxPercent(pol) / 100)};
    }

    private static JSONObject gtlSummary(InsurerService s, JSONObject emp, JSONObject pol, JSONObject enr) throws JSONException {
        JSONObject gtl = pol.getJSONObject("gtl");
        JSONObject coverages = new JSONObject();
        JSONObject underwriting = new JSONObject();
        for (Object[] c : gtlChosen(gtl, gtlSelection(s, emp, pol, enr))) {
            String kind = (String) c[0];
            JSONObject o = (JSONObject) c[1];
            double[] p = gtlOptionPremium(gtl, kind, o);
            coverages.put("No" + (coverages.length() + 1), new JSONObject()
                    .put("My Coverages", gtlTypeName(kind))
                    .put("Sum_Ins_NameDisplay", "INR " + o.getLong("SumInsured"))
                    .put("Sum Assured", String.valueOf(o.getLong("SumInsured")))
                    .put("FCLSumInsured", String.valueOf((long) p[0]))
                    .put("TillFCLPremium", money(p[2]))
                    .put("AboveFCLSumAssured", String.valueOf((long) p[1]))
                    .put("AbvFCLPremium", money(p[3])));
            if (p[1] > 0) {
                underwriting.put("No" + (underwriting.length() + 1), new JSONObject()
                        .put("Coverage_Type", gtlTypeName(kind))
                        .put("Sum_Ins_NameDisplay", "INR " + o.getLong("SumInsured"))
                        .put("Sum Assured", String.valueOf(o.getLong("SumInsured")))
                        .put("AbvFCLSumAssured", String.valueOf((long) p[1]))
                        .put("BelowFCLSumInsured", String.valueOf((long) p[0]))
                        .put("PremiumWithoutTax", money(p[2] + p[3]))
                        .put("AboveFCLPremium", money(p[3])));
            }
        }
        double[] p = gtlPremiums(s, emp, pol, enr);
        double total = round2(p[0] + p[1]);
        JSONObject diff = differential(enr, total).put("isEnrollmentMsg", new JSONObject().put("Msg", paymentMessage(pol, total)));
        return new JSONObject()
                .put("ReadGTLsummary", new JSONObject().put("ReadData_summary", b64(pol.optString("ReadSummary"))))
                .put("UnderWritingDtl", underwriting)
                .put("Summary", new JSONObject()
                        .put("AddnCoverages", coverages)
                        .put("Premium", money(p[0]))
                        .put("ServiceTaxPrec", number(taxPercent(pol)))
                        .put("ServiceTax", money(p[1]))
                        .put("FinalPremium", money(total))
                        .put("is_allow_payment_flg", paysOnline(pol) && total > 0 ? "Y" : "N")
                        .put("DifferentialPremium", diff));
    }

    private static void writeGtl(InsurerService s, JSONObject emp, JSONObject pol, JSONObject enr) throws JSONException {
        JSONObject gtl = pol.getJSONObject("gtl");
        JSONObject sel = gtlSelection(s, emp, pol, enr);
        double tax = taxPercent(pol);
        JSONArray covers = new JSONArray();
        for (Object[] c : gtlChosen(gtl, sel)) {
            String kind = (String) c[0];
            JSONObject o = (JSONObject) c[1];
            double[] p = gtlOptionPremium(gtl, kind, o);
            String[] section = gtlSection(kind);
            covers.put(new JSONObject().put("section", section[0]).put("name", section[1])
                    .put("sumInsured", String.valueOf(o.getLong("SumInsured")))
                    .put("premium", whole((p[2] + p[3]) * (1 + tax / 100))));
        }
        shared(s, emp, pol, enr).put("covers", covers);
        enr.put("Selection", sel);
        long[] above = gtlAboveFcl(gtl, sel);
        if (above[0] + above[1] <= 0) {
            enr.put("UnderwritingStatus", "Not Required");
            enr.remove("Underwriting");
        } else if (!enr.optString("UnderwritingStatus").startsWith("Form")) {
            enr.put("UnderwritingStatus", "Form Pending");
        }
    }

    // ------------------------------------------------------------------------------------------
    // Terms, confirmation (E12), feedback (E13)
    // ------------------------------------------------------------------------------------------

    private static void registerConfirmation(InsurerService s) {
        s.method("GetTermsAndCondtion", policyMethod(s, (call, emp, pol, enr) -> new JSONObject()
                .put("TermsAndConditons", new JSONObject()
                        .put("PolicyTerms", b64(pol.optString("Terms")))
                        .put("PrudentTerms", b64("<p>By submitting you authorise " + s.data.getJSONObject("employer").optString("name")
                                + " to share your enrolment with " + insurer(s, pol).replaceAll("\\.$", "") + ".</p>")))));

        s.method("AddConfirmEnroll", gmcMethod(s, (call, emp, pol, enr) -> confirmGmc(s, call, emp, pol, enr)));

        s.method("AddConfirmEnrollWithFlexi", gmcMethod(s, (call, emp, pol, enr) -> {
            // The app sends the benefits in FlexiMember (and their members in FlexiBenDtl).
            JSONArray benefits = jsonArray(call.get("FlexiMember"));
            JSONArray opted = new JSONArray();
            for (JSONObject r : list(benefits)) {
                if (r.has("FlxBen_Id") && "Y".equalsIgnoreCase(r.optString("Opt_Flexi", "Y"))
                        && option(gmc(pol).optJSONArray("Flexi"), "FlxBen_Id", r.getString("FlxBen_Id")) != null) {
                    opted.put(r.getString("FlxBen_Id"));
                }
            }
            if (opted.length() == 0) {
                return InsurerService.failure("Please add flexi benefit");
            }
            flexi(s, emp, pol, enr).put("Opted", opted);
            return confirmGmc(s, call, emp, pol, enr);
        }));

        s.method("AddConfirmGPAEnroll", gpaMethod(s, (call, emp, pol, enr) -> {
            double[] p = gpaPremiums(s, emp, pol, enr);
            Object reply = confirm(s, call, emp, pol, enr, p[0], p[1]);
            if (reply instanceof JSONArray) {
                writeGpa(s, emp, pol, enr);
            }
            return reply;
        }));

        s.method("AddConfirmGTLEnroll", gtlMethod(s, (call, emp, pol, enr) -> {
            double[] p = gtlPremiums(s, emp, pol, enr);
            Object reply = confirm(s, call, emp, pol, enr, p[0], p[1]);
            if (reply instanceof JSONArray) {
                writeGtl(s, emp, pol, enr);
            }
            return reply;
        }));

        s.method("GetFeedbackRatingParametersDataMethod", policyMethod(s, (call, emp, pol, enr) -> {
            JSONObject given = emp.optJSONObject("EnrollmentFeedback");
            JSONObject mine = given == null ? null : given.optJSONObject(pol.getString("Pr_id"));
            JSONArray list = new JSONArray();
            for (JSONObject c : list(pol.optJSONArray("Feedback"))) {
                list.put(new JSONObject()
                        .put("cat_id", c.getString("cat_id"))
                        .put("category_name", c.getString("category_name"))
                        .put("ratingFbType", c.getString("ratingFbType"))
                        .put("SelectedRating", mine == null ? "" : mine.optString(c.getString("cat_id")))
                        .put("ratingNames", s.data.getJSONArray("feedbackRatings")));
            }
            return new JSONObject()
                    .put("isdispFeedbackEnable", mine == null && list.length() > 0 ? "Y" : "N")
                    .put("feedbackRatingData", list);
        }));

        s.method("UpdateFeedbackRatingDataMethod", policyMethod(s, (call, emp, pol, enr) -> {
            String[] ids = call.get("Cat_Id").split("-");
            String[] ratings = call.get("Selected_Rating").split("-");
            JSONArray categories = pol.optJSONArray("Feedback");
            if (categories == null || ids.length != ratings.length || ids.length != categories.length()) {
                return InsurerService.failure("Please select all rating's");
            }
            JSONObject mine = new JSONObject();
            for (int i = 0; i < ids.length; i++) {
                if (option(categories, "cat_id", ids[i]) == null
                        || option(s.data.getJSONArray("feedbackRatings"), "Value", ratings[i]) == null) {
                    return InsurerService.failure("Please select all rating's");
                }
                mine.put(ids[i], ratings[i]);
            }
            if (!emp.has("EnrollmentFeedback")) {
                emp.put("EnrollmentFeedback", new JSONObject());
            }
            emp.getJSONObject("EnrollmentFeedback").put(pol.getString("Pr_id"), mine);
            s.log("enrolment feedback on " + pol.getString("Pr_id") + " from " + emp.getString("Polholderid") + ": " + mine);
            return new JSONObject().put("requeststatus", new JSONArray().put(new JSONObject()
                    .put("status", "Success").put("errormessage", "Thank you for your feedback.")));
        }));
    }

    private static Object confirmGmc(InsurerService s, InsurerService.Call call, JSONObject emp, JSONObject pol,
                                     JSONObject enr) throws Exception {
        JSONObject sh = shared(s, emp, pol, enr);
        List<JSONObject> covered = coveredMembers(pol, sh);
        if (covered.isEmpty()) {
            return InsurerService.failure("Please add at least one member to cover.");
        }
        for (JSONObject m : covered) {
            if (baseSaId(pol, sh, m).isEmpty()) {
                return InsurerService.failure("Please select the Sum Insured amount.");
            }
        }
        double[] p = gmcPremiums(pol, sh);
        double[] f = flexiPremium(s, emp, pol, enr);
        Object reply = confirm(s, call, emp, pol, enr, p[0] + p[2] + f[0], p[1] + p[3] + f[1]);
        if (reply instanceof JSONArray) {
            writeGmc(s, emp, pol, enr);
        }
        return reply;
    }

    /** Marks the enrolment confirmed and answers with the status, refund and payment parameters. */
    private static Object confirm(InsurerService s, InsurerService.Call call, JSONObject emp, JSONObject pol,
                                  JSONObject enr, double premium, double tax) throws Exception {
        if (daysLeft(pol) < 0) {
            return InsurerService.failure(CLOSED);
        }
        premium = round2(premium);
        tax = round2(tax);
        double total = round2(premium + tax);
        try {
            if (Math.abs(Double.parseDouble(call.get("total_Amt")) - total) > 2) {
                s.log("confirm " + pol.getString("Pr_id") + ": the screen showed " + call.get("total_Amt") + ", the premium is " + money(total));
            }
        } catch (NumberFormatException ignored) {
            s.log("confirm " + pol.getString("Pr_id") + ": no readable total_Amt (" + call.get("total_Amt") + ")");
        }
        JSONObject sh = shared(s, emp, pol, enr);
        JSONObject before = enr.optJSONObject("Confirmed");
        boolean wasPaid = before != null && "C".equals(enr.optString("Enr_status")) && !"Y".equals(enr.optString("PaymentPending"));
        double due = wasPaid ? round2(total - before.optDouble("Total", 0)) : total;
        JSONObject snapshot = new JSONObject().put("Premium", premium).put("Tax", tax).put("Total", total)
                .put("Date", LocalDate.now().format(DATE));
        enr.put("Confirmed", snapshot);
        enr.put("Enr_status", "C");
        JSONObject refund = new JSONObject().put("is_Refund", "N").put("refundmessage", "");
        JSONObject gateway = new JSONObject();
        String message = "Enrolment Successfully Done";
        if (due < 0) {
            refund.put("is_Refund", "Y").put("refundmessage", "Your enrolment has been updated. Rs " + money(-due)
                    + (paysOnline(pol) ? " will be refunded to your bank account." : " will be adjusted in your salary."));
            enr.remove("PaymentPending");
            addTransaction(sh, due, "Refund Initiated");
        } else if (due > 0 && paysOnline(pol)) {
            enr.put("PaymentPending", "Y");
            // A payment still pending is asked for again, not added to.
            JSONObject pending = null;
            for (JSONObject t : list(sh.optJSONArray("transactions"))) {
                if (t.optString("status").equals("Payment Pending")) {
                    pending = t;
                }
            }
            String txn;
            if (pending != null) {
                pending.put("amount", whole(due)).put("transactiondate", LocalDate.now().format(DATE));
                txn = pending.getString("transactionid");
            } else {
                txn = addTransaction(sh, due, "Payment Pending");
            }
            JSONObject pg = s.data.optJSONObject("paymentGateway");
            gateway.put("MerchantKey", pg == null ? "" : pg.optString("MerchantKey"))
                    .put("Salt", pg == null ? "" : pg.optString("Salt"))
                    .put("TransactionID", txn)
                    .put("Amount", money(due))
                    .put("Email", emp.optString("email"))
                    .put("ProductInfo", name(s, pol))
                    .put("FirstName", emp.optString("name"))
                    .put("Phone", emp.optString("Mobileno"));
            message = "Your enrolment is saved. Please pay Rs " + money(due) + " to complete it.";
        } else {
            enr.remove("PaymentPending");
            if (due > 0) {
                addTransaction(sh, due, "Salary Deduction");
            }
        }
        s.log("enrolment in " + pol.getString("Pr_id") + " confirmed for " + emp.getString("Polholderid") + ": premium "
                + money(premium) + " + GST " + money(tax) + " = " + money(total) + (due != total ? ", due now " + money(due) : ""));
        return new JSONArray().put(new JSONObject()
                .put("RespaonseStatus", new JSONObject().put("status", "Success").put("errormessage", message))
                .put("RefundPremium", refund)
                .put("PGRequestParameter", gateway));
    }

    private static String addTransaction(JSONObject sh, double amount, String status) throws JSONException {
        if (!sh.has("transactions")) {
            sh.put("transactions", new JSONArray());
        }
        JSONArray t = sh.getJSONArray("transactions");
        String id;
        int n = t.length() + 1;
        do {
            id = "TXN" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd", Locale.ROOT)) + String.format(Locale.ROOT, "%02d", n++);
        } while (option(t, "transactionid", id) != null);
        t.put(new JSONObject().put("transactionid", id).put("transactiondate", LocalDate.now().format(DATE))
                .put("amount", whole(amount)).put("status", status));
        return id;
    }

    private static JSONObject transactions(JSONObject sh) throws JSONException {
        JSONObject list = new JSONObject();
        for (JSONObject t : list(sh.optJSONArray("transactions"))) {
            list.put("transaction details" + (list.length() + 1), new JSONObject()
                    .put("transactionid", t.optString("transactionid")).put("transactiondate", t.optString("transactiondate"))
                    .put("amount", t.optString("amount")).put("status", t.optString("status")));
        }
        return list;
    }

    private static JSONObject differential(JSONObject enr, double total) throws JSONException {
        JSONObject before = enr.optJSONObject("Confirmed");
        if (before == null || !"C".equals(enr.optString("Enr_status")) || "Y".equals(enr.optString("PaymentPending"))) {
            return new JSONObject().put("is_diff", "N").put("refundmessage", "").put("PayablePremium", money(total));
        }
        double diff = round2(total - before.optDouble("Total", 0));
        String message = diff < 0 ? "Rs " + money(-diff) + " of the premium already paid will be refunded."
                : diff > 0 ? "You pay only the difference of Rs " + money(diff) + " over the premium already paid."
                : "Your premium is unchanged.";
        return new JSONObject().put("is_diff", "Y").put("refundmessage", message).put("PayablePremium", money(diff));
    }

    private static String paymentMessage(JSONObject pol, double total) {
        if (total <= 0) {
            return "";
        }
        return paysOnline(pol) ? "Rs " + money(total) + " is payable online when you submit."
                : "Rs " + money(total) + " will be recovered from your salary.";
    }

    private static String premiumText(JSONObject enr) {
        JSONObject c = enr.optJSONObject("Confirmed");
        if (c == null || !"C".equals(enr.optString("Enr_status"))) {
            return "You have not enrolled yet.";
        }
        return "Total premium Rs " + money(c.optDouble("Total", 0)) + " including GST, confirmed on " + c.optString("Date") + "."
                + ("Y".equals(enr.optString("PaymentPending")) ? " The payment is pending." : "");
    }

    // ------------------------------------------------------------------------------------------
    // Nominees (E14): GPAGTL... (drawer), plain (GPA step), GTL... (GTL step)
    // ------------------------------------------------------------------------------------------

    private static void registerNominees(InsurerService s) {
        s.method("GetGPAGTLNomineeDetails", call -> {
            JSONObject emp = s.employee(call);
            if (emp == null) {
                return InsurerService.failure(NO_ACCESS);
            }
            JSONObject list = new JSONObject();
            JSONObject enrolments = emp.optJSONObject("Enrollment");
            for (JSONObject pol : list(s.data.optJSONArray("enrollmentPolicies"))) {
                if (enrolments != null && enrolments.has(pol.getString("Pr_id")) && nomineesAllowed(pol)) {
                    list.put("No" + (list.length() + 1), new JSONObject()
                            .put("GTLPolRul_Id", pol.getString("Pr_id"))
                            .put("GTLPolRul_PolDispName", name(s, pol)));
                }
            }
            if (list.length() == 0) {
                return InsurerService.failure("None of your policies takes nominees.");
            }
            return new JSONArray().put(new JSONObject().put("Policy", list));
        });
        // {method prefix, key prefix of the replies, name of the details method}
        for (String[] v : new String[][]{{"GPAGTL", "GTL", "GetGPAGTLRelationDetails"}, {"", "GPA", "GetNomineeDetails"},
                {"GTL", "GTL", "GTLGetNomineeDetails"}}) {
            String prefix = v[0];
            String keys = v[1];
            s.method(v[2], nomineeMethod(s, (call, emp, pol, enr) -> nomineeReply(s, emp, pol, enr, keys, true)));
            s.method(prefix + "AddUpdateNomineeMembers", nomineeMethod(s, (call, emp, pol, enr) -> saveNominee(s, call, emp, pol, enr, keys, !prefix.equals("GPAGTL"))));
            s.method(prefix + "DeleteNomineeMembers", nomineeMethod(s, (call, emp, pol, enr) -> {
                JSONArray list = nominees(enr);
                String id = keyed(call.json, "DNom_id");
                int index = -1;
                for (int i = 0; i < list.length(); i++) {
                    if (list.getJSONObject(i).getString("id").equals(id)) {
                        index = i;
                    }
                }
                if (index < 0) {
                    return InsurerService.failure("Nominee not found.");
                }
                list.remove(index);
                enr.put("NomineeStatus", "P");
                enr.remove("NomineesSubmittedOn");
                enr.remove("NomineeForm");
                s.log("nominee " + id + " of policy " + pol.getString("Pr_id") + " deleted for " + emp.getString("Polholderid"));
                return nomineeReply(s, emp, pol, enr, keys, false);
            }));
            s.method(prefix + "NomineeFormPDF", nomineeMethod(s, (call, emp, pol, enr) -> {
                if (nominees(enr).length() == 0) {
                    return InsurerService.failure("Please add a nominee first.");
                }
                return new JSONArray().put(new JSONObject().put("FormPDF",
                        new JSONObject().put("PDFContent", b64(nominationForm(s, emp, pol, enr)))));
            }));
            s.method(prefix + "ConfirmNomineeMembers", nomineeMethod(s, (call, emp, pol, enr) -> {
                if (nominees(enr).length() == 0) {
                    return InsurerService.failure("Please add a nominee first.");
                }
                double share = totalShare(enr, null);
                if (Math.abs(share - 100) > 0.001) {
                    return InsurerService.failure("The shares of all nominees must add up to 100%. They now add up to " + number(share) + "%.");
                }
                boolean upload = "Y".equals(nomineeRule(pol).optString("UpldDocFlag"));
                enr.put("NomineeStatus", upload && !enr.has("NomineeForm") ? "U" : "C");
                enr.put("NomineesSubmittedOn", LocalDate.now().format(DATE));
                s.log("nominees of policy " + pol.getString("Pr_id") + " submitted by " + emp.getString("Polholderid"));
                String guide = "<p>Your nomination for <b>" + esc(name(s, pol)) + "</b> has been submitted.</p>"
                        + (upload ? "<p>Print the nomination form, sign it and upload a scan or photo of it to complete the nomination.</p>" : "");
                return new JSONArray().put(new JSONObject().put("UserGuide", new JSONObject().put("Message", b64(guide))));
            }));
            s.method(prefix + "UploadNomineeForm", nomineeMethod(s, (call, emp, pol, enr) -> {
                JSONObject file = jsonObject(call.get("Request_Data"));
                String content = file.optString("File_Content").replaceAll("\\s", "");
                if (content.isEmpty()) {
                    return InsurerService.failure("Kindly Upload File.");
                }
                if (nominees(enr).length() == 0) {
                    return InsurerService.failure("Please add a nominee first.");
                }
                enr.put("NomineeForm", new JSONObject()
                        .put("File_Name", file.optString("File_Name"))
                        .put("FileType", file.optString("FileType", call.get("FileType")))
                        .put("File_Content", content)
                        .put("UploadedOn", LocalDate.now().format(DATE)));
                if (enr.has("NomineesSubmittedOn")) {
                    enr.put("NomineeStatus", "C");
                }
                s.log("nomination form of policy " + pol.getString("Pr_id") + " uploaded by " + emp.getString("Polholderid")
                        + " (" + file.optString("File_Name") + ", " + content.length() + " Base64 characters)");
                return new JSONObject().put("RespaonseStatus", new JSONArray().put(new JSONObject()
                        .put("status", "Success").put("errormessage", "Nomination form uploaded successfully.")));
            }));
        }
    }

    private static InsurerService.Method nomineeMethod(InsurerService s, PolicyMethod body) {
        return policyMethod(s, (call, emp, pol, enr) -> {
            if (!nomineesAllowed(pol)) {
                return InsurerService.failure("This policy takes no nominees.");
            }
            return body.answer(call, emp, pol, enr);
        });
    }

    private static boolean nomineesAllowed(JSONObject pol) {
        JSONObject rule = nomineeRule(pol);
        return rule != null && "Y".equals(rule.optString("NomineeFlg"));
    }

    private static JSONObject nomineeRule(JSONObject pol) {
        JSONObject plan = pol.optJSONObject("gpa") != null ? pol.optJSONObject("gpa") : pol.optJSONObject("gtl");
        return plan == null ? null : plan.optJSONObject("Nominee");
    }

    private static JSONArray nominees(JSONObject enr) throws JSONException {
        if (!enr.has("Nominees")) {
            enr.put("Nominees", new JSONArray());
        }
        return enr.getJSONArray("Nominees");
    }

    private static double totalShare(JSONObject enr, String except) throws JSONException {
        double total = 0;
        for (JSONObject n : list(nominees(enr))) {
            if (!n.getString("id").equals(except)) {
                total += Double.parseDouble(n.getString("share"));
            }
        }
        return total;
    }

    /** A value whose key ends with the given suffix (GPADNom_..., GPaDNom_..., GTLDNom_..., any casing). */
    private static String keyed(JSONObject data, String suffix) {
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String k = it.next();
            if (k.toLowerCase(Locale.ROOT).endsWith(suffix.toLowerCase(Locale.ROOT))) {
                return data.optString(k, "");
            }
        }
        return "";
    }

    private static Object saveNominee(InsurerService s, InsurerService.Call call, JSONObject emp, JSONObject pol,
                                      JSONObject enr, String keys, boolean appointeeAsked) throws Exception {
        JSONObject data = jsonObject(call.get("NomineeData"));
        boolean update = "U".equalsIgnoreCase(str(data, "addeditFlag"));
        JSONArray relations = s.data.getJSONArray("nomineeRelations");
        String name = keyed(data, "DNom_NomNm").trim();
        if (name.isEmpty()) {
            return InsurerService.failure("Kindly enter Nominee Name.");
        }
        String relationId = keyed(data, "DNom_fr_id");
        if (option(relations, "fr_id", relationId) == null) {
            return InsurerService.failure("Kindly select Relation.");
        }
        LocalDate dob = parseDate(keyed(data, "DNom_DOB"));
        if (dob == null || dob.isAfter(LocalDate.now())) {
            return InsurerService.failure("Kindly select Date of Birth.");
        }
        String shareText = keyed(data, "DNom_SharePer").trim();
        double share;
        try {
            share = Double.parseDouble(shareText);
        } catch (NumberFormatException e) {
            share = 0;
        }
        if (share < 1 || share > 100) {
            return InsurerService.failure("Kindly enter Share Percentage between 1 and 100 %");
        }
        JSONObject existing = null;
        if (update) {
            existing = option(nominees(enr), "id", keyed(data, "DNom_id"));
            if (existing == null) {
                return InsurerService.failure("Nominee not found.");
            }
        }
        double others = totalShare(enr, existing == null ? null : existing.getString("id"));
        if (others + share > 100.0001) {
            return InsurerService.failure("The shares of all nominees cannot exceed 100%. " + number(100 - others) + "% is left to assign.");
        }
        boolean minor = Period.between(dob, LocalDate.now()).getYears() < 18;
        String appName = keyed(data, "DNom_AppNomNm").trim();
        String appRel = keyed(data, "DNom_Appfr_id");
        LocalDate appDob = parseDate(keyed(data, "DNom_AppDOB"));
        if (minor && appointeeAsked) { // the drawer's page asks no appointee: its minors are taken as sent
            if (appName.isEmpty() || option(relations, "fr_id", appRel) == null || appDob == null) {
                return InsurerService.failure("The nominee is a minor: kindly enter the appointee's name, relation and date of birth.");
            }
            if (Period.between(appDob, LocalDate.now()).getYears() < 18) {
                return InsurerService.failure("The appointee must be at least 18 years old.");
            }
        }
        JSONObject n = existing;
        if (n == null) {
            int next = enr.optInt("NextNominee", nominees(enr).length() + 1);
            String id;
            do {
                id = pol.getString("Pr_id") + String.format(Locale.ROOT, "%02d", next++);
            } while (option(nominees(enr), "id", id) != null);
            enr.put("NextNominee", next);
            n = new JSONObject().put("id", id);
            nominees(enr).put(n);
        }
        n.put("name", name).put("fr_id", relationId).put("dob", dob.format(DATE))
                .put("address", keyed(data, "DNom_Address").trim().replace("~", ",")) // the app sends commas as ~
                .put("contact", keyed(data, "DNom_ContactNo").trim())
                .put("email", keyed(data, "DNom_EmailId").trim())
                .put("share", shareText)
                .put("appName", minor ? appName : "")
                .put("appFrId", minor ? appRel : "")
                .put("appDob", minor && appDob != null ? appDob.format(DATE) : "");
        // A changed nomination needs a new signed form.
        enr.put("NomineeStatus", "P");
        enr.remove("NomineesSubmittedOn");
        enr.remove("NomineeForm");
        s.log("nominee " + n.getString("id") + " (" + name + ", " + shareText + "%) of policy " + pol.getString("Pr_id")
                + (update ? " updated" : " added") + " for " + emp.getString("Polholderid"));
        return nomineeReply(s, emp, pol, enr, keys, false);
    }

    private static JSONArray nomineeReply(InsurerService s, JSONObject emp, JSONObject pol, JSONObject enr, String keys,
                                          boolean withRelations) throws JSONException {
        JSONArray relations = s.data.getJSONArray("nomineeRelations");
        String status = enr.optString("NomineeStatus", "P");
        JSONObject members = new JSONObject();
        for (JSONObject n : list(nominees(enr))) {
            JSONObject rel = option(relations, "fr_id", n.optString("fr_id"));
            members.put("No" + (members.length() + 1), new JSONObject()
                    .put(keys + "DNom_id", n.getString("id"))
                    .put(keys + "Nom_Id", "NOM" + pol.getString("Pr_id") + emp.getString("Polholderid"))
                    .put(keys + "Nom_Ph_id", emp.getString("Polholderid"))
                    .put(keys + "DNom_NomNm", n.optString("name"))
                    .put("fr_fmly_id", n.optString("fr_id"))
                    .put("fr_nm", rel == null ? "" : rel.getString("fr_nm"))
                    .put(keys + "DNom_DOB", shownDate(n.optString("dob")))
                    .put(keys + "DNom_SharePer", n.optString("share"))
                    .put(keys + "DNom_Address", n.optString("address"))
                    .put(keys + "DNom_ContactNo", n.optString("contact"))
                    .put(keys + "DNom_EmailId", n.optString("email"))
                    .put("Nom_fr_id", n.optString("fr_id"))
                    .put(keys + "Nom_status", status)
                    .put(keys + "DNom_AppNm", n.optString("appName"))
                    .put(keys + "DNom_Appfr_id", n.optString("appFrId"))
                    .put(keys + "DNom_AppDOB", n.optString("appDob").isEmpty() ? "" : shownDate(n.optString("appDob"))));
        }
        boolean complete = members.length() > 0 && Math.abs(totalShare(enr, null) - 100) < 0.001;
        JSONObject reply = new JSONObject()
                .put("PrintVisible", complete ? "Y" : "N")
                .put("chbChecked", "P".equals(status) ? "N" : "Y")
                .put("btnSbmtEnable", complete && "P".equals(status) ? "Y" : "N")
                .put("BtnFinalSubmitEnable", complete && "P".equals(status) ? "Y" : "N")
                .put("btnRstEnable", "Y")
                .put(keys + "Nom_status", status)
                .put("NominationMembers", members);
        if (withRelations) {
            JSONObject family = new JSONObject();
            for (JSONObject r : list(relations)) {
                family.put("No" + (family.length() + 1), r);
            }
            reply.put("FamilyRelation", family);
        }
        return new JSONArray().put(reply);
    }

    /** The nomination form, as HTML: the screens show it in a web view and print it from there. */
    private static String nominationForm(InsurerService s, JSONObject emp, JSONObject pol, JSONObject enr) throws JSONException {
        JSONArray relations = s.data.getJSONArray("nomineeRelations");
        StringBuilder html = new StringBuilder()
                .append("<h3>Nomination form - ").append(esc(name(s, pol))).append("</h3>")
                .append("<p>Insurer: ").append(esc(insurer(s, pol)))
                .append("<br>Employer: ").append(esc(emp.optString("client")))
                .append("<br>Employee: ").append(esc(emp.optString("name"))).append(" (").append(esc(emp.optString("EmpCode"))).append(")")
                .append("<br>Nomination no: NOM").append(pol.getString("Pr_id")).append(emp.getString("Polholderid")).append("</p>")
                .append("<table border=\"1\" cellpadding=\"4\" cellspacing=\"0\"><tr><th>Nominee</th><th>Relation</th>"
                        + "<th>Date of birth</th><th>Share %</th><th>Address</th><th>Appointee</th></tr>");
        for (JSONObject n : list(nominees(enr))) {
            JSONObject rel = option(relations, "fr_id", n.optString("fr_id"));
            html.append("<tr><td>").append(esc(n.optString("name")))
                    .append("</td><td>").append(esc(rel == null ? "" : rel.getString("fr_nm")))
                    .append("</td><td>").append(esc(n.optString("dob")))
                    .append("</td><td>").append(esc(n.optString("share")))
                    .append("</td><td>").append(esc(n.optString("address")))
                    .append("</td><td>").append(n.optString("appName").isEmpty() ? "-"
                            : esc(n.optString("appName") + " (born " + n.optString("appDob") + ")"))
                    .append("</td></tr>");
        }
        return html.append("</table><p>I nominate the persons above to receive the benefits of this policy in the shares shown.</p>")
                .append("<p>Signature of the employee: ____________________ &nbsp; Date: ______________</p>").toString();
    }

    // ------------------------------------------------------------------------------------------
    // Plans, shared enrolments, members
    // ------------------------------------------------------------------------------------------

    private static InsurerService.Method policyMethod(InsurerService s, PolicyMethod body) {
        return call -> {
            JSONObject emp = s.employee(call);
            if (emp == null) {
                return InsurerService.failure(NO_ACCESS);
            }
            String prId = call.get("pr_id");
            JSONObject pol = plan(s, prId);
            JSONObject enrolments = emp.optJSONObject("Enrollment");
            JSONObject enr = enrolments == null ? null : enrolments.optJSONObject(prId);
            if (pol == null || enr == null) {
                return InsurerService.failure(NOT_ELIGIBLE);
            }
            return body.answer(call, emp, pol, enr);
        };
    }

    /** One member's premium at the sum insured drpSIns, among the plan's options of that name. */
    private static PolicyMethod memberPremium(InsurerService s, String options, String missing) {
        return (call, emp, pol, enr) -> {
            JSONObject m = find(members(shared(s, emp, pol, enr)), call.get("pgr_id"));
            JSONObject option = option(gmc(pol).getJSONArray(options), "sa_id", call.get("drpSIns"));
            if (m == null || option == null) {
                return InsurerService.failure(missing);
            }
            return new JSONArray().put(new JSONObject().put("Premium", money(ratePremium(option, age(m)))));
        };
    }

    private static InsurerService.Method gmcMethod(InsurerService s, PolicyMethod body) {
        return planMethod(s, "gmc", body);
    }

    private static InsurerService.Method gpaMethod(InsurerService s, PolicyMethod body) {
        return planMethod(s, "gpa", body);
    }

    private static InsurerService.Method gtlMethod(InsurerService s, PolicyMethod body) {
        return planMethod(s, "gtl", body);
    }

    private static InsurerService.Method planMethod(InsurerService s, String kind, PolicyMethod body) {
        return policyMethod(s, (call, emp, pol, enr) -> pol.optJSONObject(kind) == null
                ? InsurerService.failure("This step does not apply to " + name(s, pol) + ".")
                : body.answer(call, emp, pol, enr));
    }

    /** The enrolment plan of a policy. */
    private static JSONObject plan(InsurerService s, String prId) throws JSONException {
        return option(s.data.optJSONArray("enrollmentPolicies"), "Pr_id", prId);
    }

    /** The policy of the "policies" catalogue the plan belongs to, if it is there. */
    private static JSONObject catalogued(InsurerService s, JSONObject pol) throws JSONException {
        return option(s.data.optJSONArray("policies"), "Pr_id", pol.getString("Pr_id"));
    }

    private static String name(InsurerService s, JSONObject pol) throws JSONException {
        JSONObject c = catalogued(s, pol);
        return c != null ? c.optString("name") : pol.optString("Policy Name");
    }

    private static String insurer(InsurerService s, JSONObject pol) throws JSONException {
        JSONObject c = catalogued(s, pol);
        return c != null ? c.optString("insurer") : pol.optString("IcName");
    }

    private static String policyExpiry(InsurerService s, JSONObject pol) throws JSONException {
        JSONObject c = catalogued(s, pol);
        if (c != null && !c.optString("validTo").isEmpty()) {
            return c.getString("validTo");
        }
        LocalDate end = parseDate(pol.optString("EnrolmentEndDate"));
        return end == null ? "" : end.plusYears(1).format(DATE);
    }

    /**
     * The employee's shared enrolment entry of the policy ("enrolments", read by the policy
     * screens), made when the employee enrols for the first time; for a plan outside the
     * catalogue, the enrolment state itself.
     */
    private static JSONObject shared(InsurerService s, JSONObject emp, JSONObject pol, JSONObject enr) throws JSONException {
        if (catalogued(s, pol) == null) {
            return enr;
        }
        if (!emp.has("enrolments")) {
            emp.put("enrolments", new JSONArray());
        }
        JSONObject en = option(emp.getJSONArray("enrolments"), "Pr_id", pol.getString("Pr_id"));
        if (en == null) {
            en = new JSONObject().put("Pr_id", pol.getString("Pr_id"));
            if (pol.optJSONObject("gmc") != null) {
                JSONObject self = new JSONObject().put("pmb_id", newMemberId(s)).put("name", emp.optString("name"))
                        .put("relation", "Self").put("Fr_id", "1").put("gender", normalGender(emp.optString("gender")))
                        .put("dob", emp.optString("DOB")).put("tpaId", "").put("cardIssued", false).put("Flag", "E");
                en.put("groupName", "Employee Only").put("sumInsured", "0").put("premium", "0")
                        .put("members", new JSONArray().put(self));
            }
            emp.getJSONArray("enrolments").put(en);
        }
        return en;
    }

    private static JSONArray members(JSONObject sh) throws JSONException {
        if (!sh.has("members")) {
            sh.put("members", new JSONArray());
        }
        return sh.getJSONArray("members");
    }

    private static JSONArray deleted(JSONObject enr) throws JSONException {
        if (!enr.has("DeletedMembers")) {
            enr.put("DeletedMembers", new JSONArray());
        }
        return enr.getJSONArray("DeletedMembers");
    }

    /** The members the plan covers (the employee is left out where the plan covers only dependants). */
    private static List<JSONObject> coveredMembers(JSONObject pol, JSONObject sh) throws JSONException {
        JSONObject gmc = gmc(pol);
        boolean coverSelf = !"N".equals(gmc.optString("CoverSelf"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : list(members(sh))) {
            if (coverSelf || !"1".equals(frId(gmc, m))) {
                list.add(m);
            }
        }
        return list;
    }

    private static String id(JSONObject m) {
        return m.optString("pmb_id");
    }

    private static JSONObject find(JSONArray members, String id) throws JSONException {
        int i = indexOf(members, id);
        return i < 0 ? null : members.getJSONObject(i);
    }

    private static int indexOf(JSONArray members, String id) throws JSONException {
        for (int i = 0; i < members.length(); i++) {
            if (id(members.getJSONObject(i)).equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** The relation id of a member: stored, else "1" for the employee, else the plan's id of its relation name. */
    private static String frId(JSONObject gmc, JSONObject m) throws JSONException {
        if (!m.optString("Fr_id").isEmpty()) {
            return m.getString("Fr_id");
        }
        String relation = m.optString("relation");
        if (relation.equalsIgnoreCase("Self")) {
            return "1";
        }
        for (JSONObject r : list(gmc.getJSONArray("Relations"))) {
            if (r.getString("Relation").equalsIgnoreCase(relation)) {
                return r.getString("Fr_id");
            }
        }
        return "";
    }

    /** First, middle and last name: stored, else split from the full name. */
    private static String[] nameParts(JSONObject m) {
        if (m.has("f_name")) {
            return new String[]{m.optString("f_name"), m.optString("m_name"), m.optString("l_name")};
        }
        String[] words = m.optString("name").trim().split(" +");
        if (words.length == 1) {
            return new String[]{words[0], "", ""};
        }
        StringBuilder middle = new StringBuilder();
        for (int i = 1; i < words.length - 1; i++) {
            middle.append(middle.length() > 0 ? " " : "").append(words[i]);
        }
        return new String[]{words[0], middle.toString(), words[words.length - 1]};
    }

    private static String newMemberId(InsurerService s) throws JSONException {
        long max = 0;
        for (JSONObject e : list(s.data.optJSONArray("employees"))) {
            for (JSONObject en : list(e.optJSONArray("enrolments"))) {
                for (JSONObject m : list(en.optJSONArray("members"))) {
                    max = Math.max(max, parseLong(id(m)));
                }
            }
            JSONObject enrolments = e.optJSONObject("Enrollment");
            for (Iterator<String> it = enrolments == null ? null : enrolments.keys(); it != null && it.hasNext(); ) {
                JSONObject enr = enrolments.optJSONObject(it.next());
                if (enr != null) {
                    for (JSONObject m : list(enr.optJSONArray("members"))) {
                        max = Math.max(max, parseLong(id(m)));
                    }
                    for (JSONObject m : list(enr.optJSONArray("DeletedMembers"))) {
                        max = Math.max(max, parseLong(id(m)));
                    }
                }
            }
        }
        return String.valueOf(max == 0 ? 800001 : max + 1);
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject gmc(JSONObject pol) throws JSONException {
        return pol.getJSONObject("gmc");
    }

    private static JSONObject relation(JSONObject gmc, String frId) throws JSONException {
        return option(gmc.getJSONArray("Relations"), "Fr_id", frId);
    }

    private static boolean isVoluntary(JSONObject pol) {
        return !"ES".equals(pol.optString("pr_type"));
    }

    private static boolean paysOnline(JSONObject pol) {
        return "Online".equals(pol.optString("PaymentMode"));
    }

    private static double taxPercent(JSONObject pol) {
        return pol.optDouble("ServiceTaxPerc", 18);
    }

    private static long daysLeft(JSONObject pol) {
        LocalDate end = parseDate(pol.optString("EnrolmentEndDate"));
        return end == null ? -1 : ChronoUnit.DAYS.between(LocalDate.now(), end);
    }

    private static JSONObject endDate(JSONObject pol) throws JSONException {
        return new JSONObject().put("EnrollEndDate", new JSONObject().put("LastDate", pol.optString("EnrolmentEndDate")));
    }

    private static String selectedId(JSONObject holder, String key) {
        JSONObject o = holder.optJSONObject(key);
        return o == null ? "" : o.optString("SumInsuredId");
    }

    /** The sum insured of a section of the shared enrolment's "covers", or -1. */
    private static long coverSum(JSONObject sh, String section) throws JSONException {
        for (JSONObject c : list(sh.optJSONArray("covers"))) {
            if (c.optString("section").equals(section)) {
                return (long) Double.parseDouble(c.optString("sumInsured", "0"));
            }
        }
        return -1;
    }

    private static JSONObject bySum(JSONArray options, long sum) throws JSONException {
        for (JSONObject o : list(options)) {
            if (o.getLong("SumInsured") == sum) {
                return o;
            }
        }
        return null;
    }

    private static JSONObject option(JSONArray list, String key, String value) throws JSONException {
        for (JSONObject o : list(list)) {
            if (value != null && o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static boolean contains(JSONArray list, String value) throws JSONException {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** The objects of a JSON array (none for null). */
    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                list.add(o);
            }
        }
        return list;
    }

    private static double ratePremium(JSONObject option, int age) throws JSONException {
        JSONArray rates = option.getJSONArray("Rates");
        for (JSONObject r : list(rates)) {
            if (age <= r.getInt("MaxAge")) {
                return r.getDouble("Premium");
            }
        }
        return rates.getJSONObject(rates.length() - 1).getDouble("Premium");
    }

    private static int age(JSONObject m) {
        LocalDate dob = parseDate(m.optString("dob"));
        return dob == null ? 0 : Period.between(dob, LocalDate.now()).getYears();
    }

    private static String normalGender(String g) {
        String t = g.trim().toLowerCase(Locale.ROOT);
        if (t.equals("male") || t.equals("m")) {
            return "Male";
        }
        if (t.equals("female") || t.equals("f")) {
            return "Female";
        }
        if (t.equals("others") || t.equals("other") || t.equals("o")) {
            return "Others";
        }
        return "";
    }

    static LocalDate parseDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        String t = text.trim().replace('/', '-');
        for (DateTimeFormatter f : new DateTimeFormatter[]{DATE, LOOSE_DATE, SHOWN_DATE}) {
            try {
                return LocalDate.parse(f == SHOWN_DATE ? text.trim() : t, f);
            } catch (DateTimeParseException ignored) {
                // the next form
            }
        }
        return null;
    }

    /** Dates as the nominee screens show them, e.g. "05 Mar 2000". */
    private static String shownDate(String ddMMyyyy) {
        LocalDate d = parseDate(ddMMyyyy);
        return d == null ? ddMMyyyy : d.format(SHOWN_DATE);
    }

    private static String str(JSONObject o, String key) {
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            if (k.equalsIgnoreCase(key)) {
                return o.optString(k, "");
            }
        }
        return "";
    }

    private static JSONObject jsonObject(String text) {
        try {
            String t = text.trim();
            if (t.startsWith("[")) {
                JSONArray a = new JSONArray(t);
                return a.length() > 0 && a.optJSONObject(0) != null ? a.getJSONObject(0) : new JSONObject();
            }
            return t.startsWith("{") ? new JSONObject(t) : new JSONObject();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static JSONArray jsonArray(String text) {
        try {
            String t = text.trim();
            if (t.startsWith("{")) {
                return new JSONArray().put(new JSONObject(t));
            }
            return t.startsWith("[") ? new JSONArray(t) : new JSONArray();
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static void copyInto(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            to.put(k, from.get(k));
        }
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** An amount in whole rupees, as the shared enrolments keep them. */
    private static String whole(double v) {
        return String.valueOf(Math.round(v));
    }

    /** 18 for 18.0, 12.5 for 12.5. */
    private static String number(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------------------------------------
    // Files under /files/enrollment/: benefit manuals, underwriting forms, insurer logos
    // ------------------------------------------------------------------------------------------

    private static String logoUrl(InsurerService s, JSONObject pol) {
        String file = pol.optString("IC_Logo");
        return file.isEmpty() ? "" : s.baseUrl() + FILES + file;
    }

    /** Keeps a file made from the data (in "enrollmentFiles") and returns its address. */
    private static String putFile(InsurerService s, String file, String type, byte[] content) throws JSONException {
        if (!s.data.has("enrollmentFiles")) {
            s.data.put("enrollmentFiles", new JSONObject());
        }
        s.data.getJSONObject("enrollmentFiles").put(file, new JSONObject()
                .put("contentType", type).put("base64", Base64.getEncoder().encodeToString(content)));
        return s.baseUrl() + FILES + file;
    }

    private static void serveFile(InsurerService s, HttpExchange exchange) throws IOException {
        String file = exchange.getRequestURI().getPath().substring(FILES.length());
        byte[] body = null;
        String type = "application/octet-stream";
        try {
            synchronized (s.data) {
                JSONObject files = s.data.optJSONObject("enrollmentFiles");
                JSONObject f = files == null ? null : files.optJSONObject(file);
                if (f != null) {
                    body = Base64.getDecoder().decode(f.getString("base64"));
                    type = f.getString("contentType");
                } else {
                    for (JSONObject pol : list(s.data.optJSONArray("enrollmentPolicies"))) {
                        if (pol.optString("IC_Logo").equals(file)) {
                            body = logo(pol.optString("LogoColour", "1F5FA8"));
                            type = "image/png";
                        }
                    }
                }
            }
        } catch (Exception e) {
            s.log("file " + exchange.getRequestURI() + ": " + e);
        }
        if (body == null) {
            s.log("no file at " + exchange.getRequestURI());
            body = "Not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        InsurerService.send(exchange, type.equals("text/plain") ? 404 : 200, type, body);
    }

    /** An insurer logo: a 96x48 PNG in the insurer's colour with a white band. */
    static byte[] logo(String colour) {
        int w = 96;
        int h = 48;
        int rgb = Integer.parseInt(colour, 16);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean band = y >= 20 && y < 28 && x >= 12 && x < 84;
                raw.write(band ? 255 : (rgb >> 16) & 255);
                raw.write(band ? 255 : (rgb >> 8) & 255);
                raw.write(band ? 255 : rgb & 255);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            packed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10}, 0, 8);
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
