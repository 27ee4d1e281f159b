/*
 * Searches ringtones by keyword. Local matches from Utils.dataOffline appear first, then pages
 * from DataLoader.search are appended as the user scrolls to the bottom. doSearch resets paging
 * and bumps searchNumber, and an empty keyword loads suggested keywords instead. Each
 * SearchRingtoneTask takes the current searchNumber and the next page in onPreExecute, so results
 * of an older search are dropped. Tasks pass through TaskSearch, which starts one only after a new
 * search or once the previous task is done; each onPostExecute calls run again for the next task.
 */
package com.brinerex.iphone7.ringtones.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brinerex.iphone7.ringtones.MainActivity;
import com.brinerex.iphone7.ringtones.Utils;
import com.brinerex.iphone7.ringtones.NetworkState;
import com.brinerex.iphone7.ringtones.SearchListener;
import com.brinerex.iphone7.ringtones.R;
import com.brinerex.iphone7.ringtones.adapter.RingtoneAdapter;
import com.brinerex.iphone7.ringtones.model.Ringtone;
import com.brinerex.iphone7.ringtones.request.DataLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class SearchFragment extends  BaseRingtoneFragment<MainActivity>{
	// current scroll position in the list
	public static int currentScrollIndex = 0;
	/**
	 * Detects that the last row is visible and asks for the next page.
	 */
	private AbsListView.OnScrollListener scrollListenner =new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view,
				int scrollState) {
		}

		// Time of the last page request, used to allow at most one request per second.
		private long lastRun=0;
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {



			currentScrollIndex = firstVisibleItem;

			// Returns unless the list is longer than the screen and its last row is visible.
			// Example: 10 items, 6 visible, first at 4 gives 4+6=10 and goes on; first at 3 gives
			// 9 and returns.
			if (visibleItemCount >= totalItemCount || totalItemCount == 0
					|| firstVisibleItem + visibleItemCount != totalItemCount) {
				return;
			}

			long cr = System.currentTimeMillis();


			// Clearing isDoSearch makes run start the task only once isDone is true, after a 200
			// ms wait.
			if (!isLastPage  && keepKeySearch != null && keepKeySearch.length()> 0 &&cr-lastRun>1000) {
				// addd more record if have
				lastRun =cr;
				isDoSearch = false;
				taskSearch.addTask(new SearchRingtoneTask()).run();
			}
		}
	};

	/**
	 * Trimmed keyword of the current search; when empty, suggestions are shown and no pages are
	 * fetched.
	 */
	private String keepKeySearch = "";
	private boolean isLastPage = false;
	/**
	 * False while a page task runs and true once it has finished; it starts false.
	 */
	private boolean isDone = false;
	/**
	 * True from doSearch until the next scroll request, letting run start a task without waiting
	 * for isDone.
	 */
	private boolean isDoSearch = false;
	// next page for search, like pagenumber
	private int lastPage = 0;
	// counts the searches, so that a task can tell that a newer search has started
	private int searchNumber = 0;
	private TaskSearch taskSearch = new TaskSearch();

	private class  SearchRingtoneTask extends AsyncTask<String, ProgressBar, List<Ringtone>> {
		// the search and the page of this task, taken on the UI thread as it starts
		private int search;
		private int page;

		@Override
		protected void onPreExecute() {
			// Values are taken when the task starts, not when it is queued. After doSearch resets
			// lastPage to 0, the first task asks for page 1 and the next scroll task for page 2.
			search = searchNumber;
			// increase next page
			page = ++lastPage;
			isDone = false;
			waitProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Ringtone> doInBackground(String... params) {
			String keyWord = "";
			// run passes keepKeySearch as the only argument.
			if (params.length > 0) {
				keyWord =params[0] ;
			}
			return DataLoader.search(keyWord, page);
		}

		@Override
		protected void onPostExecute(List<Ringtone> result) {
			// Results are appended to mList; an empty or null result marks the last page and stops
			// scroll paging until the next doSearch. A result that comes after the page was left
			// is dropped.
			if (getActivity() == null) {
				return;
			}
			if (search != searchNumber) {
				// the result of an earlier search is not shown
			} else if (result != null && result.size() > 0) {
				mList.addAll(result);
				loadData(mList);
				isLastPage = false;
			}else{
				// no data
				isLastPage = true;

				Toast.makeText(getActivity(),R.string.no_record,Toast.LENGTH_SHORT).show();
			}


			isDone = true;
			waitProgressBar.setVisibility(View.GONE);
			// This call comes after isDone is set, so run can start the next queued task.
			taskSearch.run();
		}

	}




	/**
	 * Holds pending page tasks. Each run takes the whole queue, starts its head and puts the rest
	 * back.
	 */
	private class TaskSearch {


		private Queue<SearchRingtoneTask> tasks = null;


		public TaskSearch addTask(SearchRingtoneTask task) {
			// The queue is made on demand; null means nothing is pending, and run returns at once.
			if (tasks == null) {
				tasks = new LinkedBlockingQueue<SearchFragment.SearchRingtoneTask>();
			}
			tasks.add(task);
			return this;
		}

		public TaskSearch addTasks(Collection<SearchRingtoneTask> intTasks) {
			for (SearchRingtoneTask task : intTasks) {
				addTask(task);
			}
			return this;
		}


		public synchronized void run() {
			// Example: a scroll while a task runs finds both flags false, so the task stays queued
			// until that task's onPostExecute calls run.
			if (!(isDoSearch || isDone)){
				return;
			}
			if (tasks == null) {
				return;
			}

            // Offline, the queue is kept for a later call.
            if (!NetworkState.isOnline(getContext())){
				showToast(R.string.internet_disconnected);
				return;
			}

			// The field is cleared before polling, so addTasks builds a fresh queue from what is
			// left.
			Queue<SearchRingtoneTask> tmp = tasks;
			tasks = null;

			// The wait happens on the calling thread; for the scroll path, that is the UI thread.
			if (!isDoSearch) {
				// wait pull down more data, to onPostExecute
				try {
					Thread.sleep(200);
				} catch (Exception e) {
					Utils.LOG(e, ("Error wait"));
				}
			}


			SearchRingtoneTask task = tmp.poll();
			// With an empty keyword, the polled task is dropped without running.
			if (task != null && keepKeySearch != null && keepKeySearch.length() > 0) {
				task.execute(keepKeySearch);
			}
			// The remaining tasks go back and are started one at a time by later calls.
			addTasks(tmp);

		}
	}

	private SearchListener searchListener = new SearchListener() {
		@Override
		public void doSearch(String keySearch) {
			// Bumping the counter makes running tasks of the old search drop their results.
			searchNumber++;
			currentScrollIndex = 0;
			lastPage = 0;
			isLastPage = false;
			isDoSearch = true;


            // The keyword is trimmed before use; afterCreateView passes "" in place of null.
            keepKeySearch = keySearch.trim();
            if (keepKeySearch.length() == 0) {
				loadKeyword();
			}else{

                // Case-insensitive substring match over the offline list, e.g. "bell" matches
                // "Doorbell". mList is replaced by a new list, and loadData hands that list to the
                // adapter.
                List<Ringtone> ringtones = Utils.dataOffline(getMainActivity());

                mList = new ArrayList<>();
                for (Ringtone ringtone :ringtones){
                    String name = ringtone.getName();

                    if (name.toLowerCase().contains(keepKeySearch.toLowerCase())) {
                        mList.add(ringtone);
                    }
                }
                loadData(mList);

				// isDoSearch is true here, so run starts the first server page at once if online.
				taskSearch.addTask(new SearchRingtoneTask()).run();
			}

		}
	};

	public SearchFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void afterCreateView() {
		MainActivity mainActivity = getMainActivity();
		mainActivity.setSearchListener(getClass().getName(), searchListener);

		String setKeyword = mainActivity.getSetSearchKey();
		// The first search uses the keyword preset in the activity, or "", which shows
		// suggestions.
		searchListener.doSearch(setKeyword==null ? "" : setKeyword);
	}

	private void loadKeyword(){
        // Offline, nothing is loaded, and mList keeps its previous contents.
        if (NetworkState.isOnline(getContext())){

			// Clearing mList keeps later scroll pages and broadcasts from showing the old results.
			mList.clear();
			final int search = searchNumber;

            new AsyncTask<String,Void,List<Ringtone>>(){

                @Override
                protected List<Ringtone> doInBackground(String... params) {
                    return DataLoader.getKeywords();
                }

                @Override
                protected void onPostExecute(List<Ringtone> result) {
                    super.onPostExecute(result);
                // The result is shown without being stored in mList, so a later broadcast reloads
                // mList instead. It is dropped once the page is left or a newer search started.
                if (getActivity() != null && search == searchNumber) {
                    loadData(result);
                }
                }
            }.execute("");
		}
	}

	/**
	 * The first call builds the adapter and attaches the click and scroll listeners. Later calls
	 * only swap the list, and every call then sizes the list and sets the no-internet panel.
	 */
	public void loadData(List<Ringtone> mList2) {

		if (this.mAdapter == null) {
			this.mAdapter = new RingtoneAdapter(getMainActivity(), mList2);
			mAdapter.setSupportNative(!supportBanner());
			mAdapter.setList(mList2);
			mAdapter.setLoadViewListener(loadListener);
			mListView.setOnItemClickListener(itemClick);

			mListView.setOnScrollListener(scrollListenner);
			mListView.setSelection(currentScrollIndex);

			mListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

		} else {
			this.mAdapter.setList(mList2);
			this.mAdapter.notifyDataSetChanged();
		}

		// An empty list shrinks to its content and shows the panel only when offline. A non-empty
		// list fills its parent and hides the panel.
		if (mList2.isEmpty()) {
			mListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            if (!NetworkState.isOnline(getContext())){
				getActivity().findViewById(R.id.layout_noInternet)
						.setVisibility(View.VISIBLE);
			}

		}else{
			mListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			getActivity().findViewById(R.id.layout_noInternet)
					.setVisibility(View.GONE);
		}

	}

	@Override
	protected void doOnClickWithURLEmpty(Ringtone en) {
		super.doOnClickWithURLEmpty(en);
		getMainActivity().setSearchText(en.getName(), false);
		getMainActivity().setSearchBoxVisibility(View.GONE);
		searchListener.doSearch(en.getName());
	}



	@Override
	protected BroadcastReceiver getBroadcastReceiver(){
		// The receiver is made once and kept in update.
		if (update == null) {
			update = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					List<String> lstDontBroadcast = intent.getStringArrayListExtra("keyNotGetBroadCast");
					// The extra lists classes that should ignore the broadcast. A missing or empty
					// list defaults to this class, so only a non-empty list without it causes a
					// reload.
					if (lstDontBroadcast == null || lstDontBroadcast.isEmpty()) {
						lstDontBroadcast = Arrays.asList(SearchFragment.class.toString());
					}
					
					if (lstDontBroadcast.contains(SearchFragment.class.toString())
							|| mList == null || mListView == null) {
						return;
					}
					loadData(mList);
				}
			};
		}

		return update;
	}
	
}
