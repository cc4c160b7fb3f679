/*
 * Builds JSON POST requests for the app's styling web service; nothing here sends them, so callers
 * execute the returned object themselves. Each public method checks the arguments it treats as
 * required and returns null when one is missing. Otherwise it joins BASE_URL, SERVICE_URL and an
 * endpoint name into the URL, fills a JSONObject with user_id, auth_key, device_type "android",
 * usually device_token, plus endpoint fields, and passes it to formatPostRequest.
 * formatPostRequest stamps the build number and wraps the body in an HttpPost as UTF-8 JSON. Two
 * variants return a NetworkModel with URL and body instead, and skip that stamping step.
 */
package com.alrania.AlraniaNetwork;

import android.util.Log;

import com.alrania.Controllers.MyStyle.Models.ShoppingCartModel;
import com.alrania.AlraniaModel.AlraniaUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and no per-request state; the URL fields are read at call time, so
 * every method reflects their current values when it runs.
 */
public class AlraniaPostRequestFactory {

    /**
     * Host prefix joined into every URL at the moment a method runs. Because it is public and
     * non-final, reassigning it redirects all requests built afterwards; nothing in this class
     * writes to it.
     */
    public static String BASE_URL = "https://www.style-service.example";

    /**
     * Path segment between host and endpoint name. Its leading and trailing slashes make BASE_URL
     * + SERVICE_URL + "getStatesList" a well-formed path. getPostsWithTypeRequest also inspects
     * this value to decide whether to send get_thumbnail.
     */
    public static String SERVICE_URL = "/WebServices25/";

    /**
     * Copied from SERVICE_URL once, during class initialization. A later reassignment of
     * SERVICE_URL does not reach this field, so updateUploadPostRequest and uploadPostImageRequest
     * keep the path captured at load time unless this field is set as well.
     */
    public static String SERVICE_URL2 = SERVICE_URL;

    /**
     * Sent as android_build_number in every body that passes through formatPostRequest. The two
     * methods returning NetworkModel never add it.
     */
    private static int APP_VERSION = 87;

    /**
     * Needs userId, authKey and cat_id; deviceToken is not checked. With Android's org.json, put
     * with a null value removes the key, so a null token leaves device_token out of the body
     * rather than sending a JSON null. The same holds for every unchecked String argument in this
     * class. page and page_size go out unvalidated as page and limit.
     */
    public static HttpPost getSubCateogryLookBook(String userId, String authKey, String deviceToken, String cat_id, int page, int page_size) {
        if (userId != null && authKey != null && cat_id != null) {
            String url = BASE_URL + SERVICE_URL + "getLookBooksByCategory";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", userId);
                jsonObject.put("auth_key", authKey);
                jsonObject.put("device_token", deviceToken);
                jsonObject.put("device_type", "android");
                jsonObject.put("limit", page_size);
                jsonObject.put("category_id", cat_id);
                jsonObject.put("page", page);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sends only the four common fields to getStatesList; userId and authKey are required, and a
     * null deviceToken drops that key.
     */
    public static HttpPost getStatesList(String userId, String authKey, String deviceToken) {
        if (userId != null && authKey != null) {
            String url = BASE_URL + SERVICE_URL + "getStatesList";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", userId);
                jsonObject.put("auth_key", authKey);
                jsonObject.put("device_token", deviceToken);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same four-field body as getStatesList, sent to the getLookbooks endpoint.
     */
    public static HttpPost getLookBookCategoriesUploaded(String userId, String authKey, String deviceToken) {
        if (userId != null && authKey != null) {
            String url = BASE_URL + SERVICE_URL + "getLookbooks";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", userId);
                jsonObject.put("auth_key", authKey);
                jsonObject.put("device_token", deviceToken);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Four-field body for getAllChatQuestions. Unlike getChatQuestionsByPage, it does not require
     * device_token and sends no page number.
     */
    public static HttpPost getAllChatQuestions(String userId, String authKey, String deviceToken) {
        if (userId != null && authKey != null) {
            String url = BASE_URL + SERVICE_URL + "getAllChatQuestions";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", userId);
                jsonObject.put("auth_key", authKey);
                jsonObject.put("device_token", deviceToken);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A post_id of 0 counts as missing and yields null. Negative ids are not rejected and go out
     * as JSON numbers.
     */
    public static HttpPost getLikesofPost(String userId, String authKey, String deviceToken, int post_id) {
        if (userId != null && authKey != null && post_id != 0) {
            String url = BASE_URL + SERVICE_URL + "getLikesOfPost";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", userId);
                jsonObject.put("auth_key", authKey);
                jsonObject.put("device_token", deviceToken);
                jsonObject.put("device_type", "android");
                jsonObject.put("post_id", post_id);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Both page and limit must be nonzero, or the method returns null. A caller asking for page 0
     * gets no request, so the first page has to be requested with a nonzero number. Note the
     * parameter order: deviceToken comes last here.
     */
    public static HttpPost getStylistReviews(String userId, String authKey, String stylist_id, int page, int limit, String deviceToken) {
        if (userId != null && authKey != null && stylist_id != null && page !=0 && limit != 0) {
            String url = BASE_URL + SERVICE_URL + "getStylistReviews";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_token", deviceToken);
                jsonObject.put("user_id", userId);
                jsonObject.put("auth_key", authKey);
                jsonObject.put("device_type", "android");
                jsonObject.put("stylist_id", stylist_id);
                jsonObject.put("page", page);
                jsonObject.put("limit", limit);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * No device_token field is sent at all, whatever the caller holds; only user_id, auth_key and
     * device_type.
     */
    public static HttpPost getStylistByCat(String userId, String authKey) {
        if (userId != null && authKey != null) {
            String url = BASE_URL + SERVICE_URL + "getStylistCategoriesData";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", userId);
                jsonObject.put("auth_key", authKey);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same three-field body as getStylistByCat, sent to getStylistLocationData.
     */
    public static HttpPost getStylistByLocation(String userId, String authKey) {
        if (userId != null && authKey != null) {
            String url = BASE_URL + SERVICE_URL + "getStylistLocationData";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", userId);
                jsonObject.put("auth_key", authKey);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A star_rating of 0 yields null. stylist_id is dereferenced by isEmpty, so it must be
     * non-null and non-empty. A null text_review becomes an empty string so the text_review key is
     * always present, since a null put would drop it.
     */
    public static HttpPost rateChatSession(String user_id, String auth_key, String chat_id, int star_rating, String text_review, String device_token, String stylist_id) {
        if (auth_key != null && user_id != null && chat_id != null && star_rating  != 0 && !stylist_id.isEmpty()) {
            if (text_review == null) {
                text_review = "";
            }
            String url = BASE_URL + SERVICE_URL + "rateChatSession";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("device_token", device_token);
                jsonObject.put("chat_id", chat_id);
                jsonObject.put("star_rating", star_rating);
                jsonObject.put("text_review", text_review);
                // stylist_id is converted with Integer.valueOf, so "42" goes out as the JSON
                // number 42. A non-numeric id throws NumberFormatException out of the method,
                // because only JSONException is caught.
                jsonObject.put("stylist_id", Integer.valueOf(stylist_id));
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Three-field body with no device token, asking for the activity notification count.
     */
    public static HttpPost getMyActivityNotificationCount(String user_id, String auth_key) {
        if (auth_key != null && user_id != null) {
            String url = BASE_URL + SERVICE_URL + "getMyActivityNotificationCount";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * event_id is not validated, so 0 or a negative id is sent as given.
     */
    public static HttpPost getImagesForHiringEvents(String user_id, String auth_key, int event_id) {
        if (auth_key != null && user_id != null) {
            String url = BASE_URL + SERVICE_URL + "getImagesForHiringEvents";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("event_id", event_id);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Three-field body with no device token, sent to getEventsForHiring.
     */
    public static HttpPost getEventsForHiring(String user_id, String auth_key) {
        if (auth_key != null && user_id != null) {
            String url = BASE_URL + SERVICE_URL + "getEventsForHiring";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * All four String arguments are required. response_status is forwarded verbatim, so its
     * accepted values are defined by the server, not here.
     */
    public static HttpPost respondToHiringRequest(String user_id, String auth_key, String request_id, String response_status) {
        if (auth_key != null && user_id != null && request_id != null && response_status != null) {
            String url = BASE_URL + SERVICE_URL + "respondToHiringRequest";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("request_id", request_id);
                jsonObject.put("response_status", response_status);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * user_id is parsed to an int, so "15" goes out as the number 15 rather than the string "15"
     * most other methods send. A non-numeric id throws NumberFormatException to the caller, since
     * only JSONException is caught.
     */
    public static HttpPost getHiringRequests(String user_id, String auth_key) {
        if (auth_key != null && user_id != null) {
            String url = BASE_URL + SERVICE_URL + "getHiringRequests";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", Integer.parseInt(user_id));
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * user_id goes out as a number, as in getHiringRequests. page is a String and stays a JSON
     * string while limit is a number. page is not checked, so a null page drops the key.
     */
    public static HttpPost getChatsSessions(String user_id, String auth_key, String page, int limit) {
        if (auth_key != null && user_id != null) {
            String url = BASE_URL + SERVICE_URL + "getChatsSessions";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", Integer.parseInt(user_id));
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("page", page);
                jsonObject.put("limit", limit);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same numeric user_id handling as getChatsSessions. chat_id and after_id are always sent,
     * including 0, so the server decides what a zero after_id means.
     */
    public static HttpPost getChatMessages(String user_id, String auth_key, String page, int limit, int chat_id, int after_id) {
        if (auth_key != null && user_id != null) {
            String url = BASE_URL + SERVICE_URL + "getChatMessages";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", Integer.parseInt(user_id));
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("page", page);
                jsonObject.put("limit", limit);
                jsonObject.put("chat_id", chat_id);
                jsonObject.put("after_id", after_id);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * selected_options carries the caller's JSONObject serialized to text, so the server receives
     * a string containing JSON, not a nested object. jsonObjects must be non-null because toString
     * is called on it.
     */
    public static HttpPost hireStylistUser(String user_id, String auth_key, String stylist_id, JSONObject jsonObjects) {
        if (auth_key != null && user_id != null && stylist_id != null) {
            String url = BASE_URL + SERVICE_URL + "hireStylist";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("stylist_id", stylist_id);
                jsonObject.put("selected_options", jsonObjects.toString());
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * All four arguments are required, including device_token, which many other builders leave
     * optional.
     */
    public static HttpPost getStylistUsers(String user_id, String auth_key, String device_token, String queryText) {
        if (auth_key != null && device_token != null && user_id != null && queryText != null) {
            String url = BASE_URL + SERVICE_URL + "getStylistPeopleData";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_token",device_token);
                jsonObject.put("device_type", "android");
                try {
                    // The query text is percent-encoded before it goes into the JSON, so "red
                    // dress" is sent as "red+dress" and the server must URL-decode it. UTF-8
                    // support is required of every Java runtime, so the fallback below that sends
                    // the raw text is only a guard.
                    jsonObject.put("query_txt", URLEncoder.encode(queryText, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    jsonObject.put("query_txt", queryText);
                }
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns a NetworkModel carrying the URL and body instead of an HttpPost, and never calls
     * formatPostRequest, so android_build_number is absent. Missing arguments return null. A
     * JSONException returns the model with its URL set but no body, because setUrl runs before the
     * body is built.
     */
    public static NetworkModel postQuestionnaireResponse2(String type, String user_id, String auth_key, String responsesJson, String finishedQuestionnaire) {
        NetworkModel networkModel = new NetworkModel();
        if (auth_key != null && type != null && user_id != null && responsesJson != null) {
            String serviceUrl = "updateStylingQuestionnaireResponses";
            // The comparison is case-sensitive. "create_new" selects
            // respondToStylingQuestionnaire; any other value, including "CREATE_NEW" or "update",
            // keeps updateStylingQuestionnaireResponses.
            if (type.equals("create_new")) {
                serviceUrl = "respondToStylingQuestionnaire";
            }
            String url = BASE_URL + SERVICE_URL + serviceUrl;
            networkModel.setUrl(url);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                // finishedQuestionnaire is not checked, so null drops the key from the body.
                jsonObject.put("finishedQuestionnaire", finishedQuestionnaire);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                // responses_json is a string value holding JSON text, so the server parses it a
                // second time.
                jsonObject.put("responses_json", responsesJson);
                networkModel.setJsonObject(jsonObject);
                return networkModel;
            } catch (JSONException e) {
                Log.e("RequestFactory","EX : " + e.getMessage());
                e.printStackTrace();
                return networkModel;
            }
        }
        return null;
    }

    /**
     * HttpPost counterpart of postQuestionnaireResponse2, with the same type-to-endpoint choice
     * and the same required arguments. This body goes through formatPostRequest and so also
     * carries android_build_number.
     */
    public static HttpPost postQuestionnaireResponse(String type, String user_id, String auth_key, String responsesJson, String finishedQuestionnaire) {
        if (auth_key != null && type != null && user_id != null && responsesJson != null) {
            String serviceUrl = "updateStylingQuestionnaireResponses";
            if (type.equals("create_new")) {
                serviceUrl = "respondToStylingQuestionnaire";
            }
            String url = BASE_URL + SERVICE_URL + serviceUrl;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("finishedQuestionnaire", finishedQuestionnaire);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("responses_json", responsesJson.replaceAll("'", "\\'"));
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * All four arguments are required. user_id and data_for are parsed to ints, while chat_id
     * stays a string. Non-numeric user_id or data_for throws NumberFormatException out of the
     * method.
     */
    public static HttpPost getUserQuestionnaireAndStylingOptions(String user_id, String auth_key, String chat_id, String data_for) {
        if (auth_key != null && user_id != null && chat_id != null  && data_for != null) {
            String url = BASE_URL + SERVICE_URL + "getUserQuestionnaireAndStylingOptions";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", Integer.parseInt(user_id));
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("chat_id", chat_id);
                // For example, "2" becomes the number 2 under the key get_data_for. The key name
                // differs from the parameter name.
                jsonObject.put("get_data_for", Integer.parseInt(data_for));
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Three-field body with no device token, fetching the stored questionnaire responses.
     */
    public static HttpPost getStylingQuestionnaireResponses(String user_id, String auth_key) {
        if (auth_key != null && user_id != null) {
            String url = BASE_URL + SERVICE_URL + "getStylingQuestionnaireResponses";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * device_token is required here, and page is sent as an int with no zero check, so page 0 is
     * allowed.
     */
    public static HttpPost getChatQuestionsByPage(String user_id, String auth_key, String device_token, int page) {
        if (auth_key != null && user_id != null && device_token != null) {
            String url = BASE_URL + SERVICE_URL + "getChatQuestionsByPage";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("page", page);
                jsonObject.put("device_token", device_token);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Requires others and email. array is not null-checked and is dereferenced by isEmpty, so it
     * must be non-null.
     */
    public static HttpPost becomeStylistRequest(String user_id, String auth_key, String device_token, ArrayList array, String others, String email) {
        if (auth_key != null && device_token != null && user_id != null && others != null && email != null) {
            String url = BASE_URL + SERVICE_URL + "becomeStylistRequest";
            JSONObject jsonObject = new JSONObject();
            try {
                // An empty list gets a single 0 appended, so categories_ids is never empty: []
                // goes out as [0]. This appends to the caller's own list, which still holds the 0
                // afterwards.
                if (array.isEmpty()) {
                    array.add(0);
                }
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("device_token", device_token);
                jsonObject.put("categories_ids", new JSONArray(array));
                jsonObject.put("other", others);
                jsonObject.put("email", email);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Only user and key are required; a null tipTitle or tipContent drops that key from the body.
     */
    public static HttpPost addStyleTip(String user_id, String auth_key, String tipTitle, String tipContent) {
        if (user_id != null && auth_key != null) {
            String url = BASE_URL + SERVICE_URL + "addStylistTip";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("tip_title", tipTitle);
                jsonObject.put("tip_content", tipContent);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * query is required and sent raw under query_text. It is not URL-encoded, unlike query_txt in
     * getStylistUsers.
     */
    public static HttpPost getStyleTips(String user_id, String auth_key, String query, String device_token) {
        if (user_id != null && auth_key != null && query != null) {
            String url = BASE_URL + SERVICE_URL + "getStylistsTips";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_token", device_token);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("query_text", query);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Fixed endpoint getStylists60 with the common fields; device_token is optional.
     */
    public static HttpPost getStylists(String user_id, String auth_key, String device_token) {
        if (user_id != null && auth_key != null) {
            String url = BASE_URL + SERVICE_URL + "getStylists60";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_token", device_token);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Common-field body sent to getStylingSessionOutfits.
     */
    public static HttpPost getStylingSession(String user_id, String auth_key, String device_token) {
        if (user_id != null && auth_key != null) {
            String url = BASE_URL + SERVICE_URL + "getStylingSessionOutfits";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_token", device_token);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * reason is optional; a null reason omits cancel_reason.
     */
    public static HttpPost rejectSession(String user_id, String auth_key, String device_token, String reason) {
        if (user_id != null && auth_key != null) {
            String url = BASE_URL + SERVICE_URL + "rejectSession";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_token", device_token);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("cancel_reason", reason);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Each list is optional. A null list omits its key, while an empty list sends []. Only each
     * item's product ID is sent, under item_id. apply_credit carries isUsingCredit unchanged.
     */
    public static HttpPost getCheckoutData(String user_id, String auth_key, String device_token, ArrayList<ShoppingCartModel> purchasedArray, ArrayList<ShoppingCartModel> returnedArray, int isUsingCredit) {
        if (user_id != null && auth_key != null) {
            String url = BASE_URL + SERVICE_URL + "getCheckoutData";
            JSONObject jsonObject = new JSONObject();
            // Purchased and returned items use separate arrays, so the two lists never mix in the
            // body.
            JSONArray array = new JSONArray();
            JSONArray mainArray = new JSONArray();
            JSONObject object;
            try {
                jsonObject.put("apply_credit", isUsingCredit);
                jsonObject.put("device_token", device_token);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");

                if (purchasedArray != null) {
                    for (int i = 0; i < purchasedArray.size(); i++) {
                        object = new JSONObject();
                        object.put("item_id", purchasedArray.get(i).getProductID());
                        array.put(object);
                    }
                    jsonObject.put("purchased_items", array);
                }

                if (returnedArray != null) {
                    for (int j = 0; j < returnedArray.size(); j++) {
                        JSONObject object1 = new JSONObject();
                        object1.put("item_id", returnedArray.get(j).getProductID());
                        mainArray.put(object1);
                    }
                    jsonObject.put("returned_items", mainArray);
                }

                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static HttpPost getTrackingInfo(String user_id, String auth_key, String device_token) {
        if (user_id != null && auth_key != null) {
            String url = BASE_URL + SERVICE_URL + "getTrackingInfo";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_token", device_token);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A request is built only when size is exactly 2; any other size returns null whatever the
     * other arguments are. Items use the key id, not item_id as in checkout. Three products give
     * [{"id":a},{"id":b},{"id":c}].
     */
    public static HttpPost saveShoppingCart(String user_id, String auth_key, ArrayList<ShoppingCartModel> mArrayList, String device_token, int size) {
        if (user_id != null && auth_key != null && size == 2) {
            String url = BASE_URL + SERVICE_URL + "saveShoppingCart";
            JSONObject jsonObject = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                jsonObject.put("device_token", device_token);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                if (mArrayList != null) {
                    for (int i = 0; i < mArrayList.size(); i++) {
                        JSONObject object = new JSONObject();
                        object.put("id", mArrayList.get(i).getProductID());
                        array.put(object);
                    }
                    jsonObject.put("items", array);
                }
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The size argument is sent under the key type.
     */
    public static HttpPost getReasons(String user_id, String auth_key, String size) {
        if (user_id != null && auth_key != null) {
            String url = BASE_URL + SERVICE_URL + "getReasons";
            JSONObject jsonObject = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("type", size);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Same body shape as getReasons, sent to getContactUsDropDownValues; size again goes under
     * type.
     */
    public static HttpPost getContactUsReasons(String user_id, String auth_key, String size) {
        if (user_id != null && auth_key != null) {
            String url = BASE_URL + SERVICE_URL + "getContactUsDropDownValues";
            JSONObject jsonObject = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("type", size);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Common-field body sent to getItemsToBeShipped.
     */
    public static HttpPost getItemsToBeShipped(String user_id, String auth_key, String device_token) {
        if (user_id != null && auth_key != null) {
            String url = BASE_URL + SERVICE_URL + "getItemsToBeShipped";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_token", device_token);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * amount is required and sent exactly as given, as a string. It is not converted to cents the
     * way checkoutCart converts its amount.
     */
    public static HttpPost getTaxAmount(String user_id, String auth_key, String amount, String device_token) {
        if (user_id != null && auth_key != null && amount != null) {
            String url = BASE_URL + SERVICE_URL + "getTaxAmount";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_token", device_token);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("amount", amount);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Common-field body sent to getStylingPaymentData.
     */
    public static HttpPost getPaymentDatum(String user_id, String auth_key, String device_token) {
        if (user_id != null && auth_key != null) {
            String url = BASE_URL + SERVICE_URL + "getStylingPaymentData";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_token", device_token);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * promo_code is required here, while checkoutCart treats a promo code as optional.
     */
    public static HttpPost checkPromoCode(String user_id, String auth_key, String promoCode, String device_token) {
        if (user_id != null && auth_key != null && promoCode != null) {
            String url = BASE_URL + SERVICE_URL + "getPromoCodeInfo";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_token", device_token);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("promo_code", promoCode);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds the checkout body with the amount in cents, an optional promo code, and purchased and
     * returned item lists. apply_credit carries userCredits unchanged. amount is not null-checked
     * and must hold a number.
     */
    public static HttpPost checkoutCart(String user_id, String auth_key, ArrayList<ShoppingCartModel> purchasedArray, ArrayList<ShoppingCartModel> returnedArray, String amount, String device_token, String promoCode, int userCredits) {
        if (user_id != null && auth_key != null) {
            String url = BASE_URL + SERVICE_URL + "checkoutCart";
            JSONObject jsonObject = new JSONObject();
            JSONObject object;
            JSONArray jsonArray = new JSONArray();

            // Worked cases: "12,34" becomes "12.34", times 100 is 1234.0, rounds to 1234 and is
            // sent as the string "1234"; "9.999" gives 999.9, which rounds to 1000. A null or
            // non-numeric amount throws NullPointerException or NumberFormatException to the
            // caller, since only JSONException is caught.
            try {
                // amount is sent in whole cents; a decimal comma is accepted as well
                String cents = String.valueOf(Math.round(Double.parseDouble(amount.contains(",") ? amount.replace(",", ".") : amount) * 100));
                jsonObject.put("device_token", device_token);
                jsonObject.put("apply_credit", userCredits);
                jsonObject.put("amount", cents);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");

                // A null or empty promo code omits promo_code entirely instead of sending "".
                if (promoCode != null && !promoCode.isEmpty()) {
                    jsonObject.put("promo_code", promoCode);
                }

                // Purchased entries carry item_id and purchase_price. A null list omits
                // purchased_items, while an empty list sends [].
                if (purchasedArray != null) {
                    for (int i = 0; i < purchasedArray.size(); i++) {
                        object = new JSONObject();
                        object.put("item_id", purchasedArray.get(i).getProductID());
                        object.put("purchase_price", purchasedArray.get(i).getProduct_price());
                        jsonArray.put(object);
                    }
                    jsonObject.put("purchased_items", jsonArray);
                }

                // A fresh array is needed because the previous one is already attached under
                // purchased_items. Reusing it would append returned items into the purchased list.
                jsonArray = new JSONArray();
                // Returned entries carry item_id and return_reason.
                if (returnedArray != null) {
                    for (int i = 0; i < returnedArray.size(); i++) {
                        object = new JSONObject();
                        object.put("item_id", returnedArray.get(i).getProductID());
                        object.put("return_reason", returnedArray.get(i).getReasonToRetrun());
                        jsonArray.put(object);
                    }
                    jsonObject.put("returned_items", jsonArray);
                }

                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Common-field body sent to initiatePackageDelivery.
     */
    public static HttpPost shipIt(String user_id, String auth_key, String device_token) {
        if (user_id != null && auth_key != null) {
            String url = BASE_URL + SERVICE_URL + "initiatePackageDelivery";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_token", device_token);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * lookid is required. artI is optional: only a non-empty value adds item_id, so null and ""
     * both omit it.
     */
    public static HttpPost getLookDetailed(String user_id, String auth_key, String lookid, String artI) {
        if (user_id != null && auth_key != null && lookid != null) {
            String url = BASE_URL + SERVICE_URL + "lookDetails";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("look_id", lookid);
                if (artI != null && !artI.isEmpty()) {
                    jsonObject.put("item_id", artI);
                }
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Common-field body sent to getSuggestedLooks.
     */
    public static HttpPost getSuggestedLooks(String user_id, String auth_key, String device_token) {
        if (user_id != null && auth_key != null) {
            String url = BASE_URL + SERVICE_URL + "getSuggestedLooks";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_token", device_token);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Common-field body sent to getAllStylingOutfits.
     */
    public static HttpPost getStylingCurations(String user_id, String auth_key, String device_token) {
        if (user_id != null && auth_key != null) {
            String url = BASE_URL + SERVICE_URL + "getAllStylingOutfits";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_token", device_token);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Common-field body sent to getSessionDetails.
     */
    public static HttpPost getSessionDetails(String user_id, String auth_key, String device_token) {
        if (user_id != null && auth_key != null) {
            String url = BASE_URL + SERVICE_URL + "getSessionDetails";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_token", device_token);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * text is required and sent as review_text.
     */
    public static HttpPost reviewStylingSession(String user_id, String auth_key, String device_token, String text) {
        if (user_id != null && auth_key != null && text != null) {
            String url = BASE_URL + SERVICE_URL + "reviewStylingSession";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_token", device_token);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("review_text", text);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Both the review text and the item id are required; the same review_text key is used as in
     * reviewStylingSession.
     */
    public static HttpPost reviewItem(String user_id, String auth_key, String device_token, String text, String itemid) {
        if (user_id != null && auth_key != null && text != null && itemid != null) {
            String url = BASE_URL + SERVICE_URL + "reviewItem";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_token", device_token);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("review_text", text);
                jsonObject.put("item_id", itemid);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The message is required, while subLine is not checked; a null subject drops the subject key.
     */
    public static HttpPost contactUs(String user_id, String auth_key, String device_token, String subLine, String mess) {
        if (user_id != null && auth_key != null && mess != null && mess != null) {
            String url = BASE_URL + SERVICE_URL + "contactUs";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_token", device_token);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("subject", subLine);
                jsonObject.put("message", mess);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * tags is required and sent under description; stylistID goes out as stylist_id. user_id is
     * put twice with the same value, and the second put replaces the first, so the body holds one
     * user_id.
     */
    public static HttpPost createStylingSession(String user_id, String auth_key, String tags, String stylistID, String device_token) {
        if (user_id != null && auth_key != null && tags != null && stylistID != null) {
            String url = BASE_URL + SERVICE_URL + "createStylingSession";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("device_token", device_token);
                jsonObject.put("user_id", user_id);
                jsonObject.put("stylist_id", stylistID);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("description", tags);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Common-field body sent to getOrdersHistory.
     */
    public static HttpPost getOrdersHistory(String user_id, String auth_key, String device_token) {
        if (user_id != null && auth_key != null) {
            String url = BASE_URL + SERVICE_URL + "getOrdersHistory";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_token", device_token);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * device_token is required here in addition to user and key.
     */
    public static HttpPost getStyleCats(String user_id, String auth_key, String device_token) {
        if (user_id != null && auth_key != null && device_token != null) {
            String url = BASE_URL + SERVICE_URL + "getStylingCategories";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_token", device_token);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * post_id goes out as the number original_post_id. postType, latitude and longitude are not
     * checked, so nulls drop those keys.
     */
    public static HttpPost getRepostRequest(String user_id, int post_id, String auth_key, String device_token, String postType, String latitude, String longitude) {
        if (auth_key != null && device_token != null && user_id != null) {
            String url = BASE_URL + SERVICE_URL + "repost";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("postType", postType);
                jsonObject.put("original_post_id", post_id);
                jsonObject.put("device_token", device_token);
                jsonObject.put("device_type", "android");
                jsonObject.put("latitude", latitude);
                jsonObject.put("longitude", longitude);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Searches users with a fixed page of 1, a limit of 100 and postType "user_search". keyword is
     * not in the guard, but URLEncoder.encode dereferences it, so a null keyword throws
     * NullPointerException to the caller.
     */
    public static HttpPost getFetchUsersRequest(String user_id, String auth_key, String device_token, String keyword) {
        if (auth_key != null && device_token != null && user_id != null) {
            String url = BASE_URL + SERVICE_URL + "getUsers";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("postType", "user_search");
                jsonObject.put("page", 1);
                jsonObject.put("limit", 100);
                jsonObject.put("device_token", device_token);
                jsonObject.put("device_type", "android");
                try {
                    jsonObject.put("keyword", URLEncoder.encode(keyword, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    jsonObject.put("keyword", keyword);
                }
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Only user, key and device_token are required. The remaining strings are optional, and any
     * null drops its key. categories is copied into a JSON array.
     */
    public static HttpPost getUploadPostRequest(String user_id, String auth_key, String post_title, String post_loc,
                                                String post_desc, ArrayList<String> categories, String latitude, String longitude,
                                                String device_token, String you_tube_link, String tags, String post_image,
                                                String post_type, String city, String state, String country) {
        if (auth_key != null && device_token != null && user_id != null) {
            String url = BASE_URL + SERVICE_URL + "uploadPost";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("post_type", post_type);
                jsonObject.put("post_title", post_title);
                jsonObject.put("post_location", post_loc);
                jsonObject.put("post_desc", post_desc);
                jsonObject.put("categories" , new JSONArray(categories));
                jsonObject.put("latitude", latitude);
                jsonObject.put("you_tube_link" , you_tube_link);
                jsonObject.put("longitude", longitude);
                jsonObject.put("device_token", device_token);
                jsonObject.put("device_type", "android");
                jsonObject.put("city", city);
                jsonObject.put("state", state);
                jsonObject.put("country", country);
                // tags must be JSON array text such as ["boho","summer"], which new JSONArray
                // parses into a real array. Malformed text throws JSONException, which abandons
                // the whole request and returns null. A null tags omits the key.
                if (tags != null) {
                    jsonObject.put("tags", new JSONArray(tags));
                }
                jsonObject.put("post_image", post_image);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Uses SERVICE_URL2, not SERVICE_URL, and fixes post_type to "Image". post_id is required.
     */
    public static HttpPost updateUploadPostRequest(String user_id, String auth_key, String post_loc,
                                                   String post_desc, ArrayList<String> categories, String latitude, String longitude,
                                                   String device_token, String tags, String post_id, int photoForLookBook,
                                                   int isiInstaShared, int isFBShared, int isTwitterShared) {
        if (auth_key != null && device_token != null && user_id != null && post_id != null) {
            String url = BASE_URL + SERVICE_URL2 + "updateUploadedImageData";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("post_type", "Image");
                jsonObject.put("device_token", device_token);
                jsonObject.put("device_type", "android");
                jsonObject.put("post_id", post_id);
                // A value of 0 sends the share flags, location, coordinates, description and
                // categories. Any other value sends only the categories, under
                // lookbook_categories.
                if (photoForLookBook == 0) {
                    jsonObject.put("instagram_shared", isiInstaShared);
                    jsonObject.put("twitter_shared", isTwitterShared);
                    jsonObject.put("facebook_shared", isFBShared);
                    jsonObject.put("latitude", latitude);
                    jsonObject.put("longitude", longitude);
                    jsonObject.put("post_location", post_loc);
                    jsonObject.put("post_desc", post_desc);
                    jsonObject.put("categories", new JSONArray(categories));
                } else {
                    jsonObject.put("lookbook_categories", new JSONArray(categories));
                }
                // tags is parsed as JSON array text, as in getUploadPostRequest; malformed text
                // makes the method return null.
                if (tags != null) {
                    jsonObject.put("tags", new JSONArray(tags));
                }
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Uses SERVICE_URL2. The is_lookbook flag is added only when photoForLookBook is exactly 1, so
     * 0, 2 or -1 all send no flag.
     */
    public static HttpPost uploadPostImageRequest(String user_id, String auth_key, String device_token,
                                        String post_image, int photoForLookBook) {
        if (auth_key != null && device_token != null && user_id != null) {
            String url = BASE_URL + SERVICE_URL2 + "uploadImage";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_token", device_token);
                jsonObject.put("device_type", "android");
                jsonObject.put("post_image", post_image);
                if (photoForLookBook == 1) {
                    jsonObject.put( "is_lookbook", 1);
                }
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A post_visibility of 0 yields null. postType is fixed to "video", and the visibility value
     * goes out under the key post_visiblity exactly as spelled, which the server reads.
     */
    public static HttpPost getEditPostRequest(String user_id, String auth_key, String post_title,
                                              String post_loc, String post_desc, int post_visibility,
                                              String latitude, String longitude, String device_token, String you_tube_link) {
        if (auth_key != null && device_token != null && user_id != null && post_visibility != 0) {
            String url = BASE_URL + SERVICE_URL + "editPost";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("postType", "video");
                jsonObject.put("post_title", post_title);
                jsonObject.put("post_location", post_loc);
                jsonObject.put("post_desc", post_desc);
                jsonObject.put("post_visiblity", post_visibility);
                jsonObject.put("latitude", latitude);
                jsonObject.put("you_tube_link", you_tube_link);
                jsonObject.put("longitude", longitude);
                jsonObject.put("device_token", device_token);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * post_id is sent as a number and socialNetwork unchanged; a null socialNetwork drops
     * social_network.
     */
    public static HttpPost getShareSocialRequest(String user_id, String auth_key, int post_id, String socialNetwork, String device_token) {
        if (auth_key != null && device_token != null && user_id != null) {
            String url = BASE_URL + SERVICE_URL + "shareSocial";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("post_id", post_id);
                jsonObject.put("device_token", device_token);
                jsonObject.put("social_network", socialNetwork);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * All four arguments are required; post_id is sent as a string to reportAbuse.
     */
    public static HttpPost getReportPostRequest(String user_id, String auth_key, String post_id, String device_token) {
        if (auth_key != null && device_token != null && user_id != null && post_id != null) {
            String url = BASE_URL + SERVICE_URL + "reportAbuse";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("post_id", post_id);
                jsonObject.put("device_token", device_token);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * device_token is not required here; a null token omits the key.
     */
    public static HttpPost getDeleteCommentRequest(String user_id, String auth_key, String comment_id, String device_token) {
        if (auth_key != null && user_id != null && comment_id != null) {
            String url = BASE_URL + SERVICE_URL + "deleteComment";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_token", device_token);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("comment_id", comment_id);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * NetworkModel form of getPostWithIdAndTypeRequest, without android_build_number. Unlike
     * postQuestionnaireResponse2, missing arguments do not return null: they log "Values Null" and
     * return an empty model with no URL or body. Callers therefore have to inspect the model's
     * contents, not test for null.
     */
    public static NetworkModel getPostWithIdAndTypeRequest2(String user_id, String auth_key, String post_id, String device_token, String postType) {
        NetworkModel networkModel = new NetworkModel();
        if (auth_key != null && device_token != null && user_id != null && post_id != null) {
            String url = BASE_URL + SERVICE_URL + "postDetail";
            networkModel.setUrl(url);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("post_id", post_id);
                jsonObject.put("post_type", postType);
                jsonObject.put("device_token", device_token);
                jsonObject.put("device_type", "android");
                networkModel.setJsonObject(jsonObject);
                return networkModel;
            } catch (JSONException e) {
                Log.e("RequestFactory","EX : " + e.getMessage());
                e.printStackTrace();
                return networkModel;
            }
        }
        Log.e("RequestFactory","Values Null");
        return networkModel;
    }

    /**
     * Shortcut that fixes postType to "detail" and returns whatever getPostWithIdAndTypeRequest
     * returns, including null.
     */
    public static HttpPost getPostWithIdRequest(String user_id, String auth_key, String post_id, String device_token) {
        return getPostWithIdAndTypeRequest(user_id, auth_key, post_id, device_token, "detail");
    }

    /**
     * Both failure paths log before returning null, so they show up in logcat, unlike most
     * builders here, which only print a stack trace.
     */
    public static HttpPost getPostWithIdAndTypeRequest(String user_id, String auth_key, String post_id, String device_token, String postType) {
        if (auth_key != null && device_token != null && user_id != null && post_id != null) {
            String url = BASE_URL + SERVICE_URL + "postDetail";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("post_id", post_id);
                jsonObject.put("post_type", postType);
                jsonObject.put("device_token", device_token);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                Log.e("RequestFactory","EX : " + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }
        Log.e("RequestFactory","Values Null");
        return null;
    }

    /**
     * The post id is sent under the key ideabookId, not post_id. A post_id of 0 yields null.
     */
    public static HttpPost getCommentsForPostRequest(String user_id, String auth_key, int post_id, String device_token) {
        if (auth_key != null && device_token != null && user_id != null && post_id != 0) {
            String url = BASE_URL + SERVICE_URL + "getComments";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("ideabookId", post_id);
                jsonObject.put("device_token", device_token);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * All four arguments are required; post_id goes out as a string to deletePost.
     */
    public static HttpPost getDeletePostRequest(String user_id, String auth_key, String post_id, String device_token) {
        if (auth_key != null && device_token != null && user_id != null && post_id != null) {
            String url = BASE_URL + SERVICE_URL + "deletePost";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("post_id", post_id);
                jsonObject.put("device_token", device_token);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * limit and page must both be nonzero, otherwise null is returned.
     */
    public static HttpPost getUserPostsRequest(String user_id, int limit, int page, String auth_key, String device_token) {
        if (auth_key != null && device_token != null && user_id != null && limit != 0 && page != 0) {
            String url = BASE_URL + SERVICE_URL + "myPosts";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("limit", limit);
                jsonObject.put("page", page);
                jsonObject.put("device_token", device_token);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * action must be exactly "like" or "unlike", case-sensitive, so "Like" yields null. action is
     * not null-checked and is evaluated only after the other checks pass, so a null action throws
     * NullPointerException.
     */
    public static HttpPost getLikePostRequest(String user_id, String postId, String auth_key, String device_token, String action) {
        if (auth_key != null && device_token != null && user_id != null && postId != null &&
                (action.equals("like") || action.equals("unlike"))) {
            String url = BASE_URL + SERVICE_URL + "like";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("post_id", postId);
                jsonObject.put("action", action);
                jsonObject.put("device_token", device_token);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The parameter order is auth_key, device_token, user_id, unlike most methods, which start
     * with user_id. All three are required.
     */
    public static HttpPost getShippingAddress(String auth_key, String device_token, String user_id) {
        if (user_id != null && auth_key != null && device_token != null) {
            String url = BASE_URL + SERVICE_URL + "getShippingAddress";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("device_token", device_token);
                jsonObject.put("device_type", "android");
                jsonObject.put("auth_key", auth_key);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same parameter order and required arguments as getShippingAddress, sent to
     * getStylingSessionDetails.
     */
    public static HttpPost getSessionState(String auth_key, String device_token, String user_id) {
        if (user_id != null && auth_key != null && device_token != null) {
            String url = BASE_URL + SERVICE_URL + "getStylingSessionDetails";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("device_token", device_token);
                jsonObject.put("device_type", "android");
                jsonObject.put("auth_key", auth_key);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Every address field except name is required. An empty second street line must therefore be
     * passed as "" rather than null, or no request is built.
     */
    public static HttpPost saveAddress(String name, String streetaddress, String streetaddress2, String city, String state, String zip, String auth_key, String device_token, String user_id) {
        if (user_id != null && auth_key != null && device_token != null && zip != null && state != null && city != null && streetaddress2 != null && streetaddress != null) {
            String url = BASE_URL + SERVICE_URL + "updateShippingAddress";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("name", name);
                jsonObject.put("street_address", streetaddress);
                jsonObject.put("street_address2", streetaddress2);
                jsonObject.put("city", city);
                jsonObject.put("state", state);
                jsonObject.put("zip", zip);
                jsonObject.put("device_token", device_token);
                jsonObject.put("device_type", "android");
                jsonObject.put("auth_key", auth_key);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sends the given token and zip to the saveStripeTokenData endpoint. Both are required along
     * with the usual credentials.
     */
    public static HttpPost sendToken(String zip, String auth_key, String device_token, String user_id, String token) {
        if (user_id != null && auth_key != null && device_token != null && zip != null && token != null) {
            String url = BASE_URL + SERVICE_URL + "saveStripeTokenData";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("token", token);
                jsonObject.put("zip", zip);
                jsonObject.put("device_token", device_token);
                jsonObject.put("device_type", "android");
                jsonObject.put("auth_key", auth_key);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same parameter order as getShippingAddress; sends the common fields to getLast4Digits.
     */
    public static HttpPost getLast4Digits(String auth_key, String device_token, String user_id) {
        if (user_id != null && auth_key != null && device_token != null) {
            String url = BASE_URL + SERVICE_URL + "getLast4Digits";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("device_token", device_token);
                jsonObject.put("device_type", "android");
                jsonObject.put("auth_key", auth_key);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * limit and page must be nonzero. The category text is URL-encoded and sent with postType
     * "postsPerCategoryQuery". categoryQueryText is not in the guard but must be non-null, because
     * encode dereferences it.
     */
    public static HttpPost getPostsWithCategoryRequest(String user_id, int limit, int page, String auth_key, String device_token, String categoryQueryText) {
        if (auth_key != null && device_token != null && user_id != null && limit != 0 && page != 0) {
            String url = BASE_URL + SERVICE_URL + "getPosts";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("page", page);
                jsonObject.put("limit", limit);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("device_token", device_token);
                jsonObject.put("postType", "postsPerCategoryQuery");
                try {
                    jsonObject.put("categoryQuery", URLEncoder.encode(categoryQueryText, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    jsonObject.put("categoryQuery", categoryQueryText);
                }
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * comment is not checked, so null drops the comment key.
     */
    public static HttpPost getCommentPostRequest(String user_id, String postId, String comment, String auth_key, String device_token, ArrayList<AlraniaUser> userIds) {
        if (auth_key != null && device_token != null && user_id != null && postId != null) {
            String url = BASE_URL + SERVICE_URL + "addComment";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("post_id", postId);
                jsonObject.put("comment", comment);
                jsonObject.put("device_token", device_token);
                jsonObject.put("device_type", "android");
                // Mentions are added only for a non-empty list. The string concatenation turns the
                // array into its JSON text, so mentions holds a string like [{"user_id":...},...]
                // rather than a nested array.
                if (userIds != null && !userIds.isEmpty()) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < userIds.size(); i++) {
                        JSONObject object = new JSONObject();
                        object.put("user_id", userIds.get(i).getUserId());
                        array.put(object);
                    }
                    jsonObject.put("mentions", "" + array);
                }
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * eventName is required and sent as event_name; no device token is sent.
     */
    public static HttpPost getAppEventNotification(String user_id, String auth_key, String eventName) {
        if (auth_key != null && user_id != null && eventName != null) {
            String url = BASE_URL + SERVICE_URL + "getAppEvent";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("event_name", eventName);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * No argument guard: a request is built for any input unless a JSONException occurs. postType
     * must be non-null because equals is called on it. otherUserId is reused as the id for user,
     * liked, brand and category feeds.
     */
    public static HttpPost getPostsWithTypeRequest(String user_id, int limit, int page, String auth_key,
                                                   String postType, String device_token, String longitude,
                                                   String latitude, String otherUserId, int includePicOfDay, boolean getThumbnail) {
        String url = BASE_URL + SERVICE_URL + "getPosts";
        JSONObject jsonObject = new JSONObject();
        try {
            // include_pic_of_day is sent only for the "following" feed.
            if (postType.equals("following")) {
                jsonObject.put("include_pic_of_day", includePicOfDay);
            }
            jsonObject.put("user_id", user_id);
            jsonObject.put("auth_key", auth_key);
            jsonObject.put("limit", limit);
            jsonObject.put("page", page);
            jsonObject.put("postType", postType);
            jsonObject.put("device_token", device_token);
            jsonObject.put("device_type", "android");
            // get_thumbnail is sent only when SERVICE_URL contains "23". With the default
            // "/WebServices25/" the check is false, so getThumbnail has no effect unless
            // SERVICE_URL is reassigned.
            if (SERVICE_URL.contains("23")) {
                jsonObject.put("get_thumbnail", getThumbnail);
            }
            // "nearest" adds the caller's coordinates. The exact-match checks below route
            // otherUserId: "userPosts" and "likedPosts" send otherUserId, "brandPosts" sends
            // brand_user_id, and "postsPerCategoryId", in any letter case, sends categoryId. Any
            // other type, such as "public", carries only the common fields.
            if (postType.equals("nearest")) {
                jsonObject.put("userLongitude", longitude);
                jsonObject.put("userLatitude", latitude);
            }
            if (postType.equals("userPosts") || postType.equals("likedPosts")) {
                jsonObject.put("otherUserId", otherUserId);
            }
            if (postType.equals("brandPosts")) {
                jsonObject.put("brand_user_id", otherUserId);
            }
            if (postType.equalsIgnoreCase("postsPerCategoryId")) {
                jsonObject.put("categoryId", otherUserId);
            }
            // Logs the URL at error level on every call, whatever the outcome.
            Log.e("REQUEST 1", "" + url);
            return formatPostRequest(url, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * All three arguments are required; sends the common fields to getLookbookCategories.
     */
    public static HttpPost getLookbookCategories(String user_id, String auth_key, String device_token) {
        if (auth_key != null && device_token != null && user_id != null) {
            String url = BASE_URL + SERVICE_URL + "getLookbookCategories";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_token", device_token);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * All three arguments are required; sends the common fields to getPostDropDownValues.
     */
    public static HttpPost getPostAutoCompleteValues(String user_id, String auth_key, String device_token) {
        if (auth_key != null && device_token != null && user_id != null) {
            String url = BASE_URL + SERVICE_URL + "getPostDropDownValues";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_token", device_token);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The list is copied into a JSON array under categories, replacing nothing locally.
     */
    public static HttpPost getUpdateUserCategories(String user_id, ArrayList<String> userCategories, String auth_key, String device_token) {
        if (auth_key != null && device_token != null && user_id != null) {
            String url = BASE_URL + SERVICE_URL + "updateUserCategories";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("categories", new JSONArray(userCategories));
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_token", device_token);
                jsonObject.put("device_type", "android");
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * No argument guard, so a request is always built unless a JSONException occurs. The corners
     * are numbered clockwise from upper-left: 1 upper-left, 2 upper-right, 3 lower-right, 4
     * lower-left. A null corner drops its key. postType is fixed to "map3".
     */
    public static HttpPost getPostsForMapWithCoordinates(String user_id, String auth_key, String device_token,
                                                         String upperLeftLongitude, String upperLeftLatitude,
                                                         String upperRightLongitude, String upperRightLatitude,
                                                         String lowerRightLongitude, String lowerRightLatitude,
                                                         String lowerLeftLongitude, String lowerLeftLatitude, String zoomLevel) {
        String url = BASE_URL + SERVICE_URL + "getPosts";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", user_id);
            jsonObject.put("auth_key", auth_key);
            jsonObject.put("device_token", device_token);
            jsonObject.put("device_type", "android");
            jsonObject.put("postType", "map3");
            jsonObject.put("zoomLevel", zoomLevel);
            jsonObject.put("lng1", upperLeftLongitude);
            jsonObject.put("lat1", upperLeftLatitude);
            jsonObject.put("lng2", upperRightLongitude);
            jsonObject.put("lat2", upperRightLatitude);
            jsonObject.put("lng3", lowerRightLongitude);
            jsonObject.put("lat3", lowerRightLatitude);
            jsonObject.put("lng4", lowerLeftLongitude);
            jsonObject.put("lat4", lowerLeftLatitude);
            return formatPostRequest(url, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends postType "public" with the URL-encoded query under keyword. queryText must be non-null
     * because encode dereferences it.
     */
    public static HttpPost getPostsWithQueryRequest(String user_id, int limit, int page, String auth_key, String device_token, String queryText) {
        if (auth_key != null && device_token != null && user_id != null && limit != 0 && page != 0) {
            String url = BASE_URL + SERVICE_URL + "getPosts";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("postType", "public");
                jsonObject.put("page", page);
                jsonObject.put("limit", limit);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("device_token", device_token);
                try {
                    jsonObject.put("keyword", URLEncoder.encode(queryText, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    jsonObject.put("keyword", queryText);
                }
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Unlike getPostsWithQueryRequest, the tag goes out raw, not URL-encoded, with postType
     * "hashtag".
     */
    public static HttpPost getPostsWithTagRequest(String user_id, int limit, int page, String auth_key, String device_token, String tag) {
        if (auth_key != null && device_token != null && user_id != null && limit != 0 && page != 0) {
            String url = BASE_URL + SERVICE_URL + "getPosts";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("page", page);
                jsonObject.put("limit", limit);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("device_token", device_token);
                jsonObject.put("postType", "hashtag");
                jsonObject.put("keyword", tag);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sends the caller's coordinates as userLatitude and userLongitude to getNearbyPosts. limit
     * and page must be nonzero.
     */
    public static HttpPost getNearbyPeople(String user_id, int limit, int page, String auth_key, String device_token, String latitude, String longitude) {
        if (auth_key != null && device_token != null && user_id != null && limit != 0 && page != 0) {
            String url = BASE_URL + SERVICE_URL + "getNearbyPosts";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("page", page);
                jsonObject.put("limit", limit);
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("device_token", device_token);
                jsonObject.put("userLatitude", latitude);
                jsonObject.put("userLongitude", longitude);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * All three arguments are required; sends the common fields to getSearchLocations.
     */
    public static HttpPost getDefaultSearchResults(String user_id, String auth_key, String device_token) {
        if (auth_key != null && device_token != null && user_id != null) {
            String url = BASE_URL + SERVICE_URL + "getSearchLocations";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("device_token", device_token);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * All three arguments are required; sends the common fields to getPostsPerCategory.
     */
    public static HttpPost getDefaultCategories(String user_id, String auth_key, String device_token) {
        if (auth_key != null && device_token != null && user_id != null) {
            String url = BASE_URL + SERVICE_URL + "getPostsPerCategory";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("device_token", device_token);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * All three arguments are required; sends the common fields to getSearchStoresLocations.
     */
    public static HttpPost getDefaultStores(String user_id, String auth_key, String device_token) {
        if (auth_key != null && device_token != null && user_id != null) {
            String url = BASE_URL + SERVICE_URL + "getSearchStoresLocations";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", user_id);
                jsonObject.put("auth_key", auth_key);
                jsonObject.put("device_type", "android");
                jsonObject.put("device_token", device_token);
                return formatPostRequest(url, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Final step for every HttpPost built here. It adds android_build_number to the caller's
     * JSONObject, so the passed object is modified. If adding it fails, the error is printed and
     * the request is still built. The body is the object's compact JSON text encoded as UTF-8 with
     * content type application/json, e.g. {"user_id":"5",...,"android_build_number":87}.
     */
    private static HttpPost formatPostRequest(String url, JSONObject jsonObject) {
        try {
            jsonObject.put("android_build_number", APP_VERSION);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpPost httpPost = new HttpPost(url);
        StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
        entity.setContentType("application/json");
        httpPost.setEntity(entity);
        return httpPost;
    }

    /**
     * Wraps a body like formatPostRequest but adds no build number and uses the single-argument
     * StringEntity constructor, so the library's default charset applies instead of explicit
     * UTF-8. It declares UnsupportedEncodingException, which that constructor can throw, leaving
     * the caller to handle it.
     */
    private static HttpPost formatPostRequest2(String url, JSONObject jsonObject) throws UnsupportedEncodingException {
        HttpPost httpPost = new HttpPost(url);
        StringEntity entity = new StringEntity(jsonObject.toString());
        entity.setContentType("application/json");
        httpPost.setEntity(entity);
        return httpPost;
    }


}
