/*
 * Connects the app to the Facebook Graph API: it chooses a locale-specific fan page to open,
 * fetches the signed-in user's profile, and posts a training record. Every request uses the SDK's
 * current access token, so login must already have completed. getUser runs asynchronously, reports
 * through a RequestUserEvent and is guarded by a static flag. The publish methods block until the
 * response arrives and return true when it carries no error.
 */
package com.miviria.hikingmap.connects;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FbApi
{
	private static final String TAG = "FBAPI";
	private static final String TW_PAGE_ID = "TW_PAGE_ID_PLACEHOLDER";
	private static final String EN_PAGE_ID = "EN_PAGE_ID_PLACEHOLDER";
	private static final String JP_PAGE_ID = "JP_PAGE_ID_PLACEHOLDER";
	
	public static final int REAUTH_ACTIVITY_CODE = 100;
	public static final String EMAIL_PERMISSION = "email";
	public static final String PUBLISH_ACTIONS_PERMISSION = "publish_actions";
	public static final String USER_BIRTHDAY_PERMISSION = "user_birthday";
	private static final String POST_ACTION_PATH = "me/marathonsworld:track";
	
	private static final List<String> PERMISSIONS = Arrays.asList(EMAIL_PERMISSION, PUBLISH_ACTIONS_PERMISSION);
	
	private static final String WORKOUT_FORMAT = "http://www.app-site.example/app/trainingFB.php?rid=%s&fb:app_id=%s&og:type=marathonsworld:workout&og:description=\"%s\"&og:url=http://www.app-site.example/app/trainingFB.php?rid=%s";
	
	private Context				_ctx;
	private MwPref				_pref;
	private String				_FB_APP_ID;
	
	/**
	 * Static, so while one request is outstanding, getUser on any FbApi instance returns without
	 * doing anything; the completion callback clears it.
	 */
	private static boolean	s_in_get_user = false;
	public RequestUserEvent _user_evt;
	
	/**
	 * Called only when the Graph response carries a JSON object, so a failed request produces no
	 * call.
	 */
	public interface RequestUserEvent
	{
		void userData(FbUser user);
	}
	
	/**
	 * getUser fills the token, its expiry in epoch milliseconds, id, name, birthday, gender and
	 * email; it leaves _age_range and _locate unset.
	 */
	public class FbUser
	{
		public String _access_token;
		public String _age_range;
		public String _email;
		public String _gender;
		public String _locate;
		public long _token_expire_date;
		public String _uid;
		public String _user_birthday;
		public String _username;
	}
	
	public static Intent getOpenFacebookIntent(Context context)
	{
	
	   try
	   {
		  // This throws when the Facebook app is not installed, and the catch then opens the page
		  // in a browser instead.
		  context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
	      return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/"+getFBPageId()));
	   }
	   catch (Exception e)
	   {
	      return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"+getFBPageId()));
	   }
	}
	
	public static String getFBPageId()
	{
		Locale l = Locale.getDefault();
		// Locale.equals compares language, country and variant together, so only these exact
		// locales get the Chinese page; zh_HK, for example, matches none and gets the English
		// page.
		if( l.equals(Locale.CHINESE) || l.equals(Locale.TAIWAN) || l.equals(Locale.CHINA)
				|| l.equals(Locale.SIMPLIFIED_CHINESE) || l.equals(Locale.TRADITIONAL_CHINESE) || l.equals(Locale.PRC))
			return TW_PAGE_ID;
		else if(l.equals(Locale.JAPAN) || l.equals(Locale.JAPANESE))
			return JP_PAGE_ID;
		else
			return EN_PAGE_ID;
	}
	
	public FbApi(Context ctx, MwPref pref)
	{
		_ctx = ctx;
		_pref = pref;
		
		_FB_APP_ID = _ctx.getResources().getString(R.string.app_id);
	}
	
	/**
	 * 取得FB使用者資訊
	 */
	public void getUser(RequestUserEvent lsn)
	{
		if(!s_in_get_user)
		{
			s_in_get_user = true;
			
			_user_evt = lsn;
			if(_user_evt != null)
			{
				// The callback reuses this token for the user's token string and expiry.
				final AccessToken _accessToken = AccessToken.getCurrentAccessToken();
				GraphRequest request = GraphRequest.newMeRequest(_accessToken, new GraphRequest.GraphJSONObjectCallback()
				{
					@Override
					public void onCompleted(JSONObject jsonObject, GraphResponse response)
					{
						// Cleared before the null check so that a failed response still lets the
						// next getUser call through.
						s_in_get_user = false;
						
						if(jsonObject != null)
						{
							FbUser usr = new FbUser();
							
							usr._access_token = _accessToken.getToken();
							usr._token_expire_date = _accessToken.getExpires().getTime();
							
							// optString returns an empty string for any key missing from the
							// response instead of throwing.
							usr._uid = jsonObject.optString("id");
							usr._username = jsonObject.optString("name");
							usr._user_birthday = jsonObject.optString("birthday");
							usr._gender = jsonObject.optString("gender");
							usr._email = jsonObject.optString("email");
							
							_user_evt.userData(usr);
						}
					}
				});
				Bundle params = new Bundle();
				params.putString("fields", "id,name,link,email");
				request.setParameters(params);
				request.executeAsync();
			}
		}
			
	}
	
	public CallbackManager createCallbackManager()
	{
		return CallbackManager.Factory.create();
	}

    //////////////////////////////////////////////////////////////////// 發Post到FB
    /**
     *
     * 發Post
     */
	public boolean publishTraining(Training t)
	{	
		// Routes in order photo, run, bike, other: a training with a photo is always posted as a
		// photo, whatever its type, and type 7 whose getHasMap is not 1 falls through to a plain
		// feed post.
		if(t.getFbSharePhoto() != null)	// 有FB照片優先發FB照片公開課程
		{
			return publishTrainingPhoto(t);
		}
		else if(t.getWorkoutType() == 6 && t.getHasMap() == 1) // 跑步且有GPS訊號
		{
			return publishTrainingRun(t);
		}
		else if(t.getWorkoutType() == 7 && t.getHasMap() == 1) // 單車且有GPS訊號
		{
			return publishTrainingBike(t);
		}
		else	// 其餘
			return publishTrainingOther(t);
	
	}
	
    /**
     * 發Run Post
     */
	public boolean publishTrainingRun(Training t)
	{	
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		Bundle params = new Bundle();
		// The training's web page is attached as the course object, and a message is added only
		// when the share description is non-empty.
		params.putString("course", "http://www.app-site.example/artapp/fbOpenGraph.php?rid="+t.getRid());
		if(!TextUtils.isEmpty(t.getFBShareDsc()))
			params.putString("message", t.getFBShareDsc());
		params.putString("fb:explicitly_shared", "true");
		
		GraphRequest request = new GraphRequest(accessToken, "me/fitness.runs", params, HttpMethod.POST);
		
		// executeAndWait blocks the calling thread until the Graph API responds; success only
		// means the response has no error.
		GraphResponse resp = request.executeAndWait();
		FacebookRequestError err = resp.getError();
		return (err == null);
				
	}
	
    /**
     * 發Bike Post
     */
	public boolean publishTrainingBike(Training t)
	{	
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		Bundle params = new Bundle();
		params.putString("course", "http://www.app-site.example/artapp/fbOpenGraph.php?rid="+t.getRid());
		if(!TextUtils.isEmpty(t.getFBShareDsc()))
			params.putString("message", t.getFBShareDsc());
		params.putString("fb:explicitly_shared", "true");
		
		GraphRequest request = new GraphRequest(accessToken, "me/fitness.bikes", params, HttpMethod.POST);
		
		GraphResponse resp = request.executeAndWait();
		FacebookRequestError err = resp.getError();
		return (err == null);
				
	}
	
	/**
	 * 普通 post
	 */
	public boolean publishTrainingOther(Training t)
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		Bundle params = new Bundle();
		// Feed posts attach the same training page as a link rather than as a course.
		params.putString("link", "http://www.app-site.example/artapp/fbOpenGraph.php?rid="+t.getRid());
		if(!TextUtils.isEmpty(t.getFBShareDsc()))
			params.putString("message", t.getFBShareDsc());
		params.putString("fb:explicitly_shared", "true");
		
		GraphRequest request = new GraphRequest(accessToken, "me/feed", params, HttpMethod.POST);
		
		GraphResponse resp = request.executeAndWait();
		FacebookRequestError err = resp.getError();
		return (err == null);
	}
	
	/**
	 * 取照片 post
	 */
	public boolean publishTrainingPhoto(Training t)
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		Bundle params = new Bundle();
		
		// Unlike the other posts, the message is set even when the description is empty, and the
		// photo bytes are uploaded under source.
		params.putString("message", t.getFBShareDsc());
		
		params.putByteArray("source", t.getFbSharePhoto());
		GraphRequest request = new GraphRequest(accessToken, "me/photos", params, HttpMethod.POST, null);
		
		GraphResponse resp = request.executeAndWait();
		FacebookRequestError err = resp.getError();
		return (err == null);
		
	}
	
}
