/*
 * Binds ContactItem rows for a ListView, styling each row from the pref_theme preference and
 * marking favourites from FavouriteData. getView reuses or inflates a row, caches its child views
 * in a ViewHolder tag, and fillViewWithData fills in text, picture, star or settings icon and
 * click handlers. Clicking the star adds the contact to FavouriteData or removes it, while for
 * custom USSD entries found in CustomUssdData it opens a quick action bar with edit and delete
 * instead. Deletes fade the row out and drop the item from the adapter's own list when the
 * animation ends. setupViews prepares a drag preview and starts a drag through DragController.
 */
package com.nordano.smart.assistant.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.WazaBe.HoloEverywhere.app.AlertDialog;
import com.WazaBe.HoloEverywhere.preference.PreferenceManager;
import com.WazaBe.HoloEverywhere.preference.SharedPreferences;
import com.nordano.smart.assistant.R;
import com.nordano.smart.assistant.activities.AddNewUssdActivity;
import com.nordano.smart.assistant.dragdrop.DragController;
import com.nordano.smart.assistant.dragdrop.DragLayer;
import com.nordano.smart.assistant.fragments.FavouriteListFragment;
import com.nordano.smart.assistant.quickaction.QuickActionBar;
import com.nordano.smart.assistant.quickaction.QuickActionIcons;
import com.nordano.smart.assistant.singletones.CustomUssdData;
import com.nordano.smart.assistant.singletones.FavouriteData;
import com.nordano.smart.assistant.utils.AnimationHelper;
import com.nordano.smart.assistant.utils.ContactItem;
import com.nordano.smart.assistant.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactsAdapter extends BaseAdapter {
	private static final String TAG = ContactsAdapter.class.getSimpleName();
	private Activity context;
	private String theme;
	public static String lang;
	private SharedPreferences preferences;
	private Locale locale;
	public static int favIndicatorshowcaseX;
	public static int favIndicatorshowcaseY;

	public static View fav;
	/**
	 * Static, so shared by every adapter: holds the screen Y of the first non-phone-book row bound
	 * while the favourites fragment is visible, and is set only while it is still 0.
	 */
	private static int startY;
	private Drawable question;
	/**
	 * Replaced by the current CustomUssdData list on every equalFavCustom call.
	 */
	private List<ContactItem> customQueries;
	private ListView listView;
	List<ContactItem> contactList;
	private DragController mDragController; // Object that sends out drag-drop
											// events while a view is being
											// moved.
	private DragLayer mDragLayer; // The ViewGroup within which an object can be
									// moved.
	
	View dragLayout;
	
	private boolean mLongClickStartsDrag = true;

	/**
	 * Appended after each phone and trimmed off the end by getPhones.
	 */
	private final String PHONE_SEPARATOR = ",\n"; // Separator, who separates
													// phones

	private final StringBuilder phonesStringBuilder = new StringBuilder();
	/**
	 * Both builders are reused for every row, so their text is overwritten by the next call;
	 * getPhones appends formatPhone's result at once and returns a copy through toString.
	 */
	private final StringBuilder tempStringBuilder = new StringBuilder();
	/**
	 * Holds the last QuickActionBar shown. The edit and delete handlers dismiss it through
	 * getQuickAction.
	 */
	QuickActionBar quickActionBar;
	int i = 0; 
	WindowManager windowManager;
	/**
	 * Shared quick action items; initFieldsQuickAction rewires their listeners to the clicked
	 * contact before a bar can show them.
	 */
	final QuickActionIcons edit = new QuickActionIcons();
	final QuickActionIcons delete = new QuickActionIcons();
	/**
	 * Set to 1 by a confirmed delete and read back once by afterDelete.
	 */
	int confirmedDelete;

	public ContactsAdapter(Activity context, List<ContactItem> contacts,
			ListView listView) {
		this.context = context;
		// The adapter works on its own copy, so removals and updateData do not change the caller's
		// list.
		contactList = new ArrayList<ContactItem>(contacts);
		customQueries = new ArrayList<ContactItem>();
		this.listView = listView;
	}

	public List<ContactItem> getContactList() {
		return contactList;
	}

	@Override
	public int getCount() {
		return contactList.size();
	}

	@Override
	public Object getItem(int position) {
		return contactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when an item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		// Preferences and theme are reread on each bind, so a theme change shows on the next bind;
		// theme must be set before createNewView, which styles new rows from it.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		theme = preferences.getString("pref_theme", "4");

		if (rowView == null) {
			rowView = createNewView();
		}
		// Chosen before fillViewWithData, which puts it on the row.
		if(theme.equals("4")){			 			 
			 question = context.getResources().getDrawable(R.drawable.question_yellow);		
		 }
		 else{
			 question = context.getResources().getDrawable(R.drawable.question);		 
		 }				
		fillViewWithData(rowView, position);
		// Only position 0 is measured, phone book contacts are skipped, and the static startY
		// keeps the first value found.
		if (position == 0 && !contactList.get(position).getDescription().equals("phone_book_contact")
				&& FavouriteListFragment.favFragmentIsVisible && startY == 0) {
			startY = getTopCoordOfRowView(rowView);
			DebugLog.v(TAG, "----Coordinate First Position of View: "+startY);
		}


		return rowView;
	}

	private int getTopCoordOfRowView(View rowView) {
		int[] location = new int[2];
		// location[1] is the row's top edge in screen coordinates.
		rowView.getLocationOnScreen(location);
		return location[1];
	}

	/**
	 * Delete a list item from ListView
	 * 
	 * @param view
	 */

	public void deleteItemIfMarkedAsDeletable(final View view,
			final ContactItem item) {
		DebugLog.i(TAG, "Delete item started for " + view.toString());
		DebugLog.i(TAG, "Delete item started for item " + item.toString());
		// The listener is attached before the animation starts, so the item is removed only when
		// the fade ends.
		Animation fadeout = new AnimationHelper(view);
		deleteOnAnimationComplete(fadeout, item);
		animate(view, fadeout);
	}

	private void deleteOnAnimationComplete(Animation fadeout,
			final ContactItem item) {
		fadeout.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removes by equals and then notifies, so the list shrinks only after the 200 ms
				// fade set in animate.
				contactList.remove(item);
				DebugLog.e(TAG, "Delete item started for item "
						+ item.toString());
				notifyDataSetChanged();
			}
		});
	}

	private static void animate(View view, Animation animation) {
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setDuration(200);
		view.setAnimation(animation);
		view.startAnimation(animation);
	}

	ViewHolder fillViewWithData(View rowView, int position) {
		// Assumes rowView came from createNewView, which stores the ViewHolder as its tag.
		ViewHolder holder = (ViewHolder) rowView.getTag();

		final ContactItem contact = contactList.get(position);

		holder.contactName.setText(contact.getName());
		holder.contactPhone.setText(getPhones(contact));
		// Custom USSD entries show a settings icon instead of the favourite star, in yellow for
		// theme 4 and the default icon for any other theme.
		if (equalFavCustom(contact)) {
			if(theme.equals("4")){
				holder.favIndicator.setButtonDrawable(context.getResources().getDrawable(R.drawable.settings_yellow));
			}
			else{
				holder.favIndicator.setButtonDrawable(context.getResources().getDrawable(R.drawable.settings));
			}			
		} 
		 else {				
		 // Theme values outside 0 to 4 set no drawable, leaving whatever the recycled row had; a
		 // non-numeric value throws NumberFormatException.
		 switch (Integer.parseInt(theme)) {
			case 0:
			 holder.favIndicator.setButtonDrawable(context.getResources().getDrawable(R.drawable.fav_icon));
			 break;
			case 1:
			holder.favIndicator.setButtonDrawable(context.getResources().getDrawable(R.drawable.fav_icon_brown));
			 break;
			case 2:
			holder.favIndicator.setButtonDrawable(context.getResources().getDrawable(R.drawable.fav_icon_green));
			  break;
			case 3:
			holder.favIndicator.setButtonDrawable(context.getResources().getDrawable(R.drawable.fav_icon_red));
			   break;
			case 4:
			holder.favIndicator.setButtonDrawable(context.getResources().getDrawable(R.drawable.fav_icon_yellow));				   
			   break;
			}				 
		} 

		setupUserpic(holder, contact);
		setupFavouriteIndicator(holder, contact, rowView);

		clickImageView(holder, contact);

		return holder;
	}

	private boolean equalFavCustom(final ContactItem contact) {
		boolean equal = false;
		// Matches by ID against the current custom USSD list; an empty list gives false.
		customQueries = CustomUssdData.getInstance().getUssds();
		for (ContactItem item : customQueries) {
			if (contact.getID().equals(item.getID())) {
				equal = true;
				break;

			}
		}
		return equal;
	}

	private void setupUserpic(ViewHolder holder, ContactItem contact) {

		// Phone book contacts get the placeholder photo tagged empty, other entries get the
		// question drawable tagged notempty, and only notempty lets clickImageView open its popup.
		if (contact.getPicture()) {
			if (contact.getDescription().equals("phone_book_contact")){
				if(theme.equals("4")){
				 holder.contactPicture.setBackgroundResource(R.drawable.contact_photo_empty_yellow);
				}
				else{
				 holder.contactPicture.setBackgroundResource(R.drawable.contact_photo_empty);
				}		 
				 holder.contactPicture.setTag("empty");
				 
			} else {		  
				holder.contactPicture.setBackgroundDrawable(question);
				holder.contactPicture.setTag("notempty");
			}
			holder.contactPicture.setVisibility(View.VISIBLE);
		} else {
			if(theme.equals("4")){
				 holder.contactPicture.setBackgroundResource(R.drawable.contact_photo_empty_yellow);
				}
				else{
				 holder.contactPicture.setBackgroundResource(R.drawable.contact_photo_empty);
				}		 
			// Rows without a picture are tagged empty too, so a recycled row never keeps a
			// notempty tag.
			holder.contactPicture.setTag("empty");
			holder.contactPicture.setVisibility(View.INVISIBLE);
		} 
	}

	private void setupFavouriteIndicator(ViewHolder holder, final ContactItem contact, 
			final View rowview) {
		// Syncs the check state with FavouriteData, because a recycled row may still carry the
		// previous contact's state.
		if (FavouriteData.getInstance().contactItemExists(contact.getID())) {
			if (!holder.favIndicator.isChecked()) {
				holder.favIndicator.setChecked(true);
			}
		} else {
			if (holder.favIndicator.isChecked()) {
				holder.favIndicator.setChecked(false);
			}
		}
		// A CheckBox toggles itself before its click listener runs, so isChecked here is the new
		// state and itemExists the stored one; they differ when the user has really changed it.
		holder.favIndicator.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final boolean itemExists = FavouriteData.getInstance()
						.contactItemExists(contact.getID());

				// Rewires the shared edit and delete items to this contact before any bar can show
				// them.
				initFieldsQuickAction(contact, rowview);

				if (equalFavCustom(contact)) {
					QuickActionBar qab = new QuickActionBar(v);
					qab.addItem(edit);
					qab.addItem(delete);
					qab.setAnimationStyle(1);
					setQuickAction(qab);
					qab.show();
				}

				else {
					if (holder.favIndicator.isChecked() != itemExists) {
						// Example: a favourite is unchecked, so isChecked is false and itemExists
						// is true; it is removed from FavouriteData, and in the favourites tab its
						// row also fades out of the list.
						if (!holder.favIndicator.isChecked()) {	
							for (int i = 0; i < contactList.size(); i++) {
								if (contactList.get(i).getID()
										.equals(contact.getID())) {
									if(FavouriteListFragment.favFragmentIsVisible){
									deleteItemIfMarkedAsDeletable(rowview,																	
											contact);
									}																
								}
							}																																	
							FavouriteData.getInstance().removeContactItem(
									contact);
						} else {
							FavouriteData.getInstance().addContactItem(contact);
						}
					}
				}
			}
		});
	}

	protected void initFieldsQuickAction(final ContactItem contact, final View rowview) {
		edit.setTitle(context.getString(R.string.item_edit));
		edit.setIcon(context.getResources().getDrawable(
				R.drawable.content_edit));
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Loads this contact into the edit screen in edit mode before the activity starts.
				AddNewUssdActivity.initEditViews(contact, true);
				Intent intent = new Intent();
				intent.setClass(context, AddNewUssdActivity.class);
				// getQuickAction returns the bar stored by setQuickAction when that bar was shown.
				getQuickAction().dismiss();
				context.startActivity(intent);
			}
		});
		delete.setTitle(context.getString(R.string.item_delete));
		delete.setIcon(context.getResources().getDrawable(
				R.drawable.content_discard));
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder dialogDelete = new AlertDialog.Builder(
						new ContextThemeWrapper(context, R.style.AlertDialogCustom));
				dialogDelete.setTitle(context.getString(R.string.item_delete));
				dialogDelete.setMessage(context.getString(R.string.item_message));				
				dialogDelete.setNegativeButton(R.string.item_cancel, null);				
				dialogDelete.setPositiveButton(R.string.item_ok, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {							
					
						// On confirm, sets confirmedDelete so afterDelete reports it once, fades
						// out the matching rows, removes the entry from the custom list and, if it
						// is there, from favourites.
						AddNewUssdActivity.initEditViews(contact, false);						
						confirmedDelete = 1;					
						for (int i = 0; i < contactList.size(); i++) {
							if (contactList.get(i).getID()
									.equals(contact.getID())) {
								deleteItemIfMarkedAsDeletable(rowview, contact);																
							}
						}
						
						CustomUssdData.getInstance().removeContactItem(	contact);								
						if (FavouriteData.getInstance().contactItemExists(contact.getID())) {
							FavouriteData.getInstance().	
							removeContactItem(	contact);
						}																							
							
					}
				});			
				// The bar is dismissed before the dialog shows, and the positive listener runs
				// only if the user confirms.
				getQuickAction().dismiss();
				dialogDelete.show();
			}
		});
	}
	

	private void clickImageView(ViewHolder holder, final ContactItem contact) {
		// Rereads the language and updates resources on each bind, so the popup text is built in
		// the chosen language.
		lang = preferences.getString("pref_lng", Locale.getDefault()
				.getLanguage());
		getLanguageApp();
		String separator = System.getProperty("line.separator");		
		QuickActionIcons aboutCarrier = new QuickActionIcons();
		// Needs at least one phone; the popup shows name, first phone and description on separate
		// lines.
		aboutCarrier.setTitle(contact.getName() + separator + contact.getPhones().get(0)
				+ separator + contact.getDescription().toString());
		aboutCarrier.setIcon(null);
		aboutCarrier.setOnClickListener(null);
		holder.contactPicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only rows that setupUserpic tagged notempty and whose picture flag is set open
				// the popup.
				if ((!holder.contactPicture.getTag().equals("empty"))
						&& (contact.getPicture())) {
					QuickActionBar qab = new QuickActionBar(v);

					qab.addItem(aboutCarrier);
					qab.setAnimationStyle(1);
					setQuickAction(qab);
					qab.show();
				}
			}
		});
	}

	public void getLanguageApp() {
		locale = new Locale(lang);
		// Besides updating the resources, this makes the chosen locale the JVM default.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Stores the bar; getQuickAction returns it.
	 */
	public void setQuickAction(QuickActionBar action) {
		quickActionBar = action;
	}

	public QuickActionBar getQuickAction() {
		return quickActionBar;
	}

	/**
	 * Returns true once after a confirmed delete and clears the flag, so a second call returns
	 * false until the next delete.
	 */
	public boolean afterDelete() {
		boolean d = false;
		if (confirmedDelete == 1) {
			d = true;
			confirmedDelete = 0;
		}

		return d;
	}

	/*
	 * Initialize the ViewHolder instance
	 */
	ViewHolder getInitializedViewHolder(View rowView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.contactName = (TextView) rowView
				.findViewById(R.id.name_entry);
		viewHolder.contactPhone = (TextView) rowView
				.findViewById(R.id.number_entry);
		viewHolder.contactPicture = (ImageView) rowView
				.findViewById(R.id.contact_picture);
		viewHolder.favIndicator = (CheckBox) rowView
				.findViewById(R.id.fav_indicator);
		return viewHolder;
	}

	private View createNewView() {
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = getRowLayout(inflater);				
		RelativeLayout itemList = (RelativeLayout) rowView.findViewById(R.id.main_info_layout);
		ViewHolder viewHolder = getInitializedViewHolder(rowView);
		TextView textList = (TextView) rowView.findViewById(R.id.name_entry);
		TextView textHeader = (TextView) rowView.findViewById(R.id.header);
		// Reads theme, which getView sets before calling here; every theme sets the row
		// background, while brown and yellow also recolour text.
		switch (Integer.parseInt(theme)) {
		case 0:
         itemList.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.contact_item_bg));	 
         break;
		case 1:			
			textList.setTextColor(context.getResources().getColor(R.color.brown));
        itemList.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.contact_item_bg_brown));	 
        break;
		case 2:			
		itemList.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.contact_item_bg_green));	 
        break;
		case 3:			
		itemList.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.contact_item_bg_red));	 
        break;
		case 4:			
		textHeader.setTextColor(context.getResources().getColor(R.color.pager_indicator_footer_grey_yellow));
		textList.setTextColor(context.getResources().getColor(R.color.white));
		itemList.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.contact_item_bg_yellow));	 
        break;
	}		
		
		
		
		// The tag lets fillViewWithData fetch the cached views instead of searching the row again.
		rowView.setTag(viewHolder);
		return rowView;
	}

	public boolean startDrag(View v, View drView,
			ContactItem contactDrag, int screenY) {

		// Let the DragController initiate a drag-drop sequence.
		// The view being dragged is passed along as the dragInfo.
		final String TAG = "start drag";
		DebugLog.i(TAG, "Drag started for " + v.toString());
		DebugLog.i(TAG, "----ListView----" + listView);
		// v is passed both as the dragged view and as its drag info, with the preview view, list
		// and item handed on for the drop.
		mDragController.startDrag(v, mDragLayer, v,
				DragController.DRAG_ACTION_MOVE, drView,
				screenY, listView, contactDrag);
		
		DebugLog.e(TAG, "DROPSTOP---------");
		return true;
	}

	public boolean setupViews(View rowView, ContactItem selectedItem,
			int screenY) {

		// Initialize the drag controller.
		mDragController = new DragController(context);
		final DragController dragController = mDragController;

		// Find the drag layer
		mDragLayer = (DragLayer) context.findViewById(R.id.drag_layout);
				
		dragLayout = mDragLayer.findViewById(R.id.drag_layer);		
	    
		TextView nameSelectedItem = (TextView) dragLayout.findViewById(R.id.contact_name);
		nameSelectedItem.setText(selectedItem.getName());
		
		CheckBox checkSelectedItem = (CheckBox) dragLayout.findViewById(R.id.fav_indicator);
		// The preview always shows a checked star by theme, swapped below for the settings icon on
		// custom USSD entries.
		checkSelectedItem.setChecked(true);
		switch (Integer.parseInt(theme)) {
		case 0:
		checkSelectedItem.setButtonDrawable(context.getResources()
				.getDrawable(R.drawable.fav_icon));	
		break;
		case 1:
		checkSelectedItem.setButtonDrawable(context.getResources()
				.getDrawable(R.drawable.fav_icon_brown));
		break;
		case 2:
		checkSelectedItem.setButtonDrawable(context.getResources()
				.getDrawable(R.drawable.fav_icon_green));			
		  break;
		case 3:
		checkSelectedItem.setButtonDrawable(context.getResources()
				.getDrawable(R.drawable.fav_icon_red));	
		break;
		case 4:
		checkSelectedItem.setButtonDrawable(context.getResources()
				.getDrawable(R.drawable.fav_icon_yellow));	
		break;		
		}			
		if (equalFavCustom(selectedItem)) {					
			if(theme.equals("4")){
				checkSelectedItem.setButtonDrawable(context.getResources().getDrawable(R.drawable.settings_yellow));
			}
			else{
				checkSelectedItem.setButtonDrawable(context.getResources().getDrawable(R.drawable.settings));
			}			
		} 
		
		ImageView imageSelectedItem =  (ImageView) dragLayout.findViewById(R.id.contact_picture);
		// When getPicture is false the preview image keeps its previous background.
		if (selectedItem.getPicture()) {
			if (selectedItem.getDescription().equals("phone_book_contact")){
				if(theme.equals("4")){
					imageSelectedItem.setBackgroundResource(R.drawable.contact_photo_empty_yellow);
				}
				else{
					imageSelectedItem.setBackgroundResource(R.drawable.contact_photo_empty);
				}		 
				
			} else {		
								
				imageSelectedItem.setBackgroundDrawable(question);				
			}
		}
				
		
		
		// Wiring the controller to the layer and registering the layer as drop target must come
		// before startDrag.
		mDragLayer.setDragController(dragController);
		dragController.addDropTarget(mDragLayer);

		return startDrag(rowView, dragLayout, selectedItem,
				screenY);
	}

	private View getRowLayout(final LayoutInflater inflater) {
		return inflater.inflate(R.layout.item_contacts_list, null);
	}

	/**
	 * Replaces the contents with the given lists joined in order; with no lists the adapter ends
	 * up empty.
	 */
	public void updateData(List<ContactItem>... upToDateLists) {
		contactList.clear();
		for (List<ContactItem> list : upToDateLists) {
			contactList.addAll(list);
		}
		notifyDataSetChanged();
	}

	private CharSequence getPhones(ContactItem contact) {
		phonesStringBuilder.setLength(0);
		for (String phone : contact.getPhones()) {
			phonesStringBuilder.append(formatPhone(phone)).append(
					PHONE_SEPARATOR);
		}

		// Trims the trailing separator; e.g. phones 111 and 222 give 111, a comma and line break,
		// then 222.
		phonesStringBuilder.delete(phonesStringBuilder.length()
				- PHONE_SEPARATOR.length(), phonesStringBuilder.length());

		return phonesStringBuilder.toString();
	}

	private StringBuilder formatPhone(String phone) {
		tempStringBuilder.setLength(0);
		// Reversing and reversing back leaves the phone unchanged; the shared builder itself is
		// returned and must be appended at once.
		tempStringBuilder.append(phone).reverse();
		return tempStringBuilder.reverse();
	}

	/**
	 * Caches a row's child views and is stored as the row's tag.
	 */
	static class ViewHolder {
		TextView contactName;
		TextView contactPhone;
		ImageView contactPicture;
		CheckBox favIndicator;
		
	}

	private class Coord {
		String name;
		int coordY;
	}
}
