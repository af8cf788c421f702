/*
 * Lets the user reorder, rename and delete remotes in a drag-sort list backed by a MatrixCursor
 * rebuilt from remoteList. Drags swap entries in remoteList. The dialogs opened from each row edit
 * or remove the entry at that row's position, then rebuild the cursor. Every edit sets isChanged,
 * and on back the edited list is handed to IRApp.removeAllRemoteList. Deleting a remote also calls
 * removeRemoteData for its number at once.
 */
package com.welrilio.irplay.builtin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;
import com.welrilio.irplay.controller.IRApp;
import com.welrilio.irplay.model.RemoteInfo;

import java.util.ArrayList;
import java.util.Collections;

public class RemoteListManageActivity extends Activity{

	private RemoteListAdapter mAdapter;
	private DragSortListView mDragSortListView;
	private ArrayList<RemoteInfo> remoteList;
	/**
	 * Set by any drag, rename or delete; only then does back pass remoteList to IRApp.
	 */
	private boolean isChanged = false;
	private IRApp mIRApp;
	private View mTvEmptyList;
	private MatrixCursor mCursor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_manage);
		
		init();
	}
	
	private void init() {
		mIRApp = (IRApp) getApplication();
		remoteList = mIRApp.getRemoteList();
		mTvEmptyList = findViewById(R.id.tv_emptyList);
		
		// The cursor starts null and is supplied by changeCursor. The name column fills R.id.text
		// in each row.
		mAdapter = new RemoteListAdapter(
				this,
				R.layout.list_item_click_remove,
				null,
				new String[] { "name" },
				new int[] { R.id.text }, 0);
		
		mDragSortListView = findViewById(android.R.id.list);
		mDragSortListView.setAdapter(mAdapter);
		mDragSortListView.setDragListener(new DragSortListView.DragListener() {
			
			@Override
			public void drag(int from, int to) {
				isChanged = true;
				// Drag positions are used directly as remoteList indices, so row order must match
				// list order.
				Collections.swap(remoteList, from, to);
			}
		});
		changeCursor();		
	}
	
	private void changeCursor(){
		mTvEmptyList.setVisibility((remoteList.size()>0)? View.GONE:View.VISIBLE);
		// CursorAdapter needs an _id column. A new cursor is built on each call so it mirrors
		// remoteList's current order and names.
		mCursor = new MatrixCursor(new String[] {"_id","number", "name"});
		for(RemoteInfo ri:remoteList){
			mCursor.newRow()
			.add(ri.getId())
			.add(ri.getNumber())
			.add(ri.getName());
		}
		mAdapter.changeCursor(mCursor);
	}
	
	private class RemoteListAdapter extends SimpleDragSortCursorAdapter{

		private Context mContext;
		private AlertDialog mNameChangeDialog; 
		private AlertDialog mDeleteDialog; 

		@SuppressWarnings("deprecation")
		public RemoteListAdapter(Context context, int layout, Cursor c, String[] from,
				int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			mContext = context;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Listeners are set on every call because rows are reused and the captured position
			// changes with each reuse.
			View v = super.getView(position, convertView, parent);
			final TextView tv = v.findViewById(R.id.text);
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showNameChangeDialog(tv.getText(), position);
				}
			});
			ImageView iv = v.findViewById(R.id.click_remove);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDeleteDialog(tv.getText(), position);
				}
			});
			return v;
		}

		private void showNameChangeDialog(CharSequence text, final int position) {
			final EditText etName = new EditText(mContext);
			mNameChangeDialog = new AlertDialog.Builder(RemoteListManageActivity.this)
			.setTitle(R.string.manage_change_name)
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isChanged = true;
					// The position indexes remoteList, so the dialog renames whichever entry sits
					// at that index when confirmed.
					remoteList.get(position).setName(etName.getText());
					RemoteListManageActivity.this.changeCursor();
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.create();
			etName.setText(text);
			mNameChangeDialog.setView(etName);
			mNameChangeDialog.show();
		}
		
		private void showDeleteDialog(CharSequence text, final int position) {
			new AlertDialog.Builder(RemoteListManageActivity.this)
			.setTitle(text)
			.setMessage(R.string.manage_delete)
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isChanged = true;
					// The number is read from the list entry before that entry is removed, so this
					// call must come first.
					mIRApp.removeRemoteData(remoteList.get(position).getNumber());
					remoteList.remove(position);
					RemoteListManageActivity.this.changeCursor();
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.show();			
		}
	}
	
	@Override
	public void onBackPressed() {
		// An unchanged list skips the IRApp call entirely.
		if(isChanged) mIRApp.removeAllRemoteList(remoteList);
		super.onBackPressed();
	}
}
