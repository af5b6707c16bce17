/*
 * Serves the card applications of each account as JSON objects kept in that account's apps list,
 * with handlers registered on the BackendServer under the oldCard path once routes() is called.
 * kind() registers each card's lookup, status, add and change handlers. submit() builds an
 * application from the request, fills missing elder fields from the account and gives it a
 * formCode made from the rule prefix, the date and the server's shared seq counter. An application
 * counts as pending while its auditStatus is one of its rule's steps. advance() moves it one step
 * on, and at the last step calls decide(), which either approves it and puts it in cardsInUse, or
 * sets the smallest rejection code above the current status with a reason; both notify the owner
 * through tell().
 */
package com.sellevia.agedcareathome.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static com.sellevia.agedcareathome.server.BackendServer.fmt;
import static com.sellevia.agedcareathome.server.BackendServer.obj;
import static com.sellevia.agedcareathome.server.BackendServer.s;

/**
 * The card applications of the stand-in back-end (see BackendServer, not the real server):
 * gljt 高龄津贴, stpg 身体评估, zfgmfw 政府购买服务补贴, ylfwbt 养老服务补贴. An application starts at
 * the first audit step of its rule in seed.json ("cardRules"), moves one step per advance, and is
 * either approved (the last step gives the card in use) or rejected with a reason at the level
 * it has reached.
 */
class CardDesk {
    static final String P = "zhyl-old/oldCard/";
    final BackendServer b;
    final JsonObject rules;

    CardDesk(BackendServer b) {
        this.b = b;
        rules = b.seed.getAsJsonObject("cardRules");
    }

    void routes() {
        kind("gljt", "findByGljt", "findByGljtIsUse", "findGljtInUse", "findByNearGljt", "addGljt", "updateGljt");
        kind("stpg", "findByStpg", "findByStpgIsUse", "findStpgInUse", null, "addStpg", null);
        kind("zfgmfw", "findByZfgmFw", "findByZfgmswIsUse", "findZfgmInUse", "findByNearZfgmfw", "addZfgmfw", "updateZfgmfw");
        kind("ylfwbt", "findByYlfwbt", "findYlfwbtIsAudit", "findYlfwbtInUse", null, "addYlfwbt", "updateYlfwbt");
        b.on(P + "stpg/findIsEnd", r -> latest(b.user(r), "stpg") == null || !pending(latest(b.user(r), "stpg")));
        for (String k : new String[]{"gljt", "ylfwbt"}) {
            b.on(P + k + "/updateBankCardNo", r -> {
                JsonObject app = mine(b.user(r), r.p("formCode"));
                for (String f : new String[]{"bankCardType", "bankCardNo", "bankUser"}) app.addProperty(f, r.p(f));
                return null;
            });
        }
        b.on(P + "ylfwbt/addType", r -> {
            JsonObject app = mine(b.user(r), r.p("formCode"));
            if (!"15".equals(s(app, "auditStatus"))) throw new BackendServer.Fail("当前状态无法提交评估材料");
            app.addProperty("ylfwbtCardType", r.p("ylfwbtCardType"));
            app.addProperty("nlpgPath", r.p("nlpgPath"));
            app.addProperty("auditStatus", "20");
            return null;
        });
        b.on(P + "findOldCardIs", r -> {
            BackendServer.Account a = b.user(r);
            JsonArray list = new JsonArray();
            JsonArray seedCards = b.seed.getAsJsonArray("cards");
            for (int i = 0; i < seedCards.size(); i++) {
                JsonObject c = seedCards.get(i).getAsJsonObject().deepCopy();
                boolean had = a.cardsInUse.containsKey(kindAt(i));
                c.addProperty("isTran", had);
                c.addProperty("tran", had);
                list.add(c);
            }
            return list;
        });
        b.on(P + "findOldCardHis", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject app : b.user(r).apps) {
                JsonObject rule = rules.getAsJsonObject(s(app, "kind"));
                String state = pending(app) ? "1" : rule.getAsJsonObject("ideas").has(s(app, "auditStatus")) ? "2" : "3";
                list.add(0, obj("createTime", fmt(app.get("entryTime").getAsLong(), "yyyy-MM-dd HH:mm:ss"), "createType", s(app, "createType"),
                        "name", s(rule, "name"), "auditStatus", state, "cardType", s(rule, "cardType"), "formCode", s(app, "formCode")));
            }
            return list;
        });
    }

    void kind(String k, String byForm, String status, String inUse, String near, String add, String update) {
        String p = P + k + "/";
        b.on(p + byForm, r -> mine(b.user(r), r.p("formCode")));
        b.on(p + status, r -> {
            BackendServer.Account a = b.user(r);
            return obj("sh", a.apps.stream().anyMatch(x -> k.equals(s(x, "kind")) && pending(x)), "sy", a.cardsInUse.containsKey(k));
        });
        b.on(p + inUse, r -> b.user(r).cardsInUse.get(k));
        if (near != null) b.on(p + near, r -> latest(b.user(r), k));
        b.on(p + add, r -> submit(r, k, false));
        if (update != null) b.on(p + update, r -> submit(r, k, true));
    }

    String kindAt(int index) {
        for (Map.Entry<String, JsonElement> e : rules.entrySet()) {
            if (e.getValue().getAsJsonObject().get("index").getAsInt() == index) return e.getKey();
        }
        return "";
    }

    /** A new application, or with change a change of the card in use; its formCode is the answer. */
    Object submit(BackendServer.Req r, String k, boolean change) {
        BackendServer.Account a = b.user(r);
        JsonObject rule = rules.getAsJsonObject(k);
        String name = s(rule, "name");
        if (a.apps.stream().anyMatch(x -> k.equals(s(x, "kind")) && pending(x))) throw new BackendServer.Fail(name + "正在办理中，等待审核！");
        JsonObject card = a.cardsInUse.get(k);
        if (change && card == null) throw new BackendServer.Fail("没有可变更的" + name);
        if (!change && card != null && !k.equals("stpg")) throw new BackendServer.Fail(name + "已办理成功");
        if (k.equals("gljt") && ageType(a) == null) throw new BackendServer.Fail("未满80周岁，不能申请" + name);
        JsonObject app = change ? card.deepCopy() : new JsonObject();
        for (Map.Entry<String, JsonElement> e : r.json.entrySet()) app.add(e.getKey(), e.getValue());
        for (String f : new String[]{"communityAuditIdea", "streetAuditIdea", "mzjAuditIdea", "cityAuditIdea", "auditTime"}) app.remove(f);
        boolean old = k.equals("stpg") || k.equals("zfgmfw");
        fill(app, old ? "oldName" : "name", s(a.info, "oldName"));
        fill(app, "idCard", s(a.info, "testIdCard"));
        fill(app, old ? "oldPhone" : "contactPhone", s(a.info, "oldPhone"));
        fill(app, old ? "oldSex" : "sex", s(a.info, "oldSex"));
        String formCode = s(rule, "prefix") + fmt(System.currentTimeMillis(), "yyyyMMdd") + (++b.seq);
        app.addProperty("kind", k);
        app.addProperty("id", b.seq);
        app.addProperty("formCode", formCode);
        app.addProperty("auditStatus", rule.getAsJsonArray("steps").get(0).getAsString());
        app.addProperty("entryTime", System.currentTimeMillis());
        app.addProperty("createType", change ? "变更" : "申请");
        if (k.equals("stpg")) app.add("listSubsidy", names(app, rule, "isSubsidy", "otherSubsidy"));
        if (k.equals("zfgmfw")) {
            app.addProperty("zfgmfwCardStatus", change ? "ZFGM_UP" : "ZFGM_ADD");
            app.add("careList", names(app, rule, "carePerson", "otherPerson"));
            fill(app, "canCare", false);
            fill(app, "haveChild", false);
        }
        a.apps.add(app);
        r.msg = "提交成功";
        return formCode;
    }

    static void fill(JsonObject o, String k, Object v) {
        if (s(o, k) == null && v != null) o.add(k, BackendServer.GSON.toJsonTree(v));
    }

    /** The codes chosen in a field (1-based, comma-joined) as the names of the rule's "objects"; a code past them is the "other" text. */
    static JsonArray names(JsonObject app, JsonObject rule, String codes, String other) {
        JsonArray names = new JsonArray(), known = rule.getAsJsonArray("objects");
        for (JsonElement c : split(s(app, codes))) {
            int i = Integer.parseInt(c.getAsString()) - 1;
            names.add(i < known.size() ? known.get(i).getAsString() : s(app, other));
        }
        return names;
    }

    static JsonArray split(String csv) {
        JsonArray list = new JsonArray();
        if (csv != null) for (String x : csv.split(",")) if (!x.trim().isEmpty()) list.add(x.trim());
        return list;
    }

    boolean pending(JsonObject app) {
        for (JsonElement step : rules.getAsJsonObject(s(app, "kind")).getAsJsonArray("steps")) {
            if (step.getAsString().equals(s(app, "auditStatus"))) return true;
        }
        return false;
    }

    JsonObject latest(BackendServer.Account a, String k) {
        JsonObject found = null;
        for (JsonObject app : a.apps) if (k.equals(s(app, "kind"))) found = app;
        return found;
    }

    JsonObject mine(BackendServer.Account a, String formCode) {
        for (JsonObject app : a.apps) if (s(app, "formCode").equals(formCode)) return app;
        throw new BackendServer.Fail("申请不存在");
    }

    BackendServer.Account owner(String formCode) {
        for (BackendServer.Account a : b.accounts.values()) {
            for (JsonObject app : a.apps) if (s(app, "formCode").equals(formCode)) return a;
        }
        throw new BackendServer.Fail("申请不存在:" + formCode);
    }

    JsonObject app(String formCode) {
        return mine(owner(formCode), formCode);
    }

    /** The gljt type row [minAge, code, money] for the elder's age, or null under the youngest. */
    JsonArray ageType(BackendServer.Account a) {
        int age = s(a.info, "oldAge") == null ? 0 : Integer.parseInt(s(a.info, "oldAge"));
        for (JsonElement t : rules.getAsJsonObject("gljt").getAsJsonArray("types")) {
            if (age >= t.getAsJsonArray().get(0).getAsInt()) return t.getAsJsonArray();
        }
        return null;
    }

    void advance(String formCode) {
        BackendServer.Account a = owner(formCode);
        JsonObject app = mine(a, formCode);
        if (!pending(app)) throw new BackendServer.Fail("该申请已审结");
        JsonArray steps = rules.getAsJsonObject(s(app, "kind")).getAsJsonArray("steps");
        for (int i = 0; i < steps.size(); i++) {
            if (!steps.get(i).getAsString().equals(s(app, "auditStatus"))) continue;
            if (i + 1 < steps.size()) app.addProperty("auditStatus", steps.get(i + 1).getAsString());
            else decide(formCode, true, null);
            return;
        }
    }

    void decide(String formCode, boolean approve, String reason) {
        BackendServer.Account a = owner(formCode);
        JsonObject app = mine(a, formCode);
        if (!pending(app)) throw new BackendServer.Fail("该申请已审结");
        String k = s(app, "kind");
        JsonObject rule = rules.getAsJsonObject(k);
        long now = System.currentTimeMillis();
        app.addProperty("auditTime", now);
        if (!approve) {
            // rejected at the level reached: the first rejection code above the current status
            int status = Integer.parseInt(s(app, "auditStatus"));
            String code = null;
            for (String c : rule.getAsJsonObject("ideas").keySet()) {
                if (Integer.parseInt(c) > status && (code == null || Integer.parseInt(c) < Integer.parseInt(code))) code = c;
            }
            app.addProperty("auditStatus", code);
            app.addProperty(s(rule.getAsJsonObject("ideas"), code), reason == null ? s(b.seed, "rejectReason") : reason);
            b.tell(a, s(rule, "name") + "申请未通过：" + s(app, s(rule.getAsJsonObject("ideas"), code)));
            return;
        }
        app.addProperty("auditStatus", s(rule, "done"));
        if (s(app, k + "CardNo") == null) app.addProperty(k + "CardNo", s(rule, "prefix") + (100000 + ++b.seq));
        String today = fmt(now, "yyyy-MM-dd");
        if (k.equals("gljt")) {
            JsonArray type = ageType(a);
            app.addProperty("gljtCardType", type.get(1).getAsString());
            app.addProperty("giveMoney", type.get(2).getAsDouble());
        } else if (k.equals("ylfwbt")) {
            JsonElement money = rule.getAsJsonObject("money").get(String.valueOf(s(app, "ylfwbtCardType")));
            app.addProperty("giveMoney", money == null ? 0 : money.getAsDouble());
        } else if (k.equals("zfgmfw")) {
            app.addProperty("giveTime", s(rule, "giveTime"));
            double hours = rule.get("hours").getAsDouble();
            a.money += hours;
            b.bill(a, "1", hours, s(rule, "name"), "按月发放服务时长", null);
        } else {
            Calendar until = Calendar.getInstance();
            until.add(Calendar.MONTH, rule.get("months").getAsInt());
            app.addProperty("duringTime", today + "至" + fmt(until.getTimeInMillis(), "yyyy-MM-dd"));
        }
        if (!k.equals("zfgmfw")) app.addProperty(k + "CardStatus", "1");
        if (s(app, k + "StartDate") == null) app.addProperty(k + "StartDate", today);
        a.cardsInUse.put(k, app);
        b.tell(a, s(rule, "name") + "申请已审核通过");
    }
}
