/*
 * Shows one training record's detail page. The record is either handed in as an object or fetched
 * by id from the server, then bound into a RecordItemView alongside a map fragment that draws its
 * route. onCreateView inflates the layout and caches child views; onViewCreated shows a loading
 * overlay and either starts the fetch or binds at once, and both paths end in showTrainingRecord,
 * which hides the overlay. The record's owner gets delete, comment, share and edit actions; text
 * comments from a dialog and images picked from the gallery both go through prepareLeaveComment,
 * and sharing runs through a Facebook login whose callback starts an upload task.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.maps.SupportMapFragment;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.connects.FbApi;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.frgs.utils.AddCommentToRecordTask;
import com.miviria.hikingmap.frgs.utils.AlertCaller;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GMapFragment;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.TrDelRecordTask;
import com.miviria.hikingmap.frgs.utils.TrFBShare;
import com.miviria.hikingmap.frgs.utils.TrLoadRecordTask;
import com.miviria.hikingmap.frgs.utils.TrMapTask;
import com.miviria.hikingmap.frgs.utils.getDetailRecordTask;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.RecordItemView;
import com.miviria.hikingmap.views.dlgs.SimpleDlg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordFragment extends MWFragment {

	public static final String TAG = "RecordFragment";
	/**
	 * Creates a fragment with neither id nor record, so onViewCreated binds directly with _tr null
	 * and the owner actions stay hidden.
	 */
	public static RecordFragment newInstance(){
		RecordFragment f;
		f = new RecordFragment();
		return f;
	}
	
	/**
	 * A zero id is ignored, leaving _rec_id at 0, which makes onViewCreated bind directly instead
	 * of fetching; a negative id is stored but also skips the fetch, since that check is _rec_id >
	 * 0.
	 */
	public static RecordFragment newInstance(int rid){
		RecordFragment f;
		f = new RecordFragment();
		if(rid != 0){
			f._rec_id = rid;
		}
		return f;
	}
	
	/**
	 * Keeps the given record for display without a server round trip; a null record leaves _tr
	 * null.
	 */
	public static RecordFragment newInstance(TrainingRecord tr){
		RecordFragment f;
		f = new RecordFragment();
		if(tr != null){
			f._tr = tr;
		}
		return f;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick returns here without touching the page.
		if (resultCode != Activity.RESULT_OK)
			return;

		// Only the gallery pick started by choosePhoto is handled; any other request code is left
		// to super.
		if (requestCode == Consts.REQ_CODE_PICK_IMAGE) {
			String path = parsePhotoPath(data);
			prepareImage(path);
		}
	}
	
	/**
	 * A comment is posted only when the resolved path names an existing regular file, so a failed
	 * lookup posts nothing.
	 */
	private void prepareImage(String imagePath) {
		File img = new File(imagePath);
		if (img.isFile()) {
			// The image is posted with no text.
			String content = null;
			prepareLeaveComment(content, img);
		}
	}
	
	/**
	 * Resolves the picked content URI by querying the MediaStore DATA column; when the resolver
	 * returns no cursor the URI's own path is used, and a null URI, an empty cursor or a null
	 * column value all give an empty string.
	 */
	private String parsePhotoPath(Intent data) {
		Uri uri = data.getData();
		String photoPath = "";
		if (uri != null) {
			Cursor cursor = getActivity().getContentResolver().query(uri, new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
			if (cursor != null) {
				// Only the first row is read, and the cursor is closed before returning in both
				// branches.
				if (cursor.moveToFirst())
					photoPath = cursor.getString(0);
				cursor.close();
				return photoPath == null ? "" : photoPath;
			} else {
				return uri.getPath();
			}
		}
		return photoPath;
	}

	View view;
	RelativeLayout layoutHeaderTab;
	LinearLayout _record_layout, backLayout;
	TextView delete;
	LinearLayout actionLayout, commentLayout, shareLayout, editLayout;
	RecordItemView _record_item_view;
	GMapFragment _mygmap_frg;
	private Context mContext;
	UserProfile _user;
	MwPref _pref;
	/**
	 * The record on screen; set by newInstance, by the fetch in getRecordDetail, or by the
	 * takePicture and choosePhoto callbacks, and read by every action handler.
	 */
	TrainingRecord _tr;
	Training _training;
	/**
	 * Server id to fetch; zero means _tr is used as given.
	 */
	int _rec_id;

	Animation animScale;
	View foreground;
	
	/**
	 * Passed to the Facebook login; a new one is obtained from the host on each share attempt.
	 */
	CallbackManager _callbackManager;
	boolean _doing_fb_share = false;
	private LinearLayout layoutLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host must be MWMainActivity or this cast throws; the profile read here supplies the
		// uid, name, image and unit passed to RecordItemView.
		_pref = ((MWMainActivity)getActivity()).getPref();
		_user = _pref.getUserProfile();
		// A view left over from an earlier onCreateView call is detached from its parent before a
		// new one replaces it in the field.
		if (view != null) {
	        ViewGroup parent = (ViewGroup) view.getParent();
	        if (parent != null)
	            parent.removeView(view);
	    }
	    try {
		    view = inflater.inflate(R.layout.frag_record, container, false);
	    } catch (InflateException e) {
	    }
	    animScale = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_scale);
	    layoutHeaderTab = (RelativeLayout) view.findViewById(R.id.recordFrag_headerLayout);
	    _record_layout = (LinearLayout) view.findViewById(R.id.record_layout);
	    backLayout = (LinearLayout) view.findViewById(R.id.recordFrag_backLayout);
	    delete = (TextView) view.findViewById(R.id.recordFrag_delete);
	    actionLayout = (LinearLayout) view.findViewById(R.id.record_action_layout);
	    commentLayout = (LinearLayout) view.findViewById(R.id.recordFrag_commentLayout);
	    shareLayout = (LinearLayout) view.findViewById(R.id.recordFrag_shareLayout);
	    editLayout = (LinearLayout) view.findViewById(R.id.recordFrag_editLayout);
	    
	    foreground = view.findViewById(R.id.recordFrag_foreground);
	    layoutLoading = (LinearLayout) view.findViewById(R.id.recordFrag_loadingLayout);
	    
	    // Taken from the inflated layout, so it is the inflater's context; later code casts it to
	    // MWMainActivity for fragment transactions and the camera page.
	    mContext = _record_layout.getContext() ;
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
			
		// The overlay covers the page until showTrainingRecord hides it.
		foreground.setVisibility(View.VISIBLE);
		layoutLoading.setVisibility(View.VISIBLE);
		if (_rec_id > 0)
			getRecordDetail(_rec_id);
		else
			showTrainingRecord();
	}
	
	/**
	 * Builds the item view for _tr and wires the header and action buttons; runs once per load,
	 * from onViewCreated or after the fetch completes. The user uid string must parse as a long.
	 */
	private void showTrainingRecord() {
		RelativeLayout detailLayout = (RelativeLayout) view.findViewById(R.id.record_detail_layout);
			_record_item_view = new RecordItemView(
					_ritem_evt, _record_layout, detailLayout, _tr, Long.parseLong(_user.uid), _user.name, _user.img_url,
					_user.unit, _pref.getStrMgr(), true);
			
			
			backLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			});
			
			// Delete starts hidden and is shown only when the logged-in uid equals the record
			// owner's id; the listener is attached either way, but a GONE view takes no clicks.
			delete.setVisibility(View.GONE);
			// With no record, only the overlay is hidden below, and delete and the actions stay
			// hidden.
			if (_tr != null) {
				if (Long.parseLong(_pref.getUid()) == _tr._owner.id)
					delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						displayConfirm();
					}
				});
				
				// Comment, share and edit all sit inside actionLayout, so they share the same
				// owner check.
				actionLayout.setVisibility(View.GONE);
				if (Long.parseLong(_pref.getUid()) == _tr._owner.id)
					actionLayout.setVisibility(View.VISIBLE);
				commentLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.startAnimation(animScale);
						// The input layout is inflated fresh on each click so every dialog has its
						// own EditText.
						LinearLayout view = (LinearLayout) LayoutInflater.from(_record_layout.getContext()).inflate(
								R.layout.view_comment, null);
						FragmentTransaction ft = ((MWMainActivity) _record_layout.getContext()).getSupportFragmentManager().beginTransaction();
						// A dialog still registered under the same tag is removed first, keeping
						// at most one comment dialog.
						Fragment prev = ((MWMainActivity) _record_layout.getContext()).getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
						if (prev != null)
							ft.remove(prev);
						ft.addToBackStack(null);

						SimpleDlg dlg = new SimpleDlg(_record_layout.getContext());
						dlg.setTitle(R.string.comment);
						dlg.setView(view);
						dlg.setOnOkClick(new SimpleDlg.onOKClick(){
							@Override
							public void okClick(View view) {
								EditText ed = (EditText)view.findViewById(R.id.comment_edit);
								// The text is posted as entered, even when empty, with no image.
								if(ed!=null){
									String comment = ed.getText().toString();
									prepareLeaveComment(comment, null);
								}
								

							}
						});
						
						dlg.show(ft, "simple_dlg_tag");
						
						
					}
				});

				shareLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.startAnimation(animScale);
						// The item view shows the share dialog; its Facebook choice comes back
						// through _ritem_evt.doFBUpload.
						_record_item_view.showDlg(RecordFragment.this);
					}
				});

				editLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.startAnimation(animScale);
						// Starts loading the record by id for editing; the task gets the activity,
						// not this fragment, so nothing here waits on it.
						TrLoadRecordTask task = new TrLoadRecordTask(getActivity(), _tr._id);
						task.execute();
					}
				});
			}

			foreground.setVisibility(View.GONE);
			layoutLoading.setVisibility(View.GONE);
	}
	
	/**
	 * Fetches one record by id; the payload is a JSON array holding one array with the id as a
	 * string, so rid 42 gives [["42"]].
	 */
	private void getRecordDetail(final int rid) {
		String _data = "[[\"" + rid + "\"" + "]]";
		new getDetailRecordTask(_pref, "preloadTrainingRecords.php", _data) {
			@Override
			protected void onPostExecute(String result) {
				// The result arrives on the main thread once loaded, and the user may have left
				// meanwhile. showTrainingRecord afterwards runs with _tr set from the first parsed
				// record, or left as it was.
				if (!isAdded()) return;
				ArrayList<TrainingRecord> tr_list = TrainingRecord.getInstances(result);
				
				Log.e(TAG, "tr_list: "+tr_list.size());
				
				// Only the first returned record is shown; any further ones are dropped.
				if(tr_list != null && tr_list.size() > 0){
					_tr = tr_list.get(0);
				}else{
					//check error
					try {
						JSONObject obj = new JSONObject(result);
						// On an empty parse, the raw result is checked for a records array whose
						// first item carries an error code; a JSON parse failure is logged and
						// falls through to showing whatever _tr holds.
						if(!obj.isNull("records")){
							JSONArray arr = obj.getJSONArray("records");
							JSONObject objItem = arr.getJSONObject(0);
							// error_type 13: the record is private
							if(!objItem.isNull("error_type") && (objItem.getInt("error_type")==13)){
								String title = "Warning!";
								String message = "很抱歉，此紀錄權限為私人!"; 
								// Confirming this dialog pops the page; the early return skips
								// binding, so the loading overlay stays up until then.
								AlertCaller.showOkDialog(mContext, title, message, new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which) {
										getActivity().getSupportFragmentManager().popBackStack();
									}
								});
								return;
							}								
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}										
					
				}
				
				showTrainingRecord();
				// The route is drawn only when the map wrapper already exists and the record has a
				// start point; onActivityCreated runs the same check for a record supplied before
				// the view was built.
				if (_mygmap_frg != null && _tr != null && _tr._ana != null && _tr._ana.hasStartPoint())
					new TrMapTask(getActivity(), _tr, _mygmap_frg).execute();
			}
		}.execute();
	}


	/**
	 * Shared by the comment dialog and the gallery path. _tr must be set, and on success the
	 * returned comment is added to the item view, which must already exist; a failed post leaves
	 * the view unchanged.
	 */
	public void prepareLeaveComment(String content, File img) {
		AddCommentToRecordTask task = new AddCommentToRecordTask(mContext, this._tr._id, content, img);
		task.setupAddCommentTaskCallback(new AddCommentToRecordTask.TaskCallback() {

			@Override
			public void onFinish(boolean status, TrainingRecord.Comment comment) {
				if (status) {
					_record_item_view.refreshCommentView(comment);
				}
			}

		});
		task.execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The map lives in a child fragment under R.id.map_frg; an existing one is reused after
		// recreation, otherwise a new SupportMapFragment is committed there.
		FragmentManager fm = getChildFragmentManager();
		SupportMapFragment fragment = (SupportMapFragment) fm.findFragmentById(R.id.map_frg);
	    if (fragment == null) {
	        fragment = new SupportMapFragment();
	        fm.beginTransaction().replace(R.id.map_frg, fragment).commit();
	    }
	    if (fragment != null) {
	    	_mygmap_frg = new GMapFragment(getActivity(), fragment);
	    	_mygmap_frg.createEndMarker(true);
		    
	    	if (_tr != null && _tr._ana != null && _tr._ana.hasStartPoint())
	    		new TrMapTask(getActivity(), _tr, _mygmap_frg).execute();

	    }
	}
    
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The host must be an AppCompatActivity with a support action bar, which gets the standard
		// mode and the record detail title.
		final ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
		ab.setDisplayShowTitleEnabled(true);
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		ab.setTitle(R.string.record_detail);
	}

	/**
	 * No dispatched message changes this page.
	 */
	@Override
	public void msgDispatch(Message msg) {
	}

	@Override
	public int msgId() {
		return PageConsts.PAGE_ID_TRAININGRECORD;
	}
	
	@Override
	public void onResume() {
		// The fragment stays registered with the host only while resumed; onPause removes it, so
		// the two calls must stay paired.
		super.onResume();
		((MWMainActivity)getActivity()).addFrag(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		((MWMainActivity)getActivity()).removeFrag(this);
	}

	/**
	 * Callbacks from the RecordItemView built in showTrainingRecord, for Facebook sharing, the
	 * camera and the gallery.
	 */
	RecordItemView.Event _ritem_evt = new RecordItemView.Event() {

		@Override
		public void doFBUpload(Training tr) {
			// The flag blocks a second login while one is pending; it is cleared on cancel, on
			// error, or on a successful login with an available FbApi.
			if (_doing_fb_share == false && tr != null) {
				_training = tr;
				_doing_fb_share = true;

				List<String> permissions = Arrays.asList("publish_actions");
				_callbackManager = createCallbackManager();
				// Login is started before the callback is registered; both go through the same
				// LoginManager instance, and the result reaches the callback via _callbackManager.
				LoginManager.getInstance().logInWithPublishPermissions(getActivity(), permissions);
				LoginManager.getInstance().registerCallback(_callbackManager, new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) { // if login
																		// fb
																		// success
																		// do
																		// feed
						FbApi fb_api = ((MWMainActivity) getActivity()).getFBApi();
						if (fb_api != null) {
							_doing_fb_share = false;
							TrFBShare task = new TrFBShare(getActivity(), fb_api, _training);
							task.execute();
						}
					}

					@Override
					public void onCancel() {
						_doing_fb_share = false;
						Log.d("FB", "CANCEL");
					}

					@Override
					public void onError(FacebookException exception) {
						_doing_fb_share = false;
						Log.d("FB", exception.toString());
					}

				});
			}

		}

		@Override
		public void takePicture(TrainingRecord tr, RecordItemView item) {
			// The record is stored so a later comment or share refers to it, then the camera page
			// replaces this one through the host activity.
			_tr = tr;
			((MWMainActivity) mContext).
			replaceFragment(FragUtils.FragID.CHAT_TAKE_PICTURE,
					true, true, TAG);
		    
		}

		@Override
		public void choosePhoto(TrainingRecord tr, RecordItemView item) {
			// The picked image returns in onActivityResult under REQ_CODE_PICK_IMAGE.
			_tr = tr;
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, Consts.REQ_CODE_PICK_IMAGE);
		}

	};
	
	/**
	 * Returns null unless the fragment is attached to an MWMainActivity, which then creates the
	 * manager.
	 */
	public CallbackManager createCallbackManager() {
		CallbackManager cm = null;
		FragmentActivity fa = getActivity();
		if (fa != null && fa instanceof MWMainActivity) {
			cm = ((MWMainActivity) fa).createCallbackManager();
		}
		return cm;
	}
	
	/**
	 * Only a confirmed answer runs deleteRecord; declining does nothing.
	 */
	private void displayConfirm() {
		FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();
		SimpleConfirmDialogFragment dialog = new SimpleConfirmDialogFragment();
		dialog.setDisplayContent(mContext.getString(R.string.delete_record), null, null);
		dialog.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
			@Override
			public void onClick(boolean confirm) {
				if (confirm)
					deleteRecord();
			}

		});
		dialog.show(ft, TAG);
	}

	private void deleteRecord() {
		// Runs the delete as a task with the current record; this fragment neither waits for nor
		// reacts to its result.
		TrDelRecordTask	task = new TrDelRecordTask(mContext, _tr, null);
		task.execute();
	}
}
