/*
 * The cursor opened in onCreate drives the list, and the row id it exposes is the contact _ID that
 * onListItemClick uses to target the update. The launching intent must carry data, because a click
 * reads it to get the ringtone uri.
 */
package com.brinerex.iphone7.ringtones.contact;

import android.app.ListActivity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.brinerex.iphone7.ringtones.enums.RingtoneType;

/**
 * Lists the contacts; the picked one gets the ringtone uri of the intent as its custom ringtone.
 */
public class PHONE731 extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SimpleCursorAdapter needs an _id column, and passes that value as the id argument of
		// onListItemClick.
		Cursor cursor = getContentResolver().query(Contacts.CONTENT_URI,
				new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, null, null, Contacts.DISPLAY_NAME);
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
				new String[]{Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ContentValues values = new ContentValues();
		values.put(Contacts.CUSTOM_RINGTONE, getIntent().getData().toString());
		// The update matches on one _ID. A count of 0 means no contact matched and picks the
		// failure message.
		int updated = getContentResolver().update(Contacts.CONTENT_URI, values, Contacts._ID + "=?",
				new String[]{String.valueOf(id)});
		Toast.makeText(this, updated > 0 ? RingtoneType.CONTACT.getOk() : RingtoneType.CONTACT.getNok(), Toast.LENGTH_SHORT).show();
		finish();
	}
}
