/*
 * Shows a paged ListView of training records for one RecordType. The constructor wires a
 * RecordAdapter and three footer views, then calls prepareRecordView, which starts a background
 * task for the next page. Event share and event feed tasks hand their results to
 * RecordAdapter.add, and the adapter is also handed to GetWallRecordTask. add appends the rows and
 * moves the paging cursor (_tr_start_time, eventFeedId) that the next request uses. Scrolling to
 * the last row calls prepareRecordView again, while the loading and noData flags block overlapping
 * requests and stop paging once a wall fetch reports no data.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.contents.Training;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.frgs.utils.GetEventFeedByIdTask;
import com.miviria.hikingmap.frgs.utils.GetShareByIdTask;
import com.miviria.hikingmap.frgs.utils.GetWallRecordTask;
import com.miviria.hikingmap.frgs.utils.TaskResult;
import com.miviria.hikingmap.utils.MWStringMgr;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class RecordView {

	private static final String TAG = "RecordView";

	public enum RecordType {
		PERSONAL,
		HOT,
		LOCATE,
		FRIEND,
		CLUB_SPECIFIC,
		CLUB_SPECIFIC_BULLETIN,
		EVENT_SHARE,
		EVENT_FEED
	}

	public interface RecordViewListener {
		void choosePhoto(TrainingRecord training_record, EventRecordItemView event_record_item);
		void takePicture(TrainingRecord training_record, EventRecordItemView event_record_item);
	}

	enum GoalType {
		NONE,
		RUNNING,
		SWIMMING,
		BIKE
	};

	private RecordViewListener listener = null;

	static final int TR_QUERY_NUM = 10;
	private long _tr_start_time = 0;

	MWStringMgr _str_mgr;
	RecordType _rtype;
	View mLoadingView;
	View mNoNetworkView;
	View mNoDataView;
	MwPref _pref;
	ListView _record_list;
	RecordAdapter _record_adapter;
	long _user_id;
	String _user_name;
	String _user_icon_url;
	int _user_unit;
	static final int CORNER_RADIUS_DP = 10;
	static final int BORDER_WIDTH_DP = 3;
	private long eventBeforeTime = 0;
	private long eventFeedId = 0;


	long _query_uid = -1;

	private int previousTotal = 0;
	private boolean loading = false;
	private boolean noData = false;

	public enum EventType {
		NONE,
		SCROLL_UP,
		SCROLL_DOWN
	}

	public interface Event {
		void doFBShare(Training training);

		void doAction(EventType evt);

		void choosePhoto(TrainingRecord trainingRecord, RecordItemView itemView);
		void takePicture(TrainingRecord trainingRecord, RecordItemView itemView);
	}

	Event _evt;

	/**
	 * Relays actions from standard record rows to the Event given at construction, and drops each
	 * one while _evt is null.
	 */
	RecordItemView.Event _ritem_evt = new RecordItemView.Event() {
		@Override
		public void doFBUpload(Training training) {
			if (_evt != null) {
				_evt.doFBShare(training);
			}
		}

		@Override
		public void choosePhoto(TrainingRecord trainingRecord, RecordItemView itemView) {
			if (_evt != null) {
				_evt.choosePhoto(trainingRecord, itemView);
			}
		}

		@Override
		public void takePicture(TrainingRecord trainingRecord, RecordItemView itemView) {
			if (_evt != null) {
				_evt.takePicture(trainingRecord, itemView);
			}
		}
	};

	public void setupViewListener(RecordViewListener listener) {
		this.listener = listener;
	}

	public class RecordAdapter extends BaseAdapter {

		private ArrayList<TrainingRecord> _tr_list;

		/**
		 * Pages tagged with an API type that maps to a different RecordType are ignored. For
		 * example, a type 0 (HOT) page that reaches a PERSONAL view adds nothing. The first
		 * accepted list is kept as the backing list itself, and later pages are appended to it.
		 */
		public void add(ArrayList<TrainingRecord> list, int type) {

			if (_rtype != getRecordType(type)) {
				return;
			}

			if (_tr_list == null) {
				_tr_list = list;
			} else {
				_tr_list.addAll(list);
			}

			// Moves the paging cursor to one below a record's create time. For example, if that
			// record was created at 1000, the next request starts from 999. A start time of -1
			// keeps the cursor from moving.
			if (_tr_start_time != -1 && _tr_list != null && _tr_list.size() > 0) {
				if (_rtype == RecordType.EVENT_SHARE || _rtype == RecordType.EVENT_FEED) {
					int key_id = _tr_list.size() - 1;
					_tr_start_time = _tr_list.get(key_id)._create_time - 1;
					// _id must parse as a long, or this throws NumberFormatException and
					// notifyDataSetChanged is not reached.
					eventFeedId = Long.parseLong(_tr_list.get(key_id)._id);
				} else {
					// Scans from the end for the newest-positioned record whose recordType is 1.
					// If there is none, the cursor keeps its previous value.
					for (int i = _tr_list.size() - 1; i >= 0; i--) {
						if (_tr_list.get(i).recordType == 1) {
							_tr_start_time = _tr_list.get(i)._create_time - 1;
							break;
						}
					}
				}

			}
			notifyDataSetChanged();
		}

		/**
		 * Empties the list but keeps the same list object and does not notify the ListView, so the
		 * caller must refresh the display.
		 */
		public void clear() {
			if (_tr_list != null) {
				_tr_list.clear();
			}
		}

		@Override
		public int getCount() {
			if (_tr_list != null) {
				return _tr_list.size();
			}

			return 0;
		}

		/**
		 * No item objects are exposed, so callers must work by position.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Must match the two values returned by getItemViewType, so that the ListView only
			// recycles a row view into a row of the same kind.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {

			// Assumes _tr_list is set, which holds whenever getCount is above zero.
			TrainingRecord record = _tr_list.get(position);

			// A recordType of 1 gives view type 0, a standard record row. Any other value gives
			// type 1, an event row.
			if (record.recordType == 1) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {

			TrainingRecord record = _tr_list.get(position);


			if (getItemViewType(position) == 0) {
				// A new RecordItemView wrapper is built on every call, and the recycled view v is
				// passed in with the record and the cached user profile fields.
				return new RecordItemView(_ritem_evt, parent, v, record, _user_id, _user_name, _user_icon_url, _user_unit, _str_mgr, false).getView();
			} else {
				// The last argument is true only when the list holds exactly one record.
				EventRecordItemView event_item = new EventRecordItemView(parent, record, v, _user_id, _user_name, _user_icon_url, _tr_list.size() == 1);
				View theView = event_item.getView();
				// The action listener is attached after getView has run. Photo actions go to the
				// RecordViewListener set through setupViewListener, and are dropped if none is
				// set.
				event_item.setupActionListener(new EventRecordItemView.EventActionListener() {
					@Override
					public void choosePhoto(TrainingRecord training_record, EventRecordItemView event_record_item) {
						if (listener != null) {
							listener.choosePhoto(training_record, event_record_item);
						}
					}

					@Override
					public void takePicture(TrainingRecord training_record, EventRecordItemView event_record_item) {
						if (listener != null) {
							listener.takePicture(training_record, event_record_item);
						}
					}
				});
				return theView;
			}
		}
	}

	public RecordView(MwPref pref, ListView list_view, RecordType rtype, long query_uid, Event evt) {

		_pref = pref;
		_record_list = list_view;
		_rtype = rtype;
		// The uid must parse as a long, or construction fails. The profile fields are read once
		// here and are not refreshed later.
		_user_id = Long.parseLong(pref.getUserProfile().uid);
		_user_name = _pref.getUserProfile().name;
		_user_icon_url = _pref.getUserProfile().img_url;
		_user_unit = _pref.getUserProfile().unit;
		_query_uid = query_uid;

		LayoutInflater inflater = (LayoutInflater) _record_list.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mLoadingView = inflater.inflate(R.layout.item_loading, null);
		mNoNetworkView = inflater.inflate(R.layout.item_no_network, null);
		mNoDataView = inflater.inflate(R.layout.item_no_data, null);

		_record_adapter = new RecordAdapter();
		_str_mgr = _pref.getStrMgr();
		// Footers are added before setAdapter and removed right after. On older ListView
		// implementations this makes the adapter wrapped for footers, so later addFooterView calls
		// are accepted.
		_record_list.addFooterView(mLoadingView);
		_record_list.addFooterView(mNoNetworkView);
		_record_list.addFooterView(mNoDataView);
		_record_list.setAdapter(_record_adapter);
		_record_list.removeFooterView(mLoadingView);
		_record_list.removeFooterView(mNoNetworkView);
		_record_list.removeFooterView(mNoDataView);

		_record_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// totalItemCount includes any header and footer views. This fires on every scroll
				// callback where the last row is visible, including the first layout, and the
				// loading flag stops repeated requests.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {

					if (_rtype != RecordType.CLUB_SPECIFIC_BULLETIN) {
						prepareRecordView();
					}
				}
			}
		});

		// Set before the first fetch, so rows created from its results can already relay events.
		_evt = evt;

		prepareRecordView();

		mNoNetworkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Removes both status footers and asks for the page again. While noData is set,
				// prepareRecordView only clears the loading footer and returns.
				_record_list.removeFooterView(mNoNetworkView);
				_record_list.removeFooterView(mNoDataView);
				prepareRecordView();
			}
		});

		mNoDataView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				_record_list.removeFooterView(mNoNetworkView);
				_record_list.removeFooterView(mNoDataView);
				prepareRecordView();
			}
		});
	}

	private void prepareRecordView() {

		_record_list.getHeaderViewsCount();

		// Each call either returns early or starts exactly one task.
		if (loading) {
			return;
		}
		if (noData) {
			_record_list.removeFooterView(mLoadingView);
			return;
		}

		loading = true;
		_record_list.addFooterView(mLoadingView);

		// Share and feed lookups by id only run for a positive query uid. Otherwise these types
		// fall through to the wall task, for example EVENT_FEED with uid -1 is sent as API type 11
		// with a null uid.
		if ((_rtype == RecordType.EVENT_SHARE) && (_query_uid > 0)) {

			GetShareByIdTask get_share_task = new GetShareByIdTask(_record_list.getContext(),
					_query_uid != -1 ? String.valueOf(_query_uid) : null);
			get_share_task.setupTaskCallback(new GetShareByIdTask.TaskCallback() {
				@Override
				public void onFinish(boolean isSuccess, ArrayList<TrainingRecord> fb_event_list) {
					if (isSuccess) {
						// On failure nothing is added and only the loading footer is removed.
						_record_adapter.add(fb_event_list, getApiType());
					}
					_record_list.removeFooterView(mLoadingView);
				}
			});
			get_share_task.execute();

		} else if ((_rtype == RecordType.EVENT_FEED) && (_query_uid > 0)) {
			GetEventFeedByIdTask getEventFeedByIdTask = new GetEventFeedByIdTask(_record_list.getContext(),
					_query_uid != -1 ? String.valueOf(_query_uid) : null);

			getEventFeedByIdTask.setupTaskCallback(new GetEventFeedByIdTask.TaskCallback() {
				@Override
				public void onFinish(boolean isSuccess, ArrayList<TrainingRecord> trainingRecords) {
					if (isSuccess) {
						_record_adapter.add(trainingRecords, getApiType());
					}
					_record_list.removeFooterView(mLoadingView);

					loading = false;
				}
			});

			getEventFeedByIdTask.execute();
		} else {
			// The wall request is driven by the current cursor (_tr_start_time and eventFeedId)
			// that the last add left behind.
			GetWallRecordTask get_wall_task = new GetWallRecordTask(
					getApiType(), _query_uid != -1 ? String.valueOf(_query_uid) : null, _tr_start_time, _record_list.getContext(), _record_adapter,
					eventFeedId);
			get_wall_task.setupTaskCallback(new GetWallRecordTask.TaskCallback() {

				@Override
				public void onFinish(TaskResult task_result) {
					// noData is worked out again on every finish. OK_NO_DATA sets it and shows the
					// no-data footer, which stops later paging. NG_NO_NETWORK shows the retry
					// footer, and other results show no footer.
					noData = false;
					_record_list.removeFooterView(mLoadingView);
					switch (task_result) {
						case OK_NO_DATA:
							noData = true;
							_record_list.addFooterView(mNoDataView);
							break;
						case NG_NO_NETWORK:
							_record_list.addFooterView(mNoNetworkView);
							break;
						default:
							break;
					}

					loading = false;
				}
			});
			get_wall_task.execute();
		}
	}

	public void addHeaderView(final GroupInfoView view) {

		// Posting to the main looper lets callers on any thread add the header. The header appears
		// only after the main thread's queued work has run.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				_record_list.addHeaderView(view);
			}
		});
	}

	int getApiType() {
		// Integer codes for the API. PERSONAL and any type not listed map to 4. The codes must
		// stay the inverse of getRecordType, for example FRIEND goes to 3 and back to FRIEND.
		switch (_rtype) {
			case HOT:
				return 0;

			case LOCATE:
				return 1;

			case FRIEND:
				return 3;

			case CLUB_SPECIFIC:
				return 8;
			case CLUB_SPECIFIC_BULLETIN:
				return 9;
			case EVENT_SHARE:
				return 10;
			case EVENT_FEED:
				return 11;
			default:
			case PERSONAL:
				return 4;
		}
	}

	RecordType getRecordType(int apiType) {
		// Unknown codes fall back to PERSONAL, so a PERSONAL view accepts pages tagged with any
		// unrecognized code.
		switch (apiType) {
			case 0:
				return RecordType.HOT;

			case 1:
				return RecordType.LOCATE;

			case 3:
				return RecordType.FRIEND;

			case 8:
				return RecordType.CLUB_SPECIFIC;

			case 9:
				return RecordType.CLUB_SPECIFIC_BULLETIN;

			case 10:
				return RecordType.EVENT_SHARE;

			case 11:
				return RecordType.EVENT_FEED;

			default:
			case 4:
				return RecordType.PERSONAL;
		}
	}
}
