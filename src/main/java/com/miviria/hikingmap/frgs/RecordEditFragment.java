/*
 * Lets the user review and edit one training record, then saves it to the local training store and
 * either starts an upload or moves on to a rating screen. onCreate reads the launch arguments and
 * gets the preferences and the provider. onViewCreated calls initTrainingRecord, which picks the
 * record type and either loads a stored Training or inserts a new one, and then builds a
 * RecordEditView over the shared TrainingRecord _tr. The OK button runs checkBibNumber, which may
 * ask for a bib number before uploadRecord checks _tr, copies it into _training and writes the
 * row. The discard button runs confirmLeaveNew, whose dialog can delete the row and close the
 * activity. Picked gallery photos return through onActivityResult and are added to the edit view.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.RecordEditActivity;
import com.miviria.hikingmap.contents.MyTracksProviderUtils;
import com.miviria.hikingmap.contents.Track;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.datas.PhotoItem;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.frgs.utils.ChangeStateRecLog;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetRaceStatusTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.PreSetBibNumberTask;
import com.miviria.hikingmap.frgs.utils.TrUploaderTask;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.RecordEditView;
import com.miviria.hikingmap.views.dlgs.SimpleDlg;
import com.miviria.hikingmap.views.utils.MessageView;

import java.io.File;

/**
 * Several methods cast mContext or getActivity() to RecordEditActivity, so the fragment expects to
 * be hosted by that activity. _tr holds the edited values and _training holds the matching stored
 * row; uploadRecord copies the first into the second.
 */
public class RecordEditFragment extends MWFragment {
    public final static String TAG = "RecordEditFragment";
    
    LinearLayout _record_layout;
    RecordEditView _record_edit_view;

    /**
     * Reset to 0 when the view is created and set to CONFIRM_TO_LEAVE on each leaving path in this
     * class before the activity finishes.
     */
    public int _back_num = 0;
    public final static int CONFIRM_TO_LEAVE = 100;
    /**
     * Only ever set to true here, just before one of the SimpleDlg confirmations is shown.
     */
    public boolean _is_confirm_dlg_showing = false;
    
    /**
     * Replaced by initTrainingRecord according to the JSON id, the training id and the type
     * argument.
     */
    RecordEditView.Type _record_type = RecordEditView.Type.NEW_USER_CREATED;
    /**
     * Defaults used when the arguments omit the key: 6 here, -1 for the type and the ids.
     */
    int _training_track_workout_type = 6;
    int _training_track_type = -1;
    /**
     * A value of -1 means no track; setTrackId is called only when this is 0 or more.
     */
    long _training_track_id = -1;
    long _training_id = -1;
    /**
     * A positive stamp makes doCreateTraining set the training status to 1, otherwise 0.
     */
    long _tr_time_stamp = 0;
    
    Track _sport_track = null;
    
    /**
     * Comes from the arguments. A non-null value makes doCreateTraining create the Training with
     * flag 2 instead of 0.
     */
    String _training_record_json;
    
    TrainingRecord _tr;
    Training _training;
    UserProfile _user;
    
    MwPref _pref;
    MyTracksProviderUtils _provider_util;
    // 取消
    private TextView textViewDelete;
    // 完成
    private TextView ok;
    private TextView title;

    
    
    private View view;
    

    public RecordEditFragment() {
        
    }
    /**
     * Set in onAttach and later cast to RecordEditActivity for fragment transactions and fragment
     * replacement.
     */
    private Context mContext;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /**
     * Messages sent to this page are ignored.
     */
    @Override
    public void msgDispatch(Message msg) {
        
    }

    @Override
    public int msgId() {
        // Page ID under which this fragment is known to the message system.
        return PageConsts.PAGE_ID_TRAININGRECORDEDIT;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    /**
     * In MODIFIED mode the activity finishes and the row is deleted with no dialog. finish() does
     * not return early, so the delete still runs after it.
     */
    private void confirm2LeaveOriginal() {
        if(_record_type == RecordEditView.Type.MODIFIED) {
            _back_num = CONFIRM_TO_LEAVE;
            getActivity().finish();
            _provider_util.deleteTraining(_training.getId());
            return;
        }
        
        MessageView message = new MessageView(getActivity());
        message.setMessage(R.string.confirm_to_discard);
        
        // A dialog already shown under the same tag is removed, and the transaction goes on the
        // back stack so that Back pops the dialog.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        if(_record_type == RecordEditView.Type.NEW_USER_CREATED) {
            // The new row is deleted before the dialog appears, so dismissing the dialog does not
            // bring it back.
            _provider_util.deleteTraining(_training.getId());
            SimpleDlg dlg = new SimpleDlg(getActivity());
            dlg.setTitle(R.string.cancel);
            dlg.setView(message.getView());
            dlg.setOnOkClick(new SimpleDlg.onOKClick() {

                @Override
                public void okClick(View view) {
                	_back_num = CONFIRM_TO_LEAVE;
                	Intent itCmd = new Intent(getActivity(), MWMainActivity.class);
                	startActivity(itCmd);
                    getActivity().finish();
                }
            });
            _is_confirm_dlg_showing = true;
            dlg.show(ft, "simple_dlg_tag");
            return;
        }
        // Every other type leaves without a dialog. Only NEW_WORKOUT also reopens the main
        // activity.
        _back_num = CONFIRM_TO_LEAVE;
        if(_record_type == RecordEditView.Type.NEW_WORKOUT) {
        	startActivity(new Intent(getActivity(), MWMainActivity.class));
        }
        getActivity().finish();
    }
    
    /**
     * Asks before leaving, with an edit-specific message for MODIFIED. The stored row is deleted
     * only once OK is pressed.
     */
    public void confirm2Leave() {
        MessageView message = new MessageView(getActivity());
        if(_record_type == RecordEditView.Type.MODIFIED) {
            message.setMessage(R.string.confirm_to_give_up_edit);
        } else {
            message.setMessage(R.string.confirm_to_discard);
        }
        
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("simple_dlg_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        SimpleDlg dlg = new SimpleDlg(getActivity());
        dlg.setTitle(R.string.cancel);
        dlg.setView(message.getView());
        dlg.setOnOkClick(new SimpleDlg.onOKClick() {

            @Override
            public void okClick(View view) {
            	_back_num = CONFIRM_TO_LEAVE;
            	// For these three types the row is deleted. SINGLE_MW_WATCH keeps its row and
            	// returns to the main activity.
            	if (_record_type == RecordEditView.Type.MODIFIED || 
            			_record_type == RecordEditView.Type.NEW_USER_CREATED ||
            			_record_type == RecordEditView.Type.NEW_WORKOUT){
                	_provider_util.deleteTraining(_training.getId());
                	if (_record_type == RecordEditView.Type.NEW_WORKOUT) {
                    	Intent itCmd = new Intent(getActivity(), MWMainActivity.class);
                    	startActivity(itCmd);
                	}
            	}else{
                	Intent itCmd = new Intent(getActivity(), MWMainActivity.class);
                	startActivity(itCmd);
            	}
            	getActivity().finish();
            }
        });
        _is_confirm_dlg_showing = true;
        dlg.show(ft, "simple_dlg_tag");
    }
    
    /**
     * Chooses the message and button texts by record type. Only NEW_WORKOUT gets custom left and
     * right labels; the others pass null for both.
     */
    public void confirmLeaveNew() {
    	 String message = mContext.getString(R.string.confirm_to_discard);
		 String leftText = null;
		 String rightText = null;
		 if(_record_type == RecordEditView.Type.MODIFIED) {
			 message = mContext.getString(R.string.confirm_to_give_up_edit);
		 }else if(_record_type == RecordEditView.Type.NEW_WORKOUT){
			 message = mContext.getString(R.string.dlg_msg_confirm_record);
			 leftText = mContext.getString(R.string.item_discard);
			 rightText = mContext.getString(R.string.complete);
		 }
    	
        FragmentTransaction ft = ((RecordEditActivity) mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment confirmDialog = new SimpleConfirmDialogFragment();
        confirmDialog.setDisplayContent(message, leftText, rightText);
        confirmDialog.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
			@Override
			public void onClick(boolean isDone) {
				_back_num = CONFIRM_TO_LEAVE;
				if(isDone){
					_provider_util.deleteTraining(_training.getId());
					if(_record_type == RecordEditView.Type.NEW_WORKOUT) {
			        	Intent itCmd = new Intent(getActivity(), MWMainActivity.class);
	                	startActivity(itCmd);
			    	}
					// The callback may run after the fragment has been detached, so the activity
					// is checked before finish.
					if(getActivity() != null){
						getActivity().finish();
					}
				}else {
					// 完成
					if(_record_type == RecordEditView.Type.NEW_WORKOUT) {
						checkBibNumber();
					}
				}
			}
		});
        confirmDialog.show(ft, TAG);
    }


    /**
     * Creates and inserts a Training built from _tr only when none exists yet, so repeated calls
     * insert at most one row. Bike and race fields are not copied here; uploadRecord sets them
     * later.
     */
    void doCreateTraining() {
        if(_training == null) {
            // 2 when the screen was opened from record JSON, 0 otherwise.
            int flag = _training_record_json != null ? 2 : 0;
            _training = new Training(flag);
            if(_tr_time_stamp > 0) {
                _training.setTrStatus(1);
            } else {
                _training.setTrStatus(0);
            }
            // An edited record keeps its existing id in rid, which links the new local row to it.
            if(_record_type == RecordEditView.Type.MODIFIED) {
                _training.setRid(_tr._id); 
            }
            
            _training.setWorkoutType(_tr._workout_type);
            _training.setCondType(_tr._cond_type);
            _training.setTimeDiff(Consts.getCurrentTimeDiff()); 
            _training.setDateTime(_tr._date_time_utc);
            _training.setDistance(_tr._distance_km);
            _training.setInterval(_tr._time_interval);
            _training.setStatus(_tr._status);
            _training.setWeather(_tr._weather);
            _training.setPlace(_tr._place);
            _training.setViewLevel(_tr._view_level);
            _training.setShoesId(_tr._shoed_id);
            _training.setDescription(_tr._description);
            
            if(_training_track_id >= 0) {
                _training.setTrackId(_training_track_id);
            }
            
            if(_tr._photos != null && _tr._photos.size() > 0) {
                _training.setPhotoItems(_tr._photos);
            }
            _training.setTrTimeStamp(_tr_time_stamp);
            
            _training.setHasMap(_tr.hasMap);
            
            // The id is read back as the provider's last training id, which assumes no other
            // insert happens between these two calls.
            _provider_util.insertTraining(_training);
            _training.setId(_provider_util.getLastTrainingId());
            
        }
        
        
    }
    
    /**
     * Picks the record type in order: a non-empty _tr._id gives MODIFIED; otherwise a training_id
     * of 0 or more loads that Training, giving SINGLE_MW_WATCH when type > 0 and NEW_WORKOUT
     * otherwise; anything else gives NEW_USER_CREATED. Example: training_id 12 with type -1 loads
     * row 12 as NEW_WORKOUT.
     */
    public void initTrainingRecord(String training_record_json, long training_id, int type) {
        // onCreate may not have set these if the host was not a RecordEditActivity at that time,
        // so they are looked up again here.
        if(_pref == null) {
            FragmentActivity act = getActivity();
            if(act instanceof RecordEditActivity) {
                _pref = ((RecordEditActivity)act).getPref();
                if(_pref != null) {
                    _user = _pref.getUserProfile();
                }
            }
        }
        if(_provider_util == null) {
            _provider_util = MyTracksProviderUtils.Factory.get(getActivity());
        }
        
        // When getInstance returns null, for example for missing JSON, an empty record is used
        // instead so that _tr is never null below.
        _tr = TrainingRecord.getInstance(training_record_json);
        if(_tr == null) {
            _tr = new TrainingRecord();
        }
        
        if(_tr._id != null && !TextUtils.isEmpty(_tr._id)) {
            _record_type = RecordEditView.Type.MODIFIED;
        } else if(training_id >= 0) {
            if(type > 0) {
                _record_type = RecordEditView.Type.SINGLE_MW_WATCH;
            } else {
                _record_type = RecordEditView.Type.NEW_WORKOUT;
            }
            _training = _provider_util.getTraining(training_id);
            // The record is rebuilt from the stored training, replacing anything parsed from JSON.
            _tr = new TrainingRecord(_training);
            // For workout type 7 the recorded distance is copied into _dist_bike as well.
            if((_record_type == RecordEditView.Type.NEW_WORKOUT) && (_tr._workout_type == 7)) {
                _tr._dist_bike = _tr._distance_km;
            }
        } else {
            _record_type = RecordEditView.Type.NEW_USER_CREATED;
            // Needs _pref to be set. New user-created records start with the user's privacy level
            // as their view level.
            int privacy = _pref.getUserPrivacy();
            _tr._view_level = privacy;
        }
        
        // The two loaded types already have a row. The others get one inserted now, so the discard
        // paths have an id to delete.
        if((_record_type != RecordEditView.Type.NEW_WORKOUT) && (_record_type != RecordEditView.Type.SINGLE_MW_WATCH)) {
            doCreateTraining();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // These keys must match the ones the launching code puts into the arguments.
        Bundle data = getArguments();
        if(data != null) {
            _training_record_json = data.getString("view_training_record_json");
            _training_id = data.getLong("view_trining_record_trainingid", -1);
            _training_track_workout_type = data.getInt("view_training_record_workout_type", 6);
            _training_track_type = data.getInt("view_training_record_type", -1);
        }
        
        FragmentActivity act = getActivity();
        if(act instanceof RecordEditActivity) {
            _pref = ((RecordEditActivity)act).getPref();
            if(_pref != null) {
                _user = _pref.getUserProfile();
            }
            _provider_util = MyTracksProviderUtils.Factory.get(act);
        }
    }
    

    /**
     * A view kept from an earlier call is detached from its old parent before a new one is
     * inflated. If inflation throws, the fields stay as they were and onViewCreated skips setup
     * when _record_layout is null.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        try {
            view = inflater.inflate(R.layout.frag_record_edit, container, false);
            
            _record_layout = (LinearLayout) view.findViewById(R.id.record_layout);
            title = (TextView) view.findViewById(R.id.recordEditFrag_title);
            textViewDelete = (TextView) view.findViewById(R.id.recordEditFrag_delete);
            ok = (TextView) view.findViewById(R.id.recordEditFrag_ok);
        } catch (InflateException e) {
        }

        return view;
    }
    

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

      // Runs again each time the view is recreated. doCreateTraining inserts only while _training
      // is null.
      initTrainingRecord(_training_record_json, _training_id, _training_track_type);
        
        if(_pref != null && _training != null) {
            // Reports state code 19 for this training's timestamp through ChangeStateRecLog.
            new ChangeStateRecLog(_pref, _training.getTrTimeStamp(), 19).execute();
        }
        
        _back_num = 0;
        if(_record_layout != null) {
            // Both photo callbacks leave the fragment: one opens the gallery picker, the other
            // switches to the picture-taking fragment.
            _record_edit_view = new RecordEditView(_record_layout, new RecordEditView.Event() {

                @Override
                public void addPhoto() {
                    Log.e(TAG,"EXTERNAL_CONTENT_URI");
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The picked image comes back in onActivityResult under the same request code.
                    startActivityForResult(i,Consts.REQ_CODE_PICK_RECORD_PHOTO);
                }

                @Override
                public void takePicture() {
                    ((RecordEditActivity)mContext).replaceFragment(FragUtils.FragID.CHAT_TAKE_PICTURE, null);
                    
                }
                
            }, _user, _tr, _record_type, _pref.getStrMgr(), _pref.getOwnerShoes(), _pref.getPrefOwnerBikeStr());
            //取消
            if (_record_type == RecordEditView.Type.MODIFIED) {
				// An edited record offers cancel; new and watch records offer discard.
				textViewDelete.setText(mContext.getText(R.string.cancel));
			}else if(_record_type == RecordEditView.Type.NEW_WORKOUT || _record_type == RecordEditView.Type.NEW_USER_CREATED
					|| _record_type == RecordEditView.Type.SINGLE_MW_WATCH){
				textViewDelete.setText(mContext.getText(R.string.item_discard));
			}
            // Distance and time are shown only for NEW_WORKOUT and SINGLE_MW_WATCH. For the watch
            // type the distance is divided by 1000.0 first, so 5230 becomes 5.23 before
            // formatting.
            if(_record_type != RecordEditView.Type.MODIFIED && _record_type != RecordEditView.Type.NEW_USER_CREATED){
            	if(_record_type == RecordEditView.Type.SINGLE_MW_WATCH ){
            		title.setText(Consts.strDistance(_tr.getDistance()/1000.0, 1, mContext.getString(R.string.km)) + " "+ Consts.strTime(_tr._time_interval));
            	}else{
            		title.setText(Consts.strDistance(_tr.getDistance(), 1, mContext.getString(R.string.km)) + " "+ Consts.strTime(_tr._time_interval));
            	}
            }else{
            	title.setVisibility(View.GONE);
            }
            textViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmLeaveNew();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	checkBibNumber();
                }
            });
        }
    }
    
    // 打开输入bib number对话框
    private void checkBibNumber() {
    	// Only NEW_WORKOUT and NEW_USER_CREATED can ask for a bib number, and only when the edit
    	// view reports a positive race analysis value. Every other case goes straight to
    	// uploadRecord.
    	if(_record_type == RecordEditView.Type.NEW_WORKOUT || _record_type == RecordEditView.Type.NEW_USER_CREATED){
    		long raceAnalysis = _record_edit_view.isRaceSupportAnalysis();
    		Log.e(TAG, "checkBibNumber raceAnalysis>> " + raceAnalysis);
    		if(raceAnalysis > 0){
    			FragmentTransaction ft = ((RecordEditActivity) mContext).getSupportFragmentManager().beginTransaction();
    	        DialogFragmentEditText EditDialog = new DialogFragmentEditText();
    	        EditDialog.setContentHint(mContext.getString(R.string.item_please_enter_bib_number));
    	        EditDialog.setEnterListener(new DialogFragmentEditText.EnterListener() {
					
					@Override
					public void enterFinished(String enterContent) {
						// An empty entry skips the pre-set but still saves. Cancelling the dialog
						// saves nothing and leaves the user on the screen.
						if(!TextUtils.isEmpty(enterContent)){
							preSetBibNumber(enterContent);
						}
						uploadRecord();
					}

					@Override
					public void cancel() {
						
					}
				});
    	        EditDialog.show(ft, TAG);
    		}else{
    			uploadRecord();
    		}
    	}else{
    		uploadRecord();
    	}
    }
    
    // 预记录bib number
    private void preSetBibNumber(final String bibNumber) {
    	// Takes the latest values from the view first, so the race item id checked here matches
    	// what uploadRecord will save.
    	_tr = _record_edit_view.updateTr();
    	if(_tr == null)return;
		// Requires a race record with a chosen item, meaning one that is not null and not "0".
		if(_tr._is_race && _tr.raceItemId != null && !_tr.raceItemId.equals("0") && bibNumber != ""){
			String id = _record_edit_view.getRaceId();
			Log.e(TAG, "preSetBibNumber raceId: " + id  + ", raceItemId: " + _tr.raceItemId + ", bibNumber: " + bibNumber);
			// Runs without waiting: the callback only logs, and uploadRecord runs right after this
			// method returns.
			PreSetBibNumberTask preSet = new PreSetBibNumberTask(mContext, id, _tr.raceItemId, bibNumber);
			preSet.setTaskCallback(new PreSetBibNumberTask.TaskCallback() {
				
				@Override
				public void onFinish(boolean success) {
					Log.e(TAG, "preSetBibNumber finish>> " + success);
				}
			});
			preSet.execute();
		}
    }

    /**
     * Checks and saves the edited record, then leaves the screen by one of three routes: immediate
     * upload, the rating screen, or backToMain.
     */
    private void uploadRecord(){
    	 if(_record_type == RecordEditView.Type.NEW_WORKOUT && getActivity() != null) {
             _pref = ((RecordEditActivity)getActivity()).getPref();
             // Reports state code 21 for this training's timestamp; the preferences are fetched
             // again from the activity first.
             new ChangeStateRecLog(_pref, _training.getTrTimeStamp(), 21).execute();
         }
    	 
         // A null result from the view ends the method without saving or showing a message.
         _tr = _record_edit_view.updateTr();
         
          if(_tr != null) {
              // if it is race, need to choose race event and item, otherwise can't save
              if((_tr._is_race) &&((_tr.raceItemId == null)||(_tr.raceItemId.equals("0")))){
            	  displayRecordError(mContext.getString(R.string.please_choose_race_event_and_item));
              	  return;
              }
              int workoutType = _tr._workout_type;
              // workout types 9 and 13-19 skip the distance/time check; a race item needs an official time instead
              if((_record_type != RecordEditView.Type.SINGLE_MW_WATCH && workoutType != 9 && workoutType != 13
                      && workoutType != 14 && workoutType != 15 && workoutType != 16 && workoutType != 17
                      && workoutType != 18 && workoutType != 19
                      && (_tr._distance_km <= 0 || _tr._time_interval <= 0)
                      && (_tr.raceItemId == null || _tr.raceItemId.equals("0")))
                      || (_record_type != RecordEditView.Type.SINGLE_MW_WATCH && _tr.raceItemId != null
                      && !_tr.raceItemId.equals("0") && _tr.raceOfficialTime <= 0)) {
                 // Example: workout type 1 with distance 0 and no race item fails here, while type
                 // 13 with the same values passes. A race item "42" with an official time of 0
                 // also fails. SINGLE_MW_WATCH skips both checks.
                 displayRecordError(mContext.getString(R.string.distance_time_can_not_be_zero));                  
                 return;
              }
              // Copies every edited field onto the stored row, including the bike id and the race
              // fields that doCreateTraining leaves out, and writes it with an update rather than
              // an insert.
              _training.setWorkoutType(_tr._workout_type);
              _training.setCondType(_tr._cond_type);
              _training.setTimeDiff(Consts.getCurrentTimeDiff());
              _training.setDateTime(_tr._date_time_utc);
              _training.setDistance(_tr._distance_km);
              _training.setInterval(_tr._time_interval);
              _training.setStatus(_tr._status);
              _training.setWeather(_tr._weather);
              _training.setPlace(_tr._place);
              _training.setShoesId(_tr._shoed_id);
              _training.setBikeId(_tr._bike_id);
              _training.setViewLevel(_tr._view_level);
              _training.setDescription(_tr._description);
              if(_training_track_id >= 0) {
                  _training.setTrackId(_training_track_id);
              }
              
              if(_tr._photos != null && _tr._photos.size() > 0) {
                  _training.setPhotoItems(_tr._photos);
              }
              // A null race item id leaves whatever value the row already holds, while the
              // official time is always overwritten.
              if (_tr.raceItemId != null) {
            	  _training.setRaceItemId(_tr.raceItemId);
              }              
              _training.setRaceOfficialTime(_tr.raceOfficialTime);
              _provider_util.updateTraining(_training);
              
              Log.d(TAG, "_record_type>> " + _record_type);
              // SINGLE_MW_WATCH, and any type other than these three, starts the uploader and
              // closes the screen at once.
              if(_record_type != RecordEditView.Type.NEW_WORKOUT && _record_type != RecordEditView.Type.NEW_USER_CREATED && _record_type != RecordEditView.Type.MODIFIED) {
                  new TrUploaderTask(getActivity(), TAG+" L: 630").execute();
                  getActivity().finish();
              } else {
              	String raceName = _record_edit_view.getRaceName();
              	String raceId = _record_edit_view.getRaceId();
              	
              	// The race name and id, when present, are passed on to the rating fragment.
              	Bundle intent = new Bundle();
              	if(raceName != null)
              		intent.putString("race_name", raceName);
              	if(raceId != null)
              		intent.putString("race_id", raceId);
              	
              	// The rating screen is offered only when both race values exist and the status
              	// task reports success with a second status of 0. Every other result goes to
              	// backToMain.
              	if(raceName != null && raceId != null){
              		GetRaceStatusTask getStatus = new GetRaceStatusTask(mContext, raceId);
            		getStatus.setupTaskCallback(new GetRaceStatusTask.TaskCallback() {
  					
                      @Override
                      public void onFinish(boolean success, long status, long status2) {  
                      	if(success && status2 == 0){
                      		// 可以评分
                      		prepareRating(intent);
                      	}else {
                      		// 不可评分
                      		backToMain();
                      	}
                      }
              		});
              		getStatus.execute();   
              	}else {
                  	backToMain();
                }
              	
                
              }
          }
    }
    
    /**
     * For NEW_WORKOUT the connection state is stored first. When the fragment is detached, neither
     * the upload nor the finish happens.
     */
    private void backToMain(){
    	if(_record_type == RecordEditView.Type.NEW_WORKOUT) {
            updateConnectStatus();
        }
    	if(getActivity() != null){
    		new TrUploaderTask(getActivity(), TAG+" L: 643").execute();
    		getActivity().finish();
    	}
    }
    
    /**
     * The upload is not started on this route; the rating fragment replaces this one.
     */
    private void prepareRating(Bundle intent) {
    	((RecordEditActivity) mContext).replaceFragment(FragUtils.FragID.RATING, intent);
	}

	/**
	 * Stores whether a network is connected or connecting at the moment the record is finished.
	 */
	private void updateConnectStatus() {
        if(getActivity() == null) {
            return;
        }
        ConnectivityManager connectivity = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo(); 
        boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        _pref.setRecordFinishStatus(isConnected); 
    }
    
    /**
     * Shows the error in a message dialog and leaves the user on the edit screen with nothing
     * saved.
     */
    private void displayRecordError(String error) {
    	Log.e(TAG, "displayRecordError 2");
    	FragmentTransaction ft = ((RecordEditActivity) mContext).getSupportFragmentManager().beginTransaction();
        DialogFragmentMessage EditDialog = new DialogFragmentMessage();
        EditDialog.setDisplayContent(error);
        EditDialog.show(ft, TAG);    	
    }
    
    
    @Override
     public void onActivityResult(int requestCode, int resultCode,Intent data) {
         super.onActivityResult(requestCode, resultCode, data);
         // Steps: take the returned URI, turn a file image URI into a media content URI with
         // geturi, then query its DATA column for a file path. When the query returns no cursor,
         // the URI path is used instead.
         if (requestCode == Consts.REQ_CODE_PICK_RECORD_PHOTO) {
             if (resultCode == Activity.RESULT_OK) {
                 if (data != null) {
                     Uri u = data.getData();
                     if(u != null) {
                         u = geturi(data);
                         if(u != null) {
                             Cursor c = getActivity().getContentResolver().query(u, 
                                     new String [] {MediaStore.Images.Media.DATA}, null, null, null);
                             String path = null;
                             if(c != null) {
                                 if(c.moveToFirst()) {
                                     path = c.getString(0);
                                 }
                                 c.close();
                             } else {
                                 path = u.getPath();
                             }
                             if(path != null) {
                                 addPhoto(path);
                             }
                         }
                     }
                 }
             }
         }
    }
         
    /**
     * Only an existing regular file is added, with its path stored as the thumbnail location.
     */
    public void addPhoto(String filename) {
        File f = new File(filename);
        if(f.isFile()) {
            PhotoItem item = new PhotoItem();
            item.urlThumbnail = filename;
            _record_edit_view.addPhoto(item, true);
        }
    }
    
    /**
     * For a file-scheme URI whose MIME type contains "image/", looks up the MediaStore row whose
     * DATA equals the decoded path and returns its content URI. Any other URI is returned
     * unchanged.
     */
    public Uri geturi(Intent intent) {
        Uri uri = intent.getData();
        String type = intent.getType();
        if (uri.getScheme().equals("file") && (type.contains("image/"))) {
            String path = uri.getEncodedPath();
        if (path != null) {
            // Percent-escapes are decoded so the path matches the stored file path, for example
            // "a%20b.jpg" becomes "a b.jpg".
            path = Uri.decode(path);
        
            ContentResolver cr = getActivity().getContentResolver();
        
            StringBuffer buff = new StringBuffer();
            // Builds the selection "(DATA column = ?)" with the path bound as an argument, not
            // pasted into the query text.
            buff.append("(").append(MediaStore.Images.ImageColumns.DATA).append("=?").append(")");
                       
            Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, buff.toString(), new String[] { path }, null);
            int index = 0;
            
            // When several rows match, the last one's id is kept.
            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            }
            cur.close();
            
            if (index == 0) {
                //do nothing
            } else {
                Uri uri_temp = Uri.parse("content://media/external/images/media/" + index);
                if (uri_temp != null) {
                   uri = uri_temp;
                }
            }
            
        }
    }
        return uri;
    }
    
}
