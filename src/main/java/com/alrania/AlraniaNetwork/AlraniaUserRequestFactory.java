/*
 * Builds HTTP POST requests with JSON bodies for the remote service's account, profile,
 * social-login, follow and user-listing calls; nothing here sends them. Each public builder checks
 * the arguments it requires and returns null if any is missing. It then copies the arguments into
 * a fresh JSONObject under the server's key names and passes it to formatPostRequest, which adds
 * the build number and wraps the JSON as a UTF-8 application/json entity on an HttpPost. Every URL
 * is AlraniaPostRequestFactory.BASE_URL plus SERVICE_URL plus an endpoint name appended with no
 * separator. The only state is the static build number, and callers must check for a null result
 * before executing a request.
 */
package com.alrania.AlraniaNetwork;

import android.util.Log;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only builder. Every method except getCountriesListRequest and terms_condition can return
 * null, either from a failed guard or from a JSONException while filling the body.
 */
public class AlraniaUserRequestFactory {
	
	/**
	 * Sent as android_build_number in every JSON body that passes through formatPostRequest.
	 * Bodiless requests such as countryList and getCMsData do not carry it.
	 */
	private static int APP_VERSION = 85;
	
	/**
	 * Password login. Only userName, userPassword and deviceToken are guarded. On org.json, put
	 * with a null value removes the key, so a null userLocale just leaves user_locale out of the
	 * body.
	 */
	public static HttpPost getUserLoginRequest(String userName, String userPassword, String deviceToken,String userLocale) {
		if (userName != null && userPassword != null && deviceToken != null) {
			// The endpoint name is concatenated directly, so SERVICE_URL must already end where a
			// name can follow.
			String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "login_normal";
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("user_locale", userLocale);
				jsonObject.put("userName", userName);
				jsonObject.put("userPassword", userPassword);
				jsonObject.put("device_type", "android");
				jsonObject.put("device_token", deviceToken);
			} catch (JSONException e) {
				
				// put throws only for a null key or a non-finite number. Any such failure ends the
				// method with null rather than a half-filled request.
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
		} else {
			return null;
		}
	}
    /**
     * Sends a new device token for an already authenticated user. Only userId and authKey are
     * guarded, so a null deviceToken drops the device_token key and the request is still built.
     */
    public static HttpPost updateDeviceToken(String userId,String authKey,String deviceToken)
    {
    	if (userId != null && authKey != null)
    	{
    		String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "updateDeviceToken";
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("user_id", userId);
				jsonObject.put("auth_key", authKey);
				jsonObject.put("device_token",deviceToken);
				jsonObject.put("device_type", "android");
			} catch (JSONException e) {
				
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
    		
    	}
    	
    	else
    		return null;
    }
	
	/**
	 * Facebook login. It needs non-null userName and additionalFields (the latter goes out as
	 * userEmail), then a non-null facebookId and token; otherwise it returns null. user_type is
	 * compared with equals, so it must be non-null once the guards pass, or a NullPointerException
	 * escapes the try.
	 */
	public static HttpPost getFacebookLoginRequest(String deviceToken, String facebookId, String userName,
                                                   String additionalFields,String socialUserName,String userFirstName,String userLastName,String userFacebookToken,String photo,String inviteCode,String user_type,String businessName,String userCountry) 
	{
		if (userName != null && additionalFields != null) {
			if (facebookId != null && userFacebookToken != null)
			{
			String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "login_facebook";
			JSONObject jsonObject = new JSONObject();
			
			try {
				jsonObject.put("userFacebookId", facebookId);
				// An empty userName is replaced by first and last name joined without a space, for
				// example "Ana" and "Lee" give "AnaLee".
				if (userName.equals(""))
				{
					userName = userFirstName+userLastName;
				}
				
				jsonObject.put("userName", userName);
				jsonObject.put("userEmail", additionalFields);
				jsonObject.put("device_type", "android");
				jsonObject.put("device_token", deviceToken);
				// socialUserName gets the same fallback, but it is sent under the lowercase key
				// username, which is a different key from userName above.
				if (socialUserName == null || socialUserName.equals(""))
				{
					socialUserName = userFirstName + userLastName;
				}
				jsonObject.put("username", socialUserName);
				jsonObject.put("facebookToken", userFacebookToken);
				jsonObject.put("userType", user_type);
				jsonObject.put("photo", photo);
				// Android Log.e is used here only to trace the chosen values. The ""+ prefix turns
				// a null into the text null so the message is never a null reference.
				Log.e("userType",""+user_type);
				// The comparison is exact and case-sensitive. Only "User" sends personal names;
				// any other value takes the business branch and sends country and business name
				// instead.
				if (user_type.equals("User"))
				{
					Log.e("userFirstName",""+userFirstName);
					Log.e("userLastName",""+userLastName);
					jsonObject.put("userFirstName", userFirstName);
					jsonObject.put("userLastName", userLastName);
				}
				else
				{
					Log.e("userCountry",""+userCountry);
					Log.e("businessName",""+businessName);
					jsonObject.put("userCountry", userCountry);
					jsonObject.put("businessName", businessName);
				}
				
				// The invite code is optional; a null one drops the key.
				jsonObject.put("invite_code", inviteCode);
			}
			catch (JSONException e) {
				// The printed marker and stack trace are the only trace of the failure; the caller
				// just receives null.
				System.out.println("whosps");
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
			
			}
			else {
				return null;
			}
		} else {
			return null;
		}
		
	}
	
	/**
	 * Sends a Facebook identity to checkSocialAccount, the endpoint shared with the Google and
	 * Instagram variants; social_type tells the three apart. deviceToken is checked first, then
	 * the id and token. userType is fixed to User whatever kind of account follows.
	 */
	public static HttpPost getFacebookLoginRequestSignUp(String deviceToken, String facebookId, String facebookToken,
            String additionalFields,String userLocale) 
{
if (deviceToken != null)
{
	if (facebookId != null && facebookToken != null)
	{
	String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "checkSocialAccount";
	JSONObject jsonObject = new JSONObject();
	
	try {
		jsonObject.put("user_locale",userLocale);
		// additionalFields is sent as the e-mail address, as in getFacebookLoginRequest. It is not
		// guarded here, so null drops it.
		jsonObject.put("userEmail", additionalFields);
		jsonObject.put("userFacebookId", facebookId);
		jsonObject.put("device_type", "android");
		jsonObject.put("device_token", deviceToken);
		jsonObject.put("facebookToken", facebookToken);
		jsonObject.put("userType", "User");
		jsonObject.put("social_type", "facebook");
	}
	catch (JSONException e) {
		
		e.printStackTrace();
		return null;
	}
	
	return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
	
	}
	else {
		return null;
	}
} else {
	return null;
}

}
	
	
	/**
	 * Google login. deviceToken, emailAddress, googlePlusId and userName must all be non-null. As
	 * in the Facebook variant, user_type must be non-null to reach the branch below.
	 */
	public static HttpPost getGooglePlusLoginRequest(String deviceToken, String googlePlusId, String userName,
            String emailAddress,String userFirstName,String userLastName,String userGoogletoken,String photo,String inviteCode,String user_type,String businessName,String userCountry,String userLocale) 
{
if (deviceToken != null && emailAddress != null && googlePlusId != null && userName != null)
{

String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "login_google";
JSONObject jsonObject = new JSONObject();

try {
	
	jsonObject.put("user_locale",userLocale);
	jsonObject.put("user_google_id", googlePlusId);
	// With userName already guarded non-null, an empty string is what selects the fallback, for
	// example "Ana" and "Lee" give "AnaLee".
	if (userName == null || userName.equals(""))
	{
		userName = userFirstName+userLastName;
	}
	jsonObject.put("userName", userName);
	jsonObject.put("userEmail", emailAddress);
	jsonObject.put("device_type", "android");
	jsonObject.put("device_token", deviceToken);
	jsonObject.put("userName", userName);
	// The Google token is not guarded; a null value drops google_token from the body.
	jsonObject.put("google_token", userGoogletoken);
	jsonObject.put("userType", user_type);
	jsonObject.put("social_type", "google");
	jsonObject.put("photo", photo);
	// Only the exact value "User" sends first and last name; every other type sends country and
	// business name.
	if (user_type.equals("User"))
	{
		jsonObject.put("userFirstName", userFirstName);
		jsonObject.put("userLastName", userLastName);
	}
	else
	{
		jsonObject.put("userCountry", userCountry);
		jsonObject.put("businessName", businessName);
	}
	
	jsonObject.put("invite_code", inviteCode);
	Log.v("photo",""+photo);
}
catch (JSONException e) {
	
	e.printStackTrace();
	return null;
}

return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);

}
else {
return null;
}


}

/**
 * Google variant of the checkSocialAccount call. The third parameter, despite its name, is sent as
 * google_token.
 */
public static HttpPost getGooglePlusLoginRequestSignUp(String deviceToken, String googlePlusId, String userPassword,String userLocale) 
{
if (deviceToken != null)
{
	// Nested guards: a missing deviceToken or googlePlusId each give null before any JSON is
	// built.
	if ( googlePlusId != null)
	{
	String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "checkSocialAccount";
	JSONObject jsonObject = new JSONObject();
	
	try {
		jsonObject.put("user_locale",userLocale);
		jsonObject.put("user_google_id", googlePlusId);
		jsonObject.put("device_type", "android");
		jsonObject.put("device_token", deviceToken);
		jsonObject.put("google_token", userPassword);
		jsonObject.put("userType", "User");
		jsonObject.put("social_type", "google");
	}
	catch (JSONException e) {
		
		e.printStackTrace();
		return null;
	}
	
	return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
	
	}
	else {
		return null;
	}
} else {
	return null;
}

}
	
	
	/**
	 * Instagram login. It needs non-null userName, additionalFields (sent as userEmail),
	 * deviceToken, Instagram id and token. user_type must also be non-null for the branch below.
	 */
	public static HttpPost getInstagramLoginRequest(String deviceToken, String userFirstName, String userLastName,
            String userName,String additionalFields,String photo,String userInstagramToken,String userinstagramid,String inviteCode,String user_type,String businessName,String userCountry,String userLocale) 
{
if (userName != null && additionalFields != null && deviceToken != null && userinstagramid != null && userInstagramToken != null)
{
	Log.v("in_id",""+userinstagramid);
	String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "login_instagram";
	JSONObject jsonObject = new JSONObject();
	try {
		
		jsonObject.put("user_locale",userLocale);
		jsonObject.put("instagram_token", userInstagramToken);
		jsonObject.put("userName", userName);
		jsonObject.put("userEmail", additionalFields);
		jsonObject.put("device_type", "android");
		jsonObject.put("device_token", deviceToken);
		jsonObject.put("userInstagramId", userinstagramid);
		
		jsonObject.put("userType", user_type);
		jsonObject.put("social_type", "instagram");
		jsonObject.put("photo", photo);
		// Same rule as the other social logins: exactly "User" sends personal names, and anything
		// else sends business data.
		if (user_type.equals("User"))
		{
			jsonObject.put("userFirstName", userFirstName);
			jsonObject.put("userLastName", userLastName);
		}
		else
		{
			jsonObject.put("userCountry", userCountry);
			jsonObject.put("businessName", businessName);
		}
		// This path always sends coordinates 0,0, whereas getSignUpRequest leaves the location out
		// when a coordinate is zero.
		jsonObject.put("longitude", 0);
		jsonObject.put("latitude", 0);
		jsonObject.put("invite_code", inviteCode);
		// getString throws JSONException for an absent key. The key was put just above from a
		// guarded non-null id, so the read-back here only serves the log.
		Log.v("i_id",""+jsonObject.getString("userInstagramId"));
		Log.v("photo",""+photo);
	}
	catch (JSONException e) {
		
		e.printStackTrace();
		return null;
	}
	
	return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
	
	
}
else {
return null;
}


}

/**
 * Instagram variant of checkSocialAccount. Token and id must both be non-null, checked after
 * deviceToken, and userType is fixed to User.
 */
public static HttpPost getInstagramLoginRequestSignUp(String deviceToken, String instagramToken, String instagramId,String userLocale) 
{
if (deviceToken != null)
{
	if (instagramId != null && instagramToken != null )
	{
	String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "checkSocialAccount";
	JSONObject jsonObject = new JSONObject();
	
	try {
		jsonObject.put("user_locale",userLocale);
		
		jsonObject.put("instagram_token", instagramToken);
		jsonObject.put("device_type", "android");
		jsonObject.put("device_token", deviceToken);
		jsonObject.put("userInstagramId", instagramId);
		jsonObject.put("userType", "User");
		jsonObject.put("social_type", "instagram");
		
	}
	catch (JSONException e) {
		
		e.printStackTrace();
		return null;
	}
	
	return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
	
	}
	else {
		return null;
	}
} else {
	return null;
}

}
	
	
	
	/**
	 * Carries only the Instagram id, with no device type, token or auth key, unlike the other
	 * Instagram builders.
	 */
	public static HttpPost getCheckInstagramUserRequest(String instagram_id)
	{
		if (instagram_id != null)
		{
			String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "check_instagram_user";
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("instagram_id",instagram_id);
			    }	
			catch (JSONException e) {
				
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
		} else {
			return null;
		}
		
	}
  
	/**
	 * Sends the stored user id and auth key to checkAuthKey. The body has no device token, only
	 * the device type.
	 */
	public static HttpPost getAuthorizeUserRequest(String userId, String authKey) {
		if (authKey != null && userId != null) {
			String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "checkAuthKey";
			JSONObject jsonObject = new JSONObject();
			
			try {
				jsonObject.put("user_id", userId);
				jsonObject.put("auth_key", authKey);
				jsonObject.put("device_type", "android");
			} catch (JSONException e) {
				
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
		} else {
			return null;
		}
		
	}
	
	/**
	 * The body has the same shape as getAuthorizeUserRequest; only the endpoint differs.
	 */
	public static HttpPost logOutUser(String userId, String authKey) {
		if (authKey != null && userId != null) {
			String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "logout";
			JSONObject jsonObject = new JSONObject();
			
			try {
				jsonObject.put("user_id", userId);
				jsonObject.put("auth_key", authKey);
				jsonObject.put("device_type", "android");
			} catch (JSONException e) {
				
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
		} else {
			return null;
		}
		
	}
	
	/**
	 * Both the name and the e-mail are required, and both are sent to chkUsername together.
	 */
	public static HttpPost getCheckUserName(String emailAddress, String userName)
	{
		if (userName != null && emailAddress != null) {
			String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "chkUsername";
			JSONObject jsonObject = new JSONObject();
			
			try {
				jsonObject.put("userName", userName);
				jsonObject.put("userEmail", emailAddress);
			} catch (JSONException e) {
				
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
		} else {
			return null;
		}
	}
	
	/**
	 * Guarded form of the stateList request: a null country_id returns null.
	 * getStatesListForCountryWithIdRequest posts to the same endpoint without this check.
	 */
	public static HttpPost getState(String country_id)
	{
		if (country_id != null) 
		{
			String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "stateList";
			JSONObject jsonObject = new JSONObject();
			
			try 
			{
				jsonObject.put("country_id", country_id);
			} 
			catch (JSONException e) 
			{
				
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
		} 
		else 
		{
			return null;
		}
		
		
	}
	
	
	/**
	 * Account registration. Only userName, userPassword and deviceToken are guarded; other null
	 * strings drop their keys. user_type must be non-null because equals is called on it.
	 */
	public static HttpPost getSignUpRequest(String user_type,String firstName,String lastname,String userName, String emailAddress, String userPassword, String inviteCode,String user_piture, String deviceToken,String Businessname,String country,String zipcode,float longitude,float latitude,String userLocale) {
		if (userName != null && userPassword != null && deviceToken != null) {
			String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "register";
			JSONObject jsonObject = new JSONObject();
			
			try {
				jsonObject.put("user_locale",userLocale);
				jsonObject.put("device_type", "android");
				jsonObject.put("userEmail", emailAddress);
				jsonObject.put("userPassword", userPassword);
				jsonObject.put("invite_code", inviteCode);
				jsonObject.put("userName", userName);
				jsonObject.put("device_token", deviceToken);
				jsonObject.put("userPic", user_piture);
				jsonObject.put("userType", user_type);
				// "User" sends firstName and lastName. Any other type sends country, zipcode and
				// business name, the only builder here that includes a zipcode.
				if (user_type.equals("User"))
				{
					jsonObject.put("firstName", firstName);
					jsonObject.put("lastName", lastname);
				}
				else
				{
					jsonObject.put("userCountry",country);
					jsonObject.put("userZipcode",zipcode);
					jsonObject.put("businessName", Businessname);
				}
				
				// Coordinates go out only when both are non-zero. For example, longitude 0 with
				// latitude 51.5 sends neither, so a point on the prime meridian or the equator is
				// left out. A NaN passes the != 0 test, but put rejects non-finite doubles, so it
				// ends in the catch and null.
				if (longitude != 0 && latitude != 0)
				{
				  jsonObject.put("latitude", latitude);
				  jsonObject.put("longitude", longitude);	
				}
				
				
				
			} catch (JSONException e) {
				
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
		} else {
			return null;
		}
		
	}
	
	/**
	 * Only the e-mail address is required and sent.
	 */
	public static HttpPost getForgotPasswordRequest(String emailAddress) {
		if (emailAddress != null) {
			String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "forgotPassword";
			JSONObject jsonObject = new JSONObject();
			
			try {
				jsonObject.put("userEmail", emailAddress);
			} catch (JSONException e) {
				
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
		} else {
			return null;
		}
		
	}
	
	/**
	 * Completes a password reset through the changePassword endpoint. user_id, auth_key, e-mail
	 * and new password must be non-null; code is not checked, and a null code drops its key.
	 */
	public static HttpPost getChangePasswordRequest(String user_id, String auth_key, String emailAddress, String userPassword,String code) {
		if (user_id != null && auth_key != null && emailAddress != null && userPassword != null) {
			String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "changePassword";
			JSONObject jsonObject = new JSONObject();
			
			try {
				jsonObject.put("user_id", user_id);
				jsonObject.put("code", code);
				jsonObject.put("userPassword", userPassword);
				// type "forgot" and the code set this body apart from
				// getChangeUserPasswordRequest, which posts to the same endpoint with oldPassword
				// and auth_key.
				jsonObject.put("type", "forgot");
				jsonObject.put("userEmail",emailAddress );
				
				
			} catch (JSONException e) {
				
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
		} else {
			return null;
		}
		
	}
	
	
	/**
	 * Profile update. userId, authKey and deviceToken are required; every other field is optional
	 * and is left out of the body when null.
	 */
	public static HttpPost getEditUserRequest(String userId, String firstname,String lastName, String userCountry,String userState,String description,String authKey,String deviceToken,String userpic,String businessName,String website) {
		if (userId != null && authKey != null && deviceToken != null) {
			String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "editUserProfile";
			JSONObject jsonObject = new JSONObject();
			
			try {
				jsonObject.put("user_id", userId);
				jsonObject.put("auth_key", authKey);
				jsonObject.put("device_type", "android");
				jsonObject.put("device_token",deviceToken);
				jsonObject.put("first_name", firstname);
				jsonObject.put("last_name", lastName);
				jsonObject.put("businessName",businessName);
				jsonObject.put("userPic", userpic);
				jsonObject.put("country_id", userCountry);
				
				// A null state or the value "0" both leave state_id out, so "0" is handled as no
				// state selected.
				if (userState != null && !userState.equals("0"))
				{
				 jsonObject.put("state_id", userState);	
				}
				
				jsonObject.put("description", description);
				jsonObject.put("website", website);
				
			} catch (JSONException e) {
				
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
		} else {
			return null;
		}
		
	}
	
	/**
	 * user_id identifies the requester and getDataFor the profile to load. getDataFor is not
	 * guarded, so a null one drops the key.
	 */
	public static HttpPost getUserDetailsRequest(String userId ,String user_id_for_get_user_data_for,String authKey,String deviceToken) {
		if (userId != null && authKey != null && deviceToken != null) {
			String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "userDetails";
			JSONObject jsonObject = new JSONObject();
			
			try {
				jsonObject.put("user_id", userId);
				jsonObject.put("getDataFor", user_id_for_get_user_data_for);
				jsonObject.put("auth_key", authKey);
				jsonObject.put("device_token",deviceToken);
				jsonObject.put("device_type","android");
			} catch (JSONException e) {
				
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
		} else {
			return null;
		}
		
	}
    
	/**
	 * Generic getUsers listing. limit and page must both be non-zero, or the result is null;
	 * negative values pass the guard. postType chooses the listing on the server, as "map2" and
	 * "user_search2" do in the builders below.
	 */
	public static HttpPost getUsersForTypeRequest(String userId, int limit, int page, String authKey, String deviceToken, String postType) {
		if (limit != 0 && page != 0 && authKey != null && deviceToken != null && userId != null && postType != null) {
			String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "getUsers";
			JSONObject jsonObject = new JSONObject();
			
			try {
				jsonObject.put("user_id", userId);
				jsonObject.put("limit", limit);
				jsonObject.put("auth_key", authKey);
				jsonObject.put("page",page );
				jsonObject.put("postType", postType);
				jsonObject.put("device_token", deviceToken);
				jsonObject.put("device_type", "android");
			} catch (JSONException e) {
				
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
		} else {
			return null;
		}
		
	}
	
	/**
	 * The endpoint name is followMode itself, so only "follow" or "unfollow" are accepted;
	 * "follow" gives BASE_URL + SERVICE_URL + "follow". Any other mode returns null. followMode is
	 * tested last, so it is dereferenced only when the other four arguments are non-null, and a
	 * null mode then throws NullPointerException.
	 */
	public static HttpPost getFollowUserWithIdRequest(String userId, String authKey, String deviceToken, String followerId, String followMode) {
		if (authKey != null && deviceToken != null && userId != null && followerId != null && (followMode.equals("follow") || followMode.equals("unfollow"))) {
			String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + followMode;
			JSONObject jsonObject = new JSONObject();
			
			try {
				jsonObject.put("user_id", userId);
				jsonObject.put("auth_key", authKey);
				jsonObject.put("device_type", "android");
				jsonObject.put("device_token", deviceToken);
				jsonObject.put("follower_id", followerId);
			} catch (JSONException e) {
				
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
		} else {
			return null;
		}
		
	}
	
	/**
	 * privacy is sent under the key type. page and limit are not checked, so zero is passed
	 * through, unlike in getUsersForTypeRequest.
	 */
	public static HttpPost getUserNotificationsRequest(String userId, String authKey, int page,String privacy,int limit,String deviceToken) {
		if (authKey != null && deviceToken != null && userId != null) {
			String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "getNotifications";
			JSONObject jsonObject = new JSONObject();
			
			try {
				jsonObject.put("user_id", userId);
				jsonObject.put("auth_key", authKey);
				jsonObject.put("device_type", "android");
				jsonObject.put("page", page);
				jsonObject.put("type", privacy);
				jsonObject.put("limit", limit);
				jsonObject.put("device_token", deviceToken);
			} catch (JSONException e) {
				
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
		} else {
			return null;
		}
	}
	
	/**
	 * limit is an int but page is passed as a String, and each keeps its Java type in the JSON.
	 * followingsForUserId names whose followings are listed and is not guarded.
	 */
	public static HttpPost getUserFollowingsRequest(String userId, String authKey, String deviceToken, String followingsForUserId, int numberPerPage, String pageNumber) {
		if (authKey != null && deviceToken != null && userId != null) {
			String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "getFollowings";
			JSONObject jsonObject = new JSONObject();
			
			try {
				jsonObject.put("user_id", userId);
				jsonObject.put("auth_key", authKey);
				jsonObject.put("device_type", "android");
				jsonObject.put("device_token", deviceToken);
				jsonObject.put("followings_for_user_id", followingsForUserId);
				jsonObject.put("limit", numberPerPage);
				jsonObject.put("page", pageNumber);
			} catch (JSONException e) {
				
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
		} else {
			return null;
		}
	}
	
	/**
	 * Mirror of getUserFollowingsRequest for followers, with the same int limit and String page.
	 */
	public static HttpPost getUserFollowersRequest(String userId, String authKey, String deviceToken, String followersForUserId, int numberPerPage, String pageNumber) {
		if (authKey != null && deviceToken != null && userId != null) {
			String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "getFollowers";
			JSONObject jsonObject = new JSONObject();
			
			try {
				jsonObject.put("user_id", userId);
				jsonObject.put("auth_key", authKey);
				jsonObject.put("device_type", "android");
				jsonObject.put("device_token", deviceToken);
				jsonObject.put("followers_for_user_id", followersForUserId);
				jsonObject.put("limit", numberPerPage);
				jsonObject.put("page", pageNumber);
			} catch (JSONException e) {
				
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
		} else {
			return null;
		}
	}
	
	/**
	 * In-app password change, authenticated by auth key. Old and new passwords are not guarded, so
	 * a null one drops its key.
	 */
	public static HttpPost getChangeUserPasswordRequest(String userId, String authKey, String deviceToken, String oldPassword, String newPassword) {
		if (authKey != null && deviceToken != null && userId != null) {
			String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "changePassword";
			JSONObject jsonObject = new JSONObject();
			
			try {
				jsonObject.put("user_id", userId);
				jsonObject.put("device_type", "android");
				jsonObject.put("device_token", deviceToken);
				jsonObject.put("auth_key", authKey);
				jsonObject.put("oldPassword", oldPassword);
				jsonObject.put("userPassword", newPassword);
			} catch (JSONException e) {
				
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
		} else {
			return null;
		}
	}
	
	/**
	 * is_private is sent as the int given, with no range check.
	 */
	public static HttpPost updateProfilePrivacy(String userId, String authKey, String deviceToken,int private_ac_btn) {
		if (authKey != null && deviceToken != null && userId != null) {
			String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "updateProfilePrivacy";
			JSONObject jsonObject = new JSONObject();
			
			try {
				jsonObject.put("user_id", userId);
				jsonObject.put("device_type", "android");
				jsonObject.put("device_token", deviceToken);
				jsonObject.put("auth_key", authKey);
				jsonObject.put("is_private", private_ac_btn);
				
			} catch (JSONException e) {
				
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
		} else {
			return null;
		}
	}
	/**
	 * notificationStatus is sent as a string under notify_status. A null status drops the key but
	 * still builds the request.
	 */
	public static HttpPost getChangeUserNotificationsRequest(String userId, String authKey, String deviceToken, String notificationStatus) 
	{
		if (authKey != null && deviceToken != null && userId != null) 
		{
			String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "setNotifications";
			JSONObject jsonObject = new JSONObject();
			
			try {
				jsonObject.put("user_id", userId);
				jsonObject.put("device_type", "android");
				jsonObject.put("device_token", deviceToken);
				jsonObject.put("auth_key", authKey);
				jsonObject.put("notify_status", notificationStatus);
			} catch (JSONException e) {
				
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
		} else {
			return null;
		}
	}
	
	/**
	 * No body, so formatPostRequest is bypassed, the build number is not sent, and the result is
	 * never null.
	 */
	public static HttpPost getCountriesListRequest() {
		String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "countryList";
		return new HttpPost(urlString);
	}
	
    /**
     * Unguarded form of getState. A null countryId drops country_id, leaving a body with only the
     * build number.
     */
    public static HttpPost getStatesListForCountryWithIdRequest(String countryId)
    {
    	String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "stateList";
    	JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("country_id", countryId);
		}
		catch (JSONException e) {
			
			e.printStackTrace();
			return null;
		}
    	
    	return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
    }
	
	/**
	 * Map query on the shared getUsers endpoint, selected by postType "map2". Four corner points
	 * and the zoom level are sent as strings. There are no guards, so null arguments only drop
	 * their keys.
	 */
	public static HttpPost getUsersForMapWithCoordinates(String userId, String authKey, String deviceToken, String lng1, String lat1, String lng2, String lat2, String lng3, String lat3, String lng4, String lat4, String zoomLevel) {
		String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "getUsers";
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("user_id", userId);
			jsonObject.put("auth_key", authKey);
			jsonObject.put("device_token", deviceToken);
			jsonObject.put("device_type", "android");
			jsonObject.put("postType", "map2");
			jsonObject.put("zoomLevel", zoomLevel);
			jsonObject.put("lng1", lng1);
			jsonObject.put("lat1", lat1);
			jsonObject.put("lng2", lng2);
			jsonObject.put("lat2", lat2);
			jsonObject.put("lng3", lng3);
			jsonObject.put("lat3", lat3);
			jsonObject.put("lng4", lng4);
			jsonObject.put("lat4", lat4);
		} catch (JSONException e) {
			
			e.printStackTrace();
			return null;
		}
		
		return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
	}
	
	/**
	 * Keyword search on getUsers with postType "user_search2". limit and page must be non-zero, as
	 * in getUsersForTypeRequest. query is not checked, so a null keyword drops the key.
	 */
	public static HttpPost getUsersWithQueryRequest(String userId, int limit, int page, String authKey, String deviceToken, String query) {
		if (authKey != null && deviceToken != null && userId != null && limit != 0 && page != 0) {
			String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "getUsers";
			JSONObject jsonObject = new JSONObject();
			
			try {
				jsonObject.put("keyword", query);
				jsonObject.put("postType", "user_search2");
				jsonObject.put("page", page);
				jsonObject.put("limit", limit);
				jsonObject.put("user_id", userId);
				jsonObject.put("auth_key", authKey);
				jsonObject.put("device_type", "android");
				jsonObject.put("device_token", deviceToken);
			} catch (JSONException e) {
				
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
		} else {
			return null;
		}
		
		
	}
	
	/**
	 * Posts to popularStylists. Unlike the getUsers builders, limit and page are not checked for
	 * zero.
	 */
	public static HttpPost getSuggestedUsersRequest(String userId, int limit, int page, String authKey, String deviceToken) {
		if (authKey != null && deviceToken != null && userId != null) {
			String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "popularStylists";
			JSONObject jsonObject = new JSONObject();
			
			try {
				jsonObject.put("page", page);
				jsonObject.put("limit", limit);
				jsonObject.put("user_id", userId);
				jsonObject.put("auth_key", authKey);
				jsonObject.put("device_type", "android");
				jsonObject.put("device_token", deviceToken);
				
			} catch (JSONException e) {
				
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
		} else {
			return null;
		}
	}



	/**
	 * fbfriends is nested as a JSON array under fb_friends. A null array drops the key.
	 */
	public static HttpPost getSuggestedFollowingUsersRequest(String userId, String authKey, String deviceToken, JSONArray fbfriends) 
	{
		if (authKey != null && deviceToken != null && userId != null) 
		{
			String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "suggestedUsers";
			JSONObject jsonObject = new JSONObject();
			
			try {
				jsonObject.put("user_id", userId);
				jsonObject.put("auth_key", authKey);
				jsonObject.put("device_type", "android");
				jsonObject.put("device_token", deviceToken);
				jsonObject.put("fb_friends",fbfriends);
			} catch (JSONException e) 
			{
				e.printStackTrace();
				return null;
			}
			
			return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Final step shared by every body-carrying builder. It adds android_build_number to the
	 * caller's own JSONObject, so an object reused after this call already holds that key.
	 */
	private static HttpPost formatPostRequest(String urlString, JSONObject jsonObject) {
		HttpPost httpPost = new HttpPost(urlString);
		
		if (jsonObject != null) {
			
			// Add app version number
			try {
				// A failure to add the build number is only printed; the request is still built
				// without it.
				jsonObject.put("android_build_number", AlraniaUserRequestFactory.APP_VERSION);
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			
			// Set the JSONObject as the request entity
			StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			
			// Set content type to json
			entity.setContentType("application/json");
			
			httpPost.setEntity(entity);
			
			return httpPost;
		} else {
			// Reached only for a null jsonObject.
			return null;
		}
		
		
	}

	/**
	 * Bodiless POST to getCMsData, built like getCountriesListRequest, so it carries no build
	 * number.
	 */
	public static HttpPost terms_condition() 
	{
		
		String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "getCMsData";
		return new HttpPost(urlString);
	}

	/**
	 * shareSocial request with no guards. post_value is sent under social_network, and null
	 * arguments only drop their keys.
	 */
	public static HttpPost getShareSocial(String userId,
			String authKey, String deviceToken, String post_id, String post_value) {
	
		String urlString = AlraniaPostRequestFactory.BASE_URL + AlraniaPostRequestFactory.SERVICE_URL + "shareSocial";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("user_id", userId);
			jsonObject.put("auth_key", authKey);
			jsonObject.put("device_token", deviceToken);
			jsonObject.put("device_type", "android");
			jsonObject.put("post_id", post_id);
			jsonObject.put("social_network", post_value);
			}
		catch (JSONException e) {
			
			e.printStackTrace();
			return null;
		}
		
		return AlraniaUserRequestFactory.formatPostRequest(urlString, jsonObject);
	}
	
}
