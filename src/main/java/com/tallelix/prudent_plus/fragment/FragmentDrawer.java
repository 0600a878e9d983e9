/*
 * Builds a navigation drawer whose rows come from two parallel static arrays and are shown in a
 * RecyclerView. RecyclerTouchListener turns gestures on the rows into click callbacks. A click is
 * forwarded to the listener set through setOnItemSelectedListener, and then the drawer closes. The
 * hosting activity must call setOnItemSelectedListener and setupDrawer before rows are tapped,
 * because the click handler uses the listener, drawerLayout and drawerContainer they set. Tapping
 * the header instead restarts MainActivity_new.
 */
package com.tallelix.prudent_plus.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tallelix.prudent_plus.MainActivity_new;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.adapters.NavDrawerAdapter;
import com.tallelix.prudent_plus.model.DrawerItem;

import java.util.ArrayList;
import java.util.List;

public class FragmentDrawer extends android.support.v4.app.Fragment {

	private static String TAG = "FragmentDrawer";

	private RecyclerView drawerList;
	private View drawerContainer;
	RelativeLayout headerContainer;

	private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	private DrawerItemSelectedListener listener;

	/**
	 * Titles and icons are matched by index, and both arrays hold 12 entries. The row index is the
	 * position handed to the listener, so tapping "My Claims" reports 2.
	 */
	private static String[] titles ={"Manage Policies","My Policy","My Claims","My E-Card","Network Hospitals",
			"Download","Ask Me","My Profile","Contact Us", "Nearby Hospitals","Document Checklist","About Northbay"};

	/**
	 * getDrawerItems reads icons[i] for each title, so this array must be at least as long as
	 * titles.
	 */
	private static int[] icons ={R.drawable.policylist_gray, R.drawable.d_mypolicy, 
		R.drawable.d_myclaim, R.drawable.d_myecard, R.drawable.d_networkhospital,
		R.drawable.d_downloads, R.drawable.d_support,R.drawable.d_myprofile, 
		R.drawable.d_contactus, R.drawable.d_nearbyhospital,R.drawable.d_doccheklist,
		R.drawable.d_aboutmarsh };


	private NavDrawerAdapter adapter;

	public FragmentDrawer() {

	}

	public void setOnItemSelectedListener(DrawerItemSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Builds a fresh list on every call from the static arrays only, so it needs no fragment
	 * instance.
	 */
	public static List<DrawerItem> getDrawerItems() {
		List<DrawerItem> items = new ArrayList<DrawerItem>();
		for(int i = 0; i < titles.length; i++){
			DrawerItem item = new DrawerItem();
			item.setTitle(titles[i]);
			item.setIcon(icons[i]);
			items.add(item);
		}
		return items;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		drawerList = (RecyclerView) layout.findViewById(R.id.drawerList);
		headerContainer = (RelativeLayout) layout.findViewById(R.id.nav_header_container);
		adapter = new NavDrawerAdapter(getActivity(), getDrawerItems());

		drawerList.setAdapter(adapter);
		drawerList.setLayoutManager(new LinearLayoutManager(getActivity()));


		// A tap first notifies the host listener and then closes the drawer view passed to
		// setupDrawer.
		drawerList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), drawerList, new RecyclerClickListener()
		{
			@Override
			public void onItemClick(View view, int position) {
				listener.onItemSelected(view, position);
				drawerLayout.closeDrawer(drawerContainer);
			}

			@Override
			public void onItemLongClick(View view, int position) {
			}

		}));

		// Tapping the header restarts the main screen at position 12
		headerContainer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle pos = new Bundle();
				pos.putInt("Position", 12);
				// Position 12 lies past the drawer's row indexes 0–11, so it matches no row. The
				// current activity is finished after the new one starts.
				Intent i = new Intent(getActivity(), MainActivity_new.class);
				i.putExtra("position", 12);
				i.putExtra("from","fromprudent");
				startActivity(i);
				getActivity().finish();
			}
		});

		return layout;
	}

	/**
	 * fragmentId is the id of the drawer's own container view in the host layout. That view and
	 * drawerLayout are kept for the row click handler.
	 */
	public void setupDrawer(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
		drawerContainer = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;
		drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Asks the host to rebuild its options menu whenever the drawer fully opens or
				// closes.
				getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				getActivity().invalidateOptionsMenu();
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);

				// Fade the toolbar while the drawer slides open
				toolbar.setAlpha(1 - slideOffset / 2);
			}
		};

		// Registers the toggle so it receives the open, close and slide callbacks above.
		drawerLayout.setDrawerListener(drawerToggle);
		// syncState is posted to run later on the UI thread, so the toggle icon matches the
		// drawer's current open or closed state.
		drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				drawerToggle.syncState();
			}
		});

	}

	/**
	 * Implemented by the host to react to a chosen row by its index.
	 */
	public interface DrawerItemSelectedListener {
		public void onItemSelected(View v, int position);
	}

	public interface RecyclerClickListener {
		public void onItemClick(View view, int position);
		public void onItemLongClick(View view, int position);
	}

	// Turns taps and long presses on the list's children into click callbacks
	static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

		/**
		 * Classifies the raw touch stream. Only a single tap-up makes its onTouchEvent return
		 * true, which is what fires a click.
		 */
		private GestureDetector gestureDetector;
		private FragmentDrawer.RecyclerClickListener listener;


		public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final FragmentDrawer.RecyclerClickListener listener) {
			this.listener = listener;
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					// The row under the press point gets the long-click callback. Presses over
					// empty space are skipped.
					View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
					if (child != null && listener != null) {
						listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
					}
				}
			});
		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

			// Every intercepted event is fed to the detector, but a click fires only on a single
			// tap-up over a row.
			View child = rv.findChildViewUnder(e.getX(), e.getY());
			if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
				listener.onItemClick(child, rv.getChildAdapterPosition(child));
			}
			// The event is never consumed, so the RecyclerView still scrolls and its rows still
			// receive touches.
			return false;
		}

		@Override
		public void onTouchEvent(RecyclerView rv, MotionEvent e) {

		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

		}
	}
}
