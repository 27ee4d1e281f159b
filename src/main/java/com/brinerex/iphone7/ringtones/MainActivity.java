/*
 * Hosts the ringtone screens: it gives RingtonePlayer the application context, reads the
 * search-key and open-app intent extras, wires the search box and bottom bar, and starts
 * HomeFragment. Fragments register with it by name through setSearchListener, setEventListener and
 * putListBundle, and hand over the pager through setViewPagerMain. A search typed or picked from
 * the suggestions goes to every registered SearchListener. A bottom-bar tap switches the page and
 * sends a ReloadRingtones event to the single EventListener. setViewPagerMain must run before
 * setCurrentItem, since the pager field is null until then.
 */
package com.brinerex.iphone7.ringtones;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.brinerex.iphone7.ringtones.adapter.SuggestionAdapter;
import com.brinerex.iphone7.ringtones.fragment.HomeFragment;
import com.brinerex.iphone7.ringtones.fragment.SearchFragment;
import com.brinerex.iphone7.ringtones.listener.Event;
import com.brinerex.iphone7.ringtones.listener.EventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The launcher: the search box, the pages of HomeFragment, the no-connection panel and the
 * bottom bar.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Payload of the ReloadRingtones event; the home button, or any other id not matched in
	 * onClick, gives HOMELIST.
	 */
	public enum LISTTYPE {
		HOMELIST, TOPNEW, TOPDOWN
	}

	private ViewPager viewPagerMain;
	private boolean scroll = true;
	private int lastItem = 0;
	private Map<String, Bundle> listBundle = new HashMap<>();
	/**
	 * Keyed by name, so registering again under the same name replaces the old listener; doSearch
	 * visits them in HashMap order.
	 */
	private Map<String, SearchListener> searchListeners = new HashMap<>();
	private EventListener<LISTTYPE> eventListener;
	private String setSearchKey;
	private String openApp;
	private AutoCompleteTextView searchBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The player uses this context to find cached files; the application context outlives this
		// activity.
		RingtonePlayer.getInstances().setContext(getApplicationContext());

		setSearchKey = getIntent().getStringExtra("onSearchKey");
		openApp = getIntent().getStringExtra("openApp");

		final SuggestionAdapter suggestions = new SuggestionAdapter(this);
		// getViewById also applies the custom font, because AutoCompleteTextView is a TextView.
		searchBox = getViewById(R.id.search_box);
		searchBox.setAdapter(suggestions);
		searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = suggestions.getItem(position).getName();
				// With filter false, setting the text does not filter the suggestions again.
				setSearchText(name, false);
				doSearch(name);
			}
		});
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch(v.getText().toString());
					// Returning true consumes the search action; any other action goes on to
					// default handling.
					return true;
				}
				return false;
			}
		});

		// With true, each button gets this activity as its click listener; the returned views are
		// not kept.
		getViewById(R.id.home_action, true);
		getViewById(R.id.new_ring_action, true);
		getViewById(R.id.down_action, true);
		getViewById(R.id.moreapp_action, true);

		startFragment(HomeFragment.class, null);
	}

	private void doSearch(String text) {
		for (SearchListener listener : searchListeners.values()) {
			listener.doSearch(text);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.moreapp_action) {
			// The more-apps button only changes the page and sends no reload event.
			setCurrentItem(Utils.MoreAppFrag, false);
			return;
		}
		setCurrentItem(Utils.ListRingtoneFrag, false);
		LISTTYPE type = LISTTYPE.HOMELIST;
		if (id == R.id.new_ring_action) {
			type = LISTTYPE.TOPNEW;
		} else if (id == R.id.down_action) {
			type = LISTTYPE.TOPDOWN;
		}
		if (eventListener != null) {
			// If no fragment has registered yet, the page still changes but no reload is sent.
			eventListener.onEvent(new Event<>("ReloadRingtones", type));
		}
	}

	/**
	 * Keeps the main pager, and opens the page that a notification asks for.
	 */
	public void setViewPagerMain(ViewPager pager) {
		viewPagerMain = pager;
		// A search key wins over openApp when both extras are present.
		if (!TextUtils.isEmpty(setSearchKey)) {
			setSearchText(setSearchKey, false);
			setCurrentItem(Utils.SearchFrag, false);
		} else if (!TextUtils.isEmpty(openApp)) {
			setCurrentItem(Utils.MoreAppFrag, false);
		}
	}

	/**
	 * False while setCurrentItem moves the pager, so true only for a swipe.
	 */
	public boolean isScroll() {
		return scroll;
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		// Page-change callbacks that run inside this call see isScroll false; it is set back to
		// true only after the pager returns.
		scroll = false;
		viewPagerMain.setCurrentItem(item, smoothScroll);
		scroll = true;
	}

	/**
	 * The page stored by HomeFragment, which is the page before the one being selected.
	 */
	public int getCurrentListenerItem() {
		Bundle bundle = listBundle.get(HomeFragment.class.toString());
		// Before HomeFragment stores its bundle, this falls back to the ringtone list page.
		return bundle == null ? Utils.ListRingtoneFrag : bundle.getInt(Utils.keyCurrent);
	}

	public int getLastItem() {
		return lastItem;
	}

	/**
	 * Called as page index is selected: the page it leaves becomes the last item, which
	 * HomeFragment reads at the next selection.
	 */
	public void doFragmentListener(int index) {
		lastItem = getCurrentListenerItem();
	}

	public void putListBundle(String name, Bundle bundle) {
		listBundle.put(name, bundle);
	}

	public void setSearchListener(String name, SearchListener listener) {
		searchListeners.put(name, listener);
	}

	public String getSetSearchKey() {
		return setSearchKey;
	}

	public void setEventListener(EventListener<LISTTYPE> listener) {
		eventListener = listener;
	}

	public void setSearchText(String text, boolean filter) {
		searchBox.setText(text, filter);
	}

	public void setSearchBoxVisibility(int visibility) {
		searchBox.setVisibility(visibility);
	}

	public void setNoInternetVisibility(int visibility) {
		findViewById(R.id.layout_noInternet).setVisibility(visibility);
	}

	public void setBottomBarVisibility(int visibility) {
		findViewById(R.id.layout_bottom).setVisibility(visibility);
	}

	/**
	 * Reloads the ringtone list; the search page keeps its results.
	 */
	public void updateListView() {
		Intent intent = new Intent(Utils.Action.UpdateListView);
		ArrayList<String> skip = new ArrayList<>();
		// The class's toString() form, "class" plus the full name, is the value receivers must
		// compare against; listBundle keys use the same form.
		skip.add(SearchFragment.class.toString());
		intent.putStringArrayListExtra(Utils.keyNotGetBroadCast, skip);
		sendBroadcast(intent);
	}
}
