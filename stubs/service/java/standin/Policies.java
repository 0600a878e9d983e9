/*
 * Stand-in insurer service: the employee's group policies (list, coverage, insured members,
 * exclusions, top-up and flexi benefits) and e-cards (an HTML card from a template, or a PDF card
 * from the TPA), all built from the data: the "policies" catalogue and each employee's
 * "enrolments" (members, top-up, riders, claims, transactions, flexi benefits).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

class Policies {

    static final String NO_RECORD = "No Record Found.";
    static final String CARD_IN_ISSUANCE = "E-card is in process of issuance however in case of health emergency,"
            + " Please visit contact us page (Menu-->Contact Us)";
    private static final String[] TYPES = {"GMC", "GPA", "GTL"};
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.ROOT);

    static void register(InsurerService s) {
        s.method("GetSponseredPolicy", call -> {
            JSONObject e = s.employee(call);
            if (e == null) {
                return InsurerService.failure("Illigle Access.");
            }
            String type = call.get("Type").toUpperCase(Locale.ROOT);
            JSONObject list = new JSONObject();
            for (JSONObject en : enrolments(s, e)) {
                JSONObject p = policy(s, en.getString("Pr_id"));
                if (p.getString("type").equals(type) && !isVoluntary(p)) {
                    list.put("No" + (list.length() + 1), new JSONObject()
                            .put("Pr_id", p.getString("Pr_id"))
                            .put("Policy Name", p.getString("name"))
                            .put("Policy type", p.getString("type")));
                }
            }
            if (list.length() == 0) {
                return InsurerService.failure(NO_RECORD);
            }
            return new JSONObject().put(type, list);
        });

        s.method("GetEnrolledVoluntryPolicy", call -> {
            JSONObject e = s.employee(call);
            if (e == null) {
                return InsurerService.failure("Illigle Access.");
            }
            JSONObject reply = new JSONObject();
            for (String type : TYPES) {
                JSONObject list = new JSONObject();
                for (JSONObject en : enrolments(s, e)) {
                    JSONObject p = policy(s, en.getString("Pr_id"));
                    if (p.getString("type").equals(type) && isVoluntary(p)) {
                        list.put("No" + (list.length() + 1), new JSONObject()
                                .put("Pr_id", p.getString("Pr_id"))
                                .put("Policy Name", p.getString("name"))
                                .put("Type", type));
                    }
                }
                if (list.length() > 0) {
                    reply.put(type, list);
                }
            }
            if (reply.length() == 0) {
                return InsurerService.failure(NO_RECORD);
            }
            return reply;
        });

        for (String type : TYPES) {
            s.method("Get" + type + "CoverageDetails", call -> {
                JSONObject e = s.employee(call);
                if (e == null) {
                    return InsurerService.failure("Illigle Access.");
                }
                JSONObject en = enrolment(s, e, call.get("pr_id"), type);
                if (en == null) {
                    return InsurerService.failure(NO_RECORD);
                }
                String html = coverageHtml(s, e, en, policy(s, en.getString("Pr_id")));
                return new JSONObject().put(type + "CoverageDetails", new JSONObject().put("Policy 1",
                        new JSONObject().put("Benefit_Descriptions", b64(html))));
            });

            s.method("Get" + type + "ExclusionDetails", call -> {
                JSONObject e = s.employee(call);
                if (e == null) {
                    return InsurerService.failure("Illigle Access.");
                }
                JSONObject en = enrolment(s, e, call.get("pr_id"), type);
                if (en == null) {
                    return InsurerService.failure(NO_RECORD);
                }
                JSONObject p = policy(s, en.getString("Pr_id"));
                JSONArray exclusions = p.optJSONArray("exclusions");
                if (exclusions == null || exclusions.length() == 0) {
                    return InsurerService.failure(NO_RECORD);
                }
                StringBuilder html = new StringBuilder("<div style=\"font-family:sans-serif\"><h3>")
                        .append(esc(p.getString("name"))).append("</h3><p>What this policy does not cover:</p><ul>");
                for (int i = 0; i < exclusions.length(); i++) {
                    html.append("<li>").append(esc(exclusions.getString(i))).append("</li>");
                }
                html.append("</ul></div>");
                return new JSONObject().put(type + "ExclusionDetails", new JSONObject().put("Policy 1",
                        new JSONObject().put("Exclusion_Descriptions", b64(html.toString()))));
            });

            // Flexi benefits the employee chose on policies of this type (ClientId and polHolderID
            // come in the JsonString and again as SOAP parameters).
            s.method("Get" + type + "FlexiInsured", call -> {
                JSONObject e = s.employee(call);
                if (e == null) {
                    return InsurerService.failure("Illigle Access.");
                }
                JSONArray list = flexi(s, e, type);
                if (list.length() == 0) {
                    return InsurerService.failure(NO_RECORD);
                }
                return new JSONObject().put(type + "Flexi", list);
            });
        }

        s.method("GetFlexytabMember", call -> {
            JSONObject e = s.employee(call);
            if (e == null) {
                return InsurerService.failure("Illigle Access.");
            }
            JSONArray list = flexi(s, e, null);
            if (list.length() == 0) {
                return InsurerService.failure(NO_RECORD);
            }
            return new JSONObject().put("flexitab", list);
        });

        // The base members of one GMC policy (pr_id), or of all the employee's GMC policies when
        // pr_id is "0" (e-card screen), as an array: members, TopupFlg, PremText,
        // isEnableAddEditMem, TransactionDetails, FlexiFlg, FlexiDetails, GMCEnrolmentContent.
        s.method("GetGMCInsuredDetails", call -> {
            JSONObject e = s.employee(call);
            if (e == null) {
                return InsurerService.failure("Illigle Access.");
            }
            String prId = call.get("pr_id");
            List<JSONObject> chosen = new ArrayList<>();
            if (prId.isEmpty() || prId.equals("0")) {
                for (JSONObject en : enrolments(s, e)) {
                    if (policy(s, en.getString("Pr_id")).getString("type").equals("GMC")
                            && en.optJSONArray("members") != null) {
                        chosen.add(en);
                    }
                }
            } else {
                JSONObject en = enrolment(s, e, prId, "GMC");
                if (en != null && en.optJSONArray("members") != null) {
                    chosen.add(en);
                }
            }
            JSONObject members = new JSONObject();
            JSONObject premText = new JSONObject();
            for (JSONObject en : chosen) {
                JSONObject p = policy(s, en.getString("Pr_id"));
                JSONArray list = en.getJSONArray("members");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject m = list.getJSONObject(i);
                    members.put("Member" + (members.length() + 1), memberRecord(p, en, m,
                            en.getString("groupName"), en.getString("sumInsured"), en.getString("premium"), true));
                    premText.put("Message" + (premText.length() + 1), new JSONObject()
                            .put("SumInsured", en.getString("sumInsured"))
                            .put("msg", p.optString("premiumNote")));
                }
            }
            if (members.length() == 0) {
                return InsurerService.failure(NO_RECORD);
            }
            JSONObject first = chosen.get(0);
            JSONObject p = policy(s, first.getString("Pr_id"));
            JSONObject transactions = new JSONObject();
            JSONArray txns = first.optJSONArray("transactions");
            for (int i = 0; txns != null && i < txns.length(); i++) {
                JSONObject t = txns.getJSONObject(i);
                transactions.put("transaction details" + (i + 1), new JSONObject()
                        .put("transactionid", t.getString("transactionid"))
                        .put("transactiondate", t.getString("transactiondate"))
                        .put("amount", t.getString("amount"))
                        .put("status", t.getString("status")));
            }
            JSONArray flexiDetails = new JSONArray();
            JSONArray flexi = first.optJSONArray("flexi");
            for (int i = 0; flexi != null && i < flexi.length(); i++) {
                JSONObject f = flexi.getJSONObject(i);
                flexiDetails.put(new JSONObject()
                        .put("FlexiRelation", f.getString("relation"))
                        .put("FlexiBenName", f.getString("benefit"))
                        .put("FlexiMemName", f.getString("member"))
                        .put("FlexiPackageName", f.getString("package"))
                        .put("FlexiAmountwithGST", f.getString("premium")));
            }
            return new JSONArray()
                    .put(members)
                    .put(new JSONObject().put("TopupFlg", p.optString("topupOffered", "N")))
                    .put(new JSONObject().put("PremText", premText))
                    .put(new JSONObject().put("isEnableAddEditMem", p.optString("enrolmentOpen", "N")))
                    .put(new JSONObject().put("TransactionDetails", transactions))
                    .put(new JSONObject().put("FlexiFlg", flexiDetails.length() > 0 ? "Y" : "N"))
                    .put(new JSONObject().put("FlexiDetails", flexiDetails))
                    .put(new JSONObject().put("GMCEnrolmentContent", new JSONObject()
                            .put("EnrolmentContentLabel", p.optString("enrolmentLabel"))));
        });

        // The members covered by the employee's GMC top-up, "Member1".."MemberN" and then one
        // PremText entry per member.
        s.method("GetGMCTopupInsuredDetails", call -> {
            JSONObject e = s.employee(call);
            if (e == null) {
                return InsurerService.failure("Illigle Access.");
            }
            JSONObject en = enrolment(s, e, call.get("pr_id"), "GMC");
            JSONObject topup = en == null ? null : en.optJSONObject("topup");
            if (topup == null || topup.getJSONArray("members").length() == 0) {
                return InsurerService.failure(NO_RECORD);
            }
            JSONObject p = policy(s, en.getString("Pr_id"));
            JSONObject reply = new JSONObject();
            JSONObject premText = new JSONObject();
            JSONArray ids = topup.getJSONArray("members");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject m = member(en, ids.getString(i));
                if (m == null) {
                    continue;
                }
                reply.put("Member" + (reply.length() + 1), memberRecord(p, en, m, topup.getString("groupName"),
                        topup.getString("sumInsured"), topup.getString("premium"), false));
                premText.put("Message" + (premText.length() + 1), new JSONObject()
                        .put("SumInsured", topup.getString("sumInsured"))
                        .put("msg", "Top-up premium Rs " + topup.getString("premium") + " is paid by you."));
            }
            if (reply.length() == 0) {
                return InsurerService.failure(NO_RECORD);
            }
            return reply.put("PremText", premText);
        });

        for (String type : new String[]{"GPA", "GTL"}) {
            // Covers of the employee on one GPA/GTL policy, grouped by section ("Base Insured",
            // "Top up Insured" and, for GTL, the rider sections), each "Number 1".."Number N".
            s.method("Get" + type + "InsuredDetails", call -> {
                JSONObject e = s.employee(call);
                if (e == null) {
                    return InsurerService.failure("Illigle Access.");
                }
                JSONObject en = enrolment(s, e, call.get("pr_id"), type);
                JSONArray covers = en == null ? null : en.optJSONArray("covers");
                if (covers == null || covers.length() == 0) {
                    return InsurerService.failure(NO_RECORD);
                }
                JSONObject p = policy(s, en.getString("Pr_id"));
                JSONObject reply = new JSONObject();
                for (int i = 0; i < covers.length(); i++) {
                    JSONObject c = covers.getJSONObject(i);
                    String section = c.getString("section");
                    JSONObject group = reply.optJSONObject(section);
                    if (group == null) {
                        group = new JSONObject();
                        reply.put(section, group);
                    }
                    group.put("Number " + (group.length() + 1), new JSONObject()
                            .put("Insured_Details", c.getString("name") + " - " + e.getString("name"))
                            .put("Sum_Insured", c.getString("sumInsured"))
                            .put("Emp_Premium", c.getString("premium"))
                            .put("Policy_Name", p.getString("name"))
                            .put("Policy_Type", type));
                }
                return reply;
            });
        }

        // The e-card of one member (pmb_id) of a template-card policy: the card as Base64 HTML.
        s.method("GetTemplateBasedEcardsdDetails", call -> {
            JSONObject e = s.employee(call);
            if (e == null) {
                return InsurerService.failure("Illigle Access.");
            }
            JSONObject en = enrolment(s, e, call.get("pr_id"), "GMC");
            JSONObject m = en == null ? null : member(en, call.get("pmb_id"));
            if (m == null) {
                return InsurerService.failure(NO_RECORD);
            }
            JSONObject p = policy(s, en.getString("Pr_id"));
            if (!m.optBoolean("cardIssued")) {
                return InsurerService.failure(CARD_IN_ISSUANCE);
            }
            if (!call.get("Flag").equalsIgnoreCase("T") || !p.getString("ecardType").equals("T")) {
                return InsurerService.failure("The e-card of this policy is issued by the TPA.");
            }
            s.log("template e-card of " + m.getString("name") + " (" + m.getString("tpaId") + ")");
            return templateCard(s, e, en, p, m);
        });

        // The e-card of one member (EcardNo = the member's TPA id) from the TPA: a PDF as Base64.
        s.method("GetTpaIntegratedEcard", call -> {
            JSONObject e = s.employee(call);
            if (e == null) {
                return InsurerService.failure("Illigle Access.");
            }
            JSONObject en = enrolment(s, e, call.get("pr_id"), "GMC");
            JSONObject m = null;
            JSONArray list = en == null ? null : en.optJSONArray("members");
            for (int i = 0; list != null && i < list.length(); i++) {
                if (list.getJSONObject(i).getString("tpaId").equalsIgnoreCase(call.get("EcardNo"))) {
                    m = list.getJSONObject(i);
                }
            }
            if (m == null) {
                return InsurerService.failure(NO_RECORD);
            }
            JSONObject p = policy(s, en.getString("Pr_id"));
            if (!m.optBoolean("cardIssued")) {
                return InsurerService.failure(CARD_IN_ISSUANCE);
            }
            if (call.get("eCard_type").equalsIgnoreCase("T") && p.getString("ecardType").equals("T")) {
                return templateCard(s, e, en, p, m);
            }
            s.log("TPA e-card of " + m.getString("name") + " (" + m.getString("tpaId") + ")");
            byte[] pdf = pdf("E-CARD  " + p.getString("tpa"), cardLines(s, e, en, p, m));
            return new JSONObject().put("myecard", new JSONArray().put(new JSONObject()
                    .put("Ecards", Base64.getEncoder().encodeToString(pdf))));
        });
    }

    // ---- data ----

    static List<JSONObject> enrolments(InsurerService s, JSONObject e) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = e.optJSONArray("enrolments");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (policy(s, all.getJSONObject(i).getString("Pr_id")) != null) {
                list.add(all.getJSONObject(i));
            }
        }
        return list;
    }

    static JSONObject policy(InsurerService s, String prId) throws JSONException {
        JSONArray all = s.data.optJSONArray("policies");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getString("Pr_id").equals(prId)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** The employee's enrolment in policy prId, if that policy is of the given type. */
    static JSONObject enrolment(InsurerService s, JSONObject e, String prId, String type) throws JSONException {
        for (JSONObject en : enrolments(s, e)) {
            if (en.getString("Pr_id").equals(prId) && policy(s, prId).getString("type").equals(type)) {
                return en;
            }
        }
        return null;
    }

    static JSONObject member(JSONObject en, String pmbId) throws JSONException {
        JSONArray list = en.optJSONArray("members");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).getString("pmb_id").equals(pmbId)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    static boolean isVoluntary(JSONObject p) throws JSONException {
        return p.getString("category").toLowerCase(Locale.ROOT).startsWith("voluntary");
    }

    /** The flexi benefits chosen on the employee's policies of one type (all types if null). */
    static JSONArray flexi(InsurerService s, JSONObject e, String type) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject en : enrolments(s, e)) {
            if (type != null && !policy(s, en.getString("Pr_id")).getString("type").equals(type)) {
                continue;
            }
            JSONArray chosen = en.optJSONArray("flexi");
            for (int i = 0; chosen != null && i < chosen.length(); i++) {
                JSONObject f = chosen.getJSONObject(i);
                list.put(new JSONObject()
                        .put("partnername", f.getString("partner"))
                        .put("mybenifit", f.getString("benefit") + " (" + f.getString("package") + ") - "
                                + f.getString("member"))
                        .put("primium", f.getString("premium")));
            }
        }
        return list;
    }

    /** Claims settled on the enrolment: [approved total, status]. */
    static String[] claims(JSONObject en) throws JSONException {
        long approved = 0;
        String status = "";
        JSONArray list = en.optJSONArray("claims");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            if (c.getString("status").equalsIgnoreCase("Settled")) {
                approved += Math.round(Double.parseDouble(c.getString("approved")));
                status = "Settled";
            } else if (status.isEmpty()) {
                status = c.getString("status");
            }
        }
        return new String[]{String.valueOf(approved), status};
    }

    /** One "MemberN" record of the GMC insured replies. */
    static JSONObject memberRecord(JSONObject p, JSONObject en, JSONObject m, String group, String sumInsured,
                                   String premium, boolean base) throws JSONException {
        String[] claims = base ? claims(en) : new String[]{"0", ""};
        long balance = Math.round(Double.parseDouble(sumInsured)) - Long.parseLong(claims[0]);
        String ecardType = p.optString("ecardType");
        return new JSONObject()
                .put("beneficiary", m.getString("name"))
                .put("relation", m.getString("relation"))
                .put("gender", m.getString("gender"))
                .put("dob", m.getString("dob"))
                .put("Age", String.valueOf(age(m.getString("dob"))))
                .put("suminsured", sumInsured)
                .put("premium", premium)
                .put("Policy Name", p.getString("name"))
                .put("Group Name", group)
                .put("Policy type", isVoluntary(p) ? "VG" : "ES")
                .put("TPAId", m.getString("tpaId"))
                .put("EcardType", ecardType)
                .put("EcardIntFlg", m.optBoolean("cardIssued") ? "Y" : "N")
                .put("PerLifeEcardFlag", p.optString("perLifeEcard", "N"))
                .put("pmb_id", m.getString("pmb_id"))
                .put("pr_Id", p.getString("Pr_id"))
                .put("Tpa status", claims[1])
                .put("Claim Approved Amount", claims[0])
                .put("Balance sum insured", String.valueOf(balance));
    }

    static int age(String dob) {
        try {
            return Period.between(LocalDate.parse(dob, DATE), LocalDate.now()).getYears();
        } catch (Exception ex) {
            return 0;
        }
    }

    // ---- documents ----

    static String coverageHtml(InsurerService s, JSONObject e, JSONObject en, JSONObject p) throws JSONException {
        StringBuilder html = new StringBuilder("<div style=\"font-family:sans-serif\"><h3>")
                .append(esc(p.getString("name"))).append("</h3><p>Policy no. ").append(esc(p.getString("policyNo")))
                .append("<br>Period: ").append(esc(p.getString("validFrom"))).append(" to ")
                .append(esc(p.getString("validTo"))).append("<br>Insurer: ").append(esc(p.getString("insurer")));
        if (!p.optString("tpa").isEmpty()) {
            html.append("<br>TPA: ").append(esc(p.getString("tpa")));
        }
        html.append("</p><p><b>Your cover</b><br>");
        if (en.has("members")) {
            JSONArray members = en.getJSONArray("members");
            html.append(esc(en.getString("groupName"))).append(": sum insured Rs ")
                    .append(esc(en.getString("sumInsured"))).append(" for ").append(members.length())
                    .append(members.length() == 1 ? " member" : " members");
            JSONObject topup = en.optJSONObject("topup");
            if (topup != null) {
                html.append("<br>").append(esc(topup.getString("groupName"))).append(": sum insured Rs ")
                        .append(esc(topup.getString("sumInsured")));
            }
        } else {
            JSONArray covers = en.optJSONArray("covers");
            for (int i = 0; covers != null && i < covers.length(); i++) {
                JSONObject c = covers.getJSONObject(i);
                html.append(i > 0 ? "<br>" : "").append(esc(c.getString("name"))).append(": Rs ")
                        .append(esc(c.getString("sumInsured")));
            }
        }
        html.append("</p><table border=\"1\" cellpadding=\"4\" style=\"border-collapse:collapse\">");
        JSONArray benefits = p.optJSONArray("benefits");
        for (int i = 0; benefits != null && i < benefits.length(); i++) {
            JSONArray row = benefits.getJSONArray(i);
            html.append("<tr><td>").append(esc(row.getString(0))).append("</td><td>")
                    .append(esc(row.getString(1))).append("</td></tr>");
        }
        return html.append("</table></div>").toString();
    }

    static List<String[]> cardLines(InsurerService s, JSONObject e, JSONObject en, JSONObject p, JSONObject m)
            throws JSONException {
        JSONObject employer = s.data.optJSONObject("employer");
        List<String[]> lines = new ArrayList<>();
        lines.add(new String[]{"Card no.", m.getString("tpaId")});
        lines.add(new String[]{"Name", m.getString("name")});
        lines.add(new String[]{"Relation", m.getString("relation")});
        lines.add(new String[]{"Gender / Age", m.getString("gender") + " / " + age(m.getString("dob")) + " years"});
        lines.add(new String[]{"Date of birth", m.getString("dob")});
        lines.add(new String[]{"Employee", e.getString("name") + " (" + e.optString("EmpCode") + ")"});
        lines.add(new String[]{"Employer", employer != null ? employer.optString("name") : e.optString("client")});
        lines.add(new String[]{"Policy", p.getString("name")});
        lines.add(new String[]{"Policy no.", p.getString("policyNo")});
        lines.add(new String[]{"Valid", p.getString("validFrom") + " to " + p.getString("validTo")});
        lines.add(new String[]{"Sum insured", "Rs " + en.getString("sumInsured") + " (" + en.getString("groupName") + ")"});
        lines.add(new String[]{"Insurer", p.getString("insurer")});
        lines.add(new String[]{"Helpline", p.optString("helpline")});
        return lines;
    }

    static JSONObject templateCard(InsurerService s, JSONObject e, JSONObject en, JSONObject p, JSONObject m)
            throws JSONException {
        StringBuilder html = new StringBuilder("<div style=\"font-family:sans-serif;border:2px solid #0679BC;"
                + "border-radius:8px;padding:10px;max-width:420px\"><div style=\"background:#0679BC;color:#fff;"
                + "padding:6px;font-weight:bold\">").append(esc(p.getString("tpa")))
                .append("<br>Health e-card</div><table cellpadding=\"3\">");
        for (String[] line : cardLines(s, e, en, p, m)) {
            html.append("<tr><td>").append(esc(line[0])).append("</td><td><b>").append(esc(line[1]))
                    .append("</b></td></tr>");
        }
        html.append("</table><p style=\"font-size:small\">Show this card with a photo identity at the"
                + " hospital's insurance desk for cashless treatment.</p></div>");
        return new JSONObject().put("TemplateEcard", new JSONArray().put(new JSONObject()
                .put("Template", b64(html.toString()))));
    }

    /** The e-card PDF: a card-sized page with a title and "label: value" lines. */
    static byte[] pdf(String title, List<String[]> lines) {
        StringBuilder text = new StringBuilder("BT /F1 13 Tf 24 236 Td 15 TL (").append(Pdf.text(title))
                .append(") Tj /F1 9 Tf T* ");
        for (String[] line : lines) {
            text.append("T* (").append(Pdf.text(line[0] + ": " + line[1])).append(") Tj ");
        }
        text.append("ET");
        return Pdf.page(420, 260, text.toString());
    }

    static String b64(String html) {
        return Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
