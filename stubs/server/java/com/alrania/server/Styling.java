/*
 * Part of the replacement backend (see AlraniaTestServer): My Style. The styling questionnaire,
 * styling sessions (per user: 0, -1, 5 none; 1 waiting for the stylist; 2 outfits to shop;
 * 3 shipped; 4 delivered, to check out), outfits and items, the cart, shipping, checkout totals,
 * promo codes, credits, orders, the shipping address, reasons, reviews and the stylist list.
 * The stylist's and the carrier's side (1 to 2, 3 to 4) are AlraniaTestServer methods. Billing
 * can't be had: nothing here sets a card, so a session is refused ("-2") until one is on file.
 */
package com.alrania.server;

import com.alrania.server.Call.Fail;
import com.alrania.server.Store.Session;
import com.alrania.server.Store.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Styling {

    /** Flags the app unboxes without a null check: every question carries them all. */
    private static final String[] FLAGS = {"isDropDown", "isColor", "isImage", "isCheckBox", "isImageToupload",
            "isLocation", "isText", "isTextField", "hasAnswers", "isSpinner", "isSingle", "hasImage"};

    private final Store store;

    Styling(Store store) {
        this.store = store;
    }

    void register(AlraniaTestServer server) {
        // ---- the questionnaire ----
        server.on("getAllChatQuestions", c -> {
            c.me();
            JSONObject all = new JSONObject();
            for (String key : new String[] {"headerQuestions", "maleQuestions", "femaleQuestions"})
                all.put(key, questions(store.questions.getJSONArray(key), 0));
            return Call.ok("").put("questions", all);
        });
        server.on("getChatQuestionsByPage", c -> {
            c.me();
            JSONArray page = questions(store.questions.getJSONArray("settingsQuestions"), c.num("page", 1));
            JSONArray female = questions(store.questions.getJSONArray("femaleQuestions"), c.num("page", 1));
            for (int i = 0; i < female.length(); i++) page.put(female.get(i));
            return Call.ok("").put("questions", new JSONObject().put("femaleQuestions", page));
        });
        server.on("respondToStylingQuestionnaire", this::answer);
        server.on("updateStylingQuestionnaireResponses", this::answer);
        server.on("getStylingQuestionnaireResponses", c -> {
            if (c.me().responses == null) throw new Fail("0", "You have not answered the questionnaire yet");
            return Call.ok("").put("responses_json", c.me().responses);
        });

        // ---- stylists and sessions ----
        server.on("getStylists60", c -> {
            JSONArray data = new JSONArray();
            for (User u : store.users.values())
                if (u.stylist60 && u != c.me()) data.put(new JSONObject().put("user_id", u.id).put("user_name", u.userName).put("user_image", c.url(u.image)));
            return Call.ok("").put("data", data);
        });
        server.on("getStylingSessionDetails", c -> {
            Session s = c.me().session;
            double hours = s == null || s.state != 1 ? 0
                    : Math.max(0, store.shop.optInt("stylist_hours") - (System.currentTimeMillis() - s.changed) / 3600_000.0);
            return Call.ok("").put("styling_session", new JSONObject().put("session_state", s == null ? 0 : s.state).put("time_left", hours));
        });
        server.on("createStylingSession", this::create);
        server.on("getSessionDetails", c -> {
            Session s = session(c);
            User stylist = store.users.get(s.stylistId);
            return Call.ok("").put("message", status(s)).put("stylist_id", stylist.id)
                    .put("stylist_image", c.url(stylist.image)).put("stylist_user_name", stylist.userName);
        });
        server.on("getStylingSessionOutfits", c -> {
            Session s = c.me().session;
            if (s == null || s.state != 2 || s.outfits.isEmpty()) return Call.failure("-1", "You have no assigned outfits, check back later");
            JSONArray data = new JSONArray();
            for (String id : s.outfits) {
                JSONObject o = store.outfit(id);
                long price = 0;
                for (String item : strings(o.getJSONArray("items"))) price += cents(store.item(item).getString("price"));
                data.put(new JSONObject().put("outfit_id", id).put("outfit_image", c.url(o.getString("file")))
                        .put("outfit_price", money(price).substring(1)).put("outfit_currency", "$")
                        .put("description", o.getString("description")).put("items", items(c, s, strings(o.getJSONArray("items")))));
            }
            return Call.ok("").put("image_base_path", "").put("data", data);
        });
        server.on("lookDetails", c -> {
            Session s = session(c);
            if (!s.outfits.contains(c.str("look_id"))) throw new Fail("0", "This look is not in your session");
            List<String> ids = strings(store.outfit(c.str("look_id")).getJSONArray("items"));
            if (ids.remove(c.str("item_id"))) ids.add(0, c.str("item_id"));
            return Call.ok("").put("data", items(c, s, ids));
        });
        server.on("saveShoppingCart", c -> {
            Session s = session(c, 2, "Your cart can only change while you shop your outfits");
            List<String> cart = ids(c, "items", "id", offered(s));
            if (cart.size() > pay(c).optInt("max_number_of_items_to_ship")) throw new Fail("0", pay(c).optString("items_count_error_message"));
            s.cart.clear();
            s.cart.addAll(cart);
            return Call.ok("Your cart was saved");
        });
        server.on("initiatePackageDelivery", c -> {
            Session s = session(c, 2, "There is nothing to ship");
            if (s.cart.size() < pay(c).optInt("number_of_items_to_ship") || s.cart.size() > pay(c).optInt("max_number_of_items_to_ship"))
                throw new Fail("0", pay(c).optString("items_count_error_message"));
            s.shipped.addAll(s.cart);
            s.cart.clear();
            store.moveTo(c.me(), 3);
            return Call.ok(status(s));
        });
        server.on("getTrackingInfo", c -> {
            Session s = session(c);
            if (s.shipped.isEmpty()) throw new Fail("0", "Nothing was shipped yet");
            return Call.ok(status(s)).put("items", items(c, s, s.shipped));
        });
        server.on("getItemsToBeShipped", c -> {
            Session s = session(c, 4, "Your box has not arrived yet");
            return Call.ok("").put("data", items(c, s, s.shipped));
        });
        server.on("rejectSession", c -> {
            Session s = session(c);
            if (s.state != 1 && s.state != 2) throw new Fail("0", s.open() ? "Your box was shipped already" : "You have no session to cancel");
            s.cancelReason = c.str("cancel_reason");
            s.cart.clear();
            store.moveTo(c.me(), -1);
            return Call.ok(status(s));
        });
        server.on("getReasons", c -> {
            c.me();
            JSONArray reasons = store.shop.getJSONObject("reasons").optJSONArray(c.str("type"));
            if (reasons == null) throw new Fail("0", "Unknown reason type");
            return Call.ok("").put("data", reasons);
        });
        server.on("reviewStylingSession", c -> {
            session(c).review = c.req("review_text");
            return Call.ok("Thank you for your review");
        });
        server.on("reviewItem", c -> {
            Session s = session(c);
            if (!s.shipped.contains(c.str("item_id"))) throw new Fail("0", "You can only review items you received");
            s.itemReviews.put(c.str("item_id"), c.req("review_text"));
            return Call.ok("Thank you for your review");
        });

        // ---- money ----
        server.on("getCheckoutData", c -> {
            Session s = c.me().session;
            if (s == null || (s.state != 2 && s.state != 4)) throw new Fail("0", "There is nothing to check out");
            Bill b = new Bill(c, ids(c, "purchased_items", "item_id", s.state == 2 ? offered(s) : s.shipped), null);
            return Call.ok("").put("checkout", b.rows).put("total_amount", money(b.total));
        });
        server.on("getPromoCodeInfo", c -> {
            c.me();
            return Call.ok("Promo code accepted").put("discount", promo(c.req("promo_code")));
        });
        server.on("checkoutCart", this::checkout);
        server.on("getOrdersHistory", c -> {
            JSONArray data = new JSONArray();
            for (int i = store.orders.size() - 1; i >= 0; i--)
                if (store.orders.get(i).getString("user_id").equals(c.me().id)) {
                    JSONArray items = items(c, null, strings(store.orders.get(i).getJSONArray("items")));
                    for (int k = 0; k < items.length(); k++) data.put(items.get(k));
                }
            return Call.ok("").put("data", data);
        });
        server.on("getStylingPaymentData", c -> Call.ok("").put("data", pay(c)));
        server.on("updateShippingAddress", c -> {
            JSONObject address = new JSONObject();
            for (String key : new String[] {"name", "street_address", "street_address2", "city", "state", "zip"})
                address.put(key, key.equals("name") || key.equals("street_address2") ? c.str(key) : c.req(key));
            c.me().address = address;
            c.me().styling.put("has_shipping_address", 1);
            return Call.ok("Your shipping address was saved");
        });
        server.on("getShippingAddress", c -> {
            if (c.me().address == null) throw new Fail("0", "You have no shipping address yet");
            return Call.ok("").put("address", c.me().address);
        });
        server.on("getLast4Digits", c -> {
            if (c.me().card == null) throw new Fail("0", "No card on file");
            return Call.ok("").put("last4", c.me().card);
        });
    }

    // ---- the questionnaire ----

    /** Copies of the questions (those of one page, or all for page 0), with every flag sent. */
    private static JSONArray questions(JSONArray list, int page) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject q = new JSONObject(list.getJSONObject(i).toString());
            if (page != 0 && q.optInt("page") != page) continue;
            for (String flag : FLAGS) if (!q.has(flag)) q.put(flag, false);
            for (String key : new String[] {"jsonObejectName", "question", "value"}) if (!q.has(key)) q.put(key, "");
            for (String key : new String[] {"answers", "images", "colors"}) if (!q.has(key)) q.put(key, new JSONArray());
            out.put(q);
        }
        return out;
    }

    /** Stores the answers as sent, and what they imply: answered, styling gender, US location. */
    private Object answer(Call c) throws JSONException {
        User u = c.me();
        JSONObject answers;
        try {
            answers = new JSONObject(c.req("responses_json").replace("%20", " "));
        } catch (JSONException e) {
            throw new Fail("0", "The answers could not be read");
        }
        JSONObject picked = answers.optJSONObject("userSelection") != null ? answers.getJSONObject("userSelection") : new JSONObject();
        String gender = answers.optString("stylingPreference", answers.optString("gender", picked.optString("stylingPreference", picked.optString("gender"))));
        u.responses = c.str("responses_json");
        u.styling.put("responded_to_questionnaire", 1).put("finished_questionnaire", c.str("finishedQuestionnaire").isEmpty() ? "1" : c.str("finishedQuestionnaire"));
        if (!gender.isEmpty()) u.styling.getJSONObject("styling_preference").put("stylingGender", gender.toLowerCase(Locale.US));
        if (picked.has("location2")) u.styling.put("is_location_usa", picked.getString("location2").toLowerCase(Locale.US));
        if (picked.has("location")) u.styling.put("user_location", Call.decode(picked.getString("location")));
        return Call.ok("Thank you, your style profile was saved");
    }

    // ---- sessions ----

    private Object create(Call c) throws JSONException {
        User u = c.me();
        if (u.session != null && u.session.open()) throw new Fail("0", "You already have a styling session");
        User stylist = store.users.get(c.req("stylist_id"));
        if (stylist == null || !stylist.stylist || stylist == u) throw new Fail("0", "This stylist can't be booked");
        if (u.card == null) throw new Fail("-2", "Please add a card to book your stylist");
        u.session = new Session(stylist.id, c.req("description"));
        store.moveTo(u, 1);
        return Call.ok("Your request was sent to " + Call.decode(stylist.userName));
    }

    /** The caller's latest session. */
    private static Session session(Call c) {
        if (c.me().session == null) throw new Fail("0", "You have no styling session");
        return c.me().session;
    }

    /** The caller's session, which must be in the given state. */
    private static Session session(Call c, int state, String refusal) {
        Session s = c.me().session;
        if (s == null || s.state != state) throw new Fail("0", refusal);
        return s;
    }

    private String status(Session s) {
        String stylist = Call.decode(store.users.get(s.stylistId).userName);
        switch (s.state) {
            case 1: return stylist + " is picking outfits for you";
            case 2: return "Your outfits from " + stylist + " are ready";
            case 3: return "Your box is on its way";
            case 4: return "Your box has arrived, keep what you love";
            case 5: return "Thank you for styling with " + stylist;
            default: return "Your session was cancelled";
        }
    }

    /** The ids of the items in the session's outfits. */
    private List<String> offered(Session s) throws JSONException {
        List<String> ids = new ArrayList<>();
        for (String outfit : s.outfits) ids.addAll(strings(store.outfit(outfit).getJSONArray("items")));
        return ids;
    }

    /** Items as the app reads them (is_item_in_cart from the session's cart). */
    private JSONArray items(Call c, Session s, List<String> ids) throws JSONException {
        JSONArray out = new JSONArray();
        for (String id : ids) {
            JSONObject i = store.item(id);
            out.put(new JSONObject().put("id", id).put("item_id", id).put("name", i.getString("name"))
                    .put("image", c.url(i.getString("file"))).put("price", i.getString("price")).put("purchase_price", i.getString("price"))
                    .put("currency", i.getString("currency")).put("description", i.getString("description"))
                    .put("is_item_in_cart", s != null && s.cart.contains(id) ? "1" : "0"));
        }
        return out;
    }

    /** The distinct ids under idKey in the body's list key; each must be one of allowed. */
    private static List<String> ids(Call c, String key, String idKey, Collection<String> allowed) {
        List<String> ids = new ArrayList<>();
        JSONArray sent = c.body.optJSONArray(key);
        for (int i = 0; sent != null && i < sent.length(); i++) {
            String id = sent.optJSONObject(i) == null ? "" : sent.optJSONObject(i).optString(idKey);
            if (!allowed.contains(id)) throw new Fail("0", "This item is not part of your session");
            if (!ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    // ---- money (in cents) ----

    private static JSONObject pay(Call c) {
        return c.store.payment(c.me());
    }

    private String promo(String code) {
        for (String key : Store.keys(store.shop.optJSONObject("promo_codes")))
            if (key.equalsIgnoreCase(code)) return store.shop.optJSONObject("promo_codes").optString(key);
        throw new Fail("0", "Invalid promo code");
    }

    /**
     * The receipt of the kept items: their subtotal, less the payment data's discount once enough
     * are kept, the styling fee already paid, a promo code (amount or percent), then credit if asked.
     */
    private final class Bill {
        final JSONArray rows = new JSONArray();
        long total, credit;

        Bill(Call c, List<String> kept, String promo) throws JSONException {
            JSONObject pay = pay(c);
            for (String id : kept) total += cents(store.item(id).getString("price"));
            rows.put(new JSONObject().put("text", "Subtotal (" + kept.size() + " items)").put("value", money(total)));
            int percent = Integer.parseInt(pay.optString("discount", "0").replace("%", "").trim());
            if (!kept.isEmpty() && kept.size() >= pay.optInt("number_of_items"))
                less(percent + "% off for keeping " + pay.optInt("number_of_items") + " or more", total * percent / 100);
            less("Styling fee paid", c.me().styling.optInt("session_amount") * 100L);
            if (promo != null) less("Promo code", promo.contains("$") ? cents(promo.replace("$", "")) : total * Integer.parseInt(promo.replace("%", "")) / 100);
            if (c.num("apply_credit", 0) == 1) credit = less("Credit", pay.optLong("credit_balance"));
        }

        private long less(String text, long amount) throws JSONException {
            amount = Math.min(amount, total);
            total -= amount;
            rows.put(new JSONObject().put("text", text).put("value", "-" + money(amount)));
            return amount;
        }
    }

    /** Closes a delivered session: every item kept or returned; takes the credit; pays the referrer once. */
    private Object checkout(Call c) throws JSONException {
        User u = c.me();
        Session s = session(c, 4, "Your box has not arrived yet");
        List<String> kept = ids(c, "purchased_items", "item_id", s.shipped), returned = ids(c, "returned_items", "item_id", s.shipped);
        for (String id : s.shipped)
            if (kept.contains(id) == returned.contains(id)) throw new Fail("0", "Please keep or return each item");
        Bill b = new Bill(c, kept, c.str("promo_code").isEmpty() ? null : promo(c.str("promo_code")));
        store.credit(u, -b.credit);
        User referrer = store.users.get(u.referredBy);
        if (referrer != null && store.orders.stream().noneMatch(o -> o.optString("user_id").equals(u.id))) {
            store.payment(referrer).put("invited_booked", store.payment(referrer).optInt("invited_booked") + 1);
            store.credit(referrer, store.payment(referrer).optInt("referral_purchase_bonus") * 100L);
        }
        store.orders.add(new JSONObject().put("id", store.newId()).put("user_id", u.id).put("items", new JSONArray(kept))
                .put("returned", c.body.optJSONArray("returned_items")).put("total", b.total).put("created", Store.when(System.currentTimeMillis())));
        store.moveTo(u, 5);
        return Call.ok("Thank you for your order of " + money(b.total));
    }

    static long cents(String amount) {
        return Math.round(Double.parseDouble(amount.trim()) * 100);
    }

    static String money(long cents) {
        return String.format(Locale.US, "$%d.%02d", cents / 100, cents % 100);
    }

    static List<String> strings(JSONArray list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) out.add(list.optString(i));
        return out;
    }
}
