/*
 * Shows one tab's list of contact or USSD items and turns taps into phone calls that dial the
 * item's code. Subclasses supply the adapter and the tab name, and createListView wires the click
 * and long-click listeners onto the list built in onCreateView. Depending on the item, a tap dials
 * at once, asks for confirmation on paid items, opens a pick list when an item has several codes,
 * or opens a dialog that collects values for placeholders in the code. Every path that dials goes
 * through executeUssdRequest, which also logs an analytics event. The fragment stays registered
 * with FavouriteData from onResume until onDestroy.
 */
package com.nordano.smart.assistant.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.WazaBe.HoloEverywhere.app.AlertDialog;
import com.WazaBe.HoloEverywhere.app.Toast;
import com.WazaBe.HoloEverywhere.preference.PreferenceManager;
import com.actionbarsherlock.app.SherlockFragment;
import com.nordano.smart.assistant.R;
import com.nordano.smart.assistant.adapters.ContactsAdapter;
import com.nordano.smart.assistant.singletones.FavouriteData;
import com.nordano.smart.assistant.singletones.GoogleAnalyticsSessionManager;
import com.nordano.smart.assistant.utils.CarrierUssdItem;
import com.nordano.smart.assistant.utils.ContactItem;
import com.nordano.smart.assistant.utils.DebugLog;

public abstract class BaseListFragment extends SherlockFragment implements FavouriteData.FavsChangedListener {
	private static final String TAG = "BaseListFragment";
	
	private ListView contactList;
	/**
	 * Package-visible so subclasses can refresh it; set in createListView from getContactAdapter.
	 */
	ContactsAdapter contactsAdapter;
	/**
	 * Shared by all instances; each subclass writes its own tab number here when its options menu
	 * is built, so it holds the tab whose menu was built last.
	 */
	public static int fragmentNumber=0;
	static final String PREFS = "AppStart";
	static final String CARRIER = "NameCar";
	/**
	 * Opened in onCreate and read by subclasses, for example for the one-time introduction flag.
	 */
	SharedPreferences settings ;
	SharedPreferences carrierSettings;
	public static  View viewForIntroduction;
	private String theme;
	private com.WazaBe.HoloEverywhere.preference.SharedPreferences preferences;
	
	/**
	 * Opts into the options menu so the subclasses' onCreateOptionsMenu runs, and opens both
	 * preference files before any view exists.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		settings = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		carrierSettings = getActivity().getSharedPreferences(CARRIER, Context.MODE_PRIVATE);
		DebugLog.e(TAG, "@@@@@@@@@@@@@@@!!!! onCreate");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View fragmentView=inflater.inflate(R.layout.list_fragment_layout, container,false);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Theme defaults to "4" when unset; "1" and "4" each set a background colour, and any
		// other value leaves the layout's own background.
		theme = preferences.getString("pref_theme", "4");
		if(theme.equals("1"))fragmentView.setBackgroundColor(getResources().getColor(R.color.app_background_light_brown));
		if(theme.equals("4"))fragmentView.setBackgroundColor(getResources().getColor(R.color.body_list_color));
		createListView(fragmentView);
		return fragmentView;
	}

	public void onDestroyView(){
		super.onDestroyView();
		// Pushes queued analytics events out each time the view is torn down.
		GoogleAnalyticsSessionManager.getInstance().dispatchData();
	}
	
	/**
	 * Returns the tab key that serves as the analytics label and decides whether long clicks are
	 * handled.
	 */
	abstract String getParentTabName();
	
	private void createListView(View fragmentView) {
		contactList = (ListView)fragmentView.findViewById(R.id.list_contacts);
		// The subclass builds the adapter from its own data; it must not be null, since it is set
		// on the list and used later by the long-click path.
		contactsAdapter = getContactAdapter(contactList);
		contactList.setAdapter(contactsAdapter);
		contactList.setOnItemClickListener(new OnContactClickListener());
		contactList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		contactList.setOnItemLongClickListener(new OnContactLongClickListener());
	}

	abstract ContactsAdapter getContactAdapter(ListView contactList);

	private class OnContactClickListener implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			

			// The adapter's items are assumed to be ContactItem instances.
			final ContactItem selectedItem = (ContactItem) parent.getAdapter().getItem(position);
			if (selectedItem.getPhones().size() == 1) {
				//for check, is it necessary to request input from user?
				boolean needInput=false;
				// The check runs on the whole string form, so a placeholder word anywhere in the
				// single code marks it as needing input.
				if(selectedItem.getPhones().toString().contains("номер") || selectedItem.getPhones().toString().contains("сумма") || selectedItem.getPhones().toString().contains("код")){
					needInput=true;
				}
				DebugLog.i(TAG, "phone: " + selectedItem.getPhones());
				DebugLog.i(TAG, "needInput: " + needInput);
				DebugLog.i(TAG, "paid: " + selectedItem.getPaid());
				
				
				
				// Paid items always pass through a confirmation dialog; its OK button leads to the
				// step the free branch takes directly, either the input dialog or the immediate
				// request.
				if (selectedItem.getPaid()){// if service is paid
						 //Display message for paid service
						AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(BaseListFragment.this.getActivity(),R.style.AlertDialogCustomCallMeBack));
						builder.setTitle(selectedItem.getName().toString());
						builder.setMessage(getString(R.string.paid_request));
						builder.setNegativeButton(R.string.item_cancel, null);
				    	 	 	 	
						DialogInterface.OnClickListener listener=null; 
						if (needInput) { //need input for paid service
								listener=new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which){								
												onContactLongClick(selectedItem);
										}
									
							};
						      }//end need input for paid service
						 else{//If it is not necessary input for paid service
							 
							 listener=new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which){								
											executeUssdRequest(selectedItem);
									}
								
						};
						}
						builder.setPositiveButton(R.string.item_ok, listener);					  
						
					  AlertDialog alert =builder.create();
					 alert.show(); 
						//end of displaying message
				}else {// the service is free
					if (needInput) { //need input for free service
						// perform request accordingly input
						onContactLongClick(selectedItem);
					}//end need input for free service
					 else{//If it is not necessary input for free service
							executeUssdRequest(selectedItem);
					}
				}
				
			} else {
				 // Each code becomes a dialog row; the chosen one is wrapped in a fresh
				 // ContactItem carrying only that code, so executeUssdRequest sees an item with a
				 // single code.
				 final String[] items=selectedItem.getPhones().toArray(new String[0]);
				android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.dialog_title_in_waiting_for_call));
			    builder.setItems(items, new android.content.DialogInterface.OnClickListener() {
			    	@Override
			    	public void onClick(DialogInterface dialog, int item) {		    	
			    		executeUssdRequest(new ContactItem(selectedItem.getID(), selectedItem.getName(),selectedItem.getPicture(), items[item], selectedItem.getDescription(),false));

			    		
			    	}
				});			
			   android.app.AlertDialog alert=builder.create();
			   alert.show();
			}
			
			((BaseAdapter)parent.getAdapter()).notifyDataSetChanged();
		}

		
	}
	
	/**
	 * Asks the item for its request URI; each of the three sentinel strings maps to a toast, and
	 * anything else is parsed as a URI and dialled. Analytics is logged only for requests that are
	 * actually dialled.
	 */
	private void executeUssdRequest(ContactItem selectedItem)
	{
	  
		String uriStr = selectedItem.getUSSDRequestURI(0);
		DebugLog.d(TAG, "uriStr: " + uriStr);
		
		if(uriStr.equals("unknown_provider")) 
		{
			Toast.makeText(getActivity(), getString(R.string.unknown_provider), Toast.LENGTH_LONG).show();
		}
		else if(uriStr.equals("no_provider")) 
		{
			Toast.makeText(getActivity(), getString(R.string.no_provider), Toast.LENGTH_LONG).show();
		}
		else if(uriStr.equals("bad_number"))
		{
			Toast.makeText(getActivity(), getString(R.string.warning_in_waiting_for_call), Toast.LENGTH_LONG).show();
		}
		else
		{
			workingWithGoogleAnalytics(selectedItem);
			
			Uri request = Uri.parse(uriStr);
			DebugLog.d(TAG, "request:" + request);
			// ACTION_CALL places the call without the dialer's confirmation screen and needs the
			// CALL_PHONE permission; without it startActivity throws a SecurityException.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(request);
			startActivity(callIntent);
		}				 									
	}

	
	public class OnContactLongClickListener implements AdapterView.OnItemLongClickListener
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int pos,
				long id) {
			// Long clicks on the carrier and call-back tabs are not handled; returning false
			// leaves the event unconsumed.
			if(getParentTabName().equals("tab_carrier") || getParentTabName().equals("tab_call_back")){
				return false;
			}
			else{
			int[] loc = new int[2];
			// Only the row's vertical screen position is used; it is passed to setupViews along
			// with the row's view.
			v.getLocationOnScreen(loc);
			final int screenX = loc[0];
			int screenY = loc[1];
			DebugLog.i("COORDINATE -----", " X = " + screenX	+ " Y = " + screenY);
			ContactItem selectedItem = (ContactItem) parent.getAdapter().getItem(pos);

			DebugLog.i(TAG, "Item: " + selectedItem.toString());
			DebugLog.i(TAG, "View: " + v.toString());
			
			// The row view is fetched again through getView with v as the recycled view, and the
			// result of setupViews decides whether the long click counts as consumed.
			return contactsAdapter.setupViews(parent.getAdapter().getView(pos, v, contactList), selectedItem, screenY);
			}
		}
		
	}
	
	
	/**
	 * Builds and shows the dialog that collects placeholder values for an item's code, then dials
	 * the code with those values filled in. It is called from the tap handler when a code needs
	 * input, either directly or after the paid confirmation.
	 */
	private void onContactLongClick(final ContactItem contactItem)
	{
	      // Drops the first and last characters of the phones' string form, which are the brackets
	      // a standard collection prints around its elements.
	      final String phonesForAlert=contactItem.getPhones().toString().substring(1, contactItem.getPhones().toString().length()-1);
	      int k=phonesForAlert.length();
	      final StringBuffer sb =new StringBuffer(k);
	      StringBuffer firstHint=new StringBuffer();
	      StringBuffer secondHint=new StringBuffer();
	      int placeholderCount=0;
		// Scans one character at a time. Digits are kept, and '*' is kept unless the kept text
		// already ends with '*'. Each 'н' or 'с' starts a placeholder whose word becomes the first
		// or second hint, and other characters, including the rest of each placeholder word, are
		// dropped. Example: '*100*номер*сумма#' keeps '*100*' and gives the hints 'номер' and
		// 'сумма'; the '*' before 'сумма' is dropped because the kept text already ends with '*'.
		for(int i=0;i<k;i++)
		{
			final String ch=phonesForAlert.substring(i, i+1);
			if(ch.equals("["))continue;
			if(ch.equals("]"))continue;
			if(ch.equals("0"))sb.append(ch);
			else if(ch.equals("1"))sb.append(ch);
			else if(ch.equals("2"))sb.append(ch);
			else if(ch.equals("3"))sb.append(ch);
			else if(ch.equals("4"))sb.append(ch);
			else if(ch.equals("5"))sb.append(ch);
			else if(ch.equals("6"))sb.append(ch);
			else if(ch.equals("7"))sb.append(ch);
			else if(ch.equals("8"))sb.append(ch);
			else if(ch.equals("9"))sb.append(ch);
			else if(ch.equals("*"))
			{
				if(i>0){
					// avoid two asterisks in a row
					String strPre=sb.toString().substring(sb.toString().length() - 1, sb.toString().length());
					if(!strPre.equals(ch)){	
						sb.append(ch);
					}
				}else{
					sb.append(ch);
				}
			}
			else if(ch.equals("#"))continue;
			else if(ch.equals("н"))
			{
				// Only the first two placeholders get hints; a third or later one is counted but
				// ignored.
				if(++placeholderCount==1)firstHint.append("номер");
				else if(placeholderCount==2)secondHint.append("номер");
				continue;
			}
			else if(ch.equals("с"))
			{
				if(++placeholderCount==1)firstHint.append("сумма");
				else if(placeholderCount==2)secondHint.append("сумма");
				continue;
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(BaseListFragment.this.getActivity(),R.style.AlertDialogCustomCallMeBack));
		final LayoutInflater factory = LayoutInflater.from(getActivity());
  		final View textEntryView = factory.inflate(R.layout.dialog_complicated_request, null);
          final TextView startRequest=(TextView)textEntryView.findViewById(R.id.startRequest);
          final EditText inputNumber1=(EditText)textEntryView.findViewById(R.id.inputNumber1);
          final TextView centreRequest=(TextView)textEntryView.findViewById(R.id.centreRequest1);
          final EditText inputNumber2=(EditText)textEntryView.findViewById(R.id.inputNumber2);
          
          
          inputNumber1.setHint(firstHint);
          inputNumber2.setHint(secondHint);
          
          // With one placeholder the second field stays as the layout defines it; only a second
          // placeholder makes it and its centre label visible.
          if(secondHint.length()!=0){
    		  centreRequest.setVisibility(View.VISIBLE);
    		  inputNumber2.setVisibility(View.VISIBLE);
    	  }
          
          startRequest.setText(sb.toString());
          
  		 builder.setView(textEntryView,20,20,10,20);
  		 builder.setNegativeButton(R.string.item_cancel, null);
  		 builder.setPositiveButton(R.string.item_send, new DialogInterface.OnClickListener() {
  				
  			public void onClick(DialogInterface dialog, int which) {
  				ContactItem selectedItem;
  				String firstValue=inputNumber1.getText().toString();
  				String secondValue="";
  				// An empty second field adds nothing, so a one-value code ends right after the
  				// first value.
  				if(inputNumber2.getText().toString().length()!=0)
  					secondValue="*"+inputNumber2.getText().toString();
  					
  				DebugLog.i(TAG, "firstValue: "+firstValue);
  				DebugLog.i(TAG, "secondValue: "+secondValue);
          	    
               	 // The code is the kept prefix, then the first value, then '*' and the second
               	 // value, then '#'. Continuing the example, the values 5551234 and 50 give
               	 // '*100*5551234*50#'.
               	 selectedItem = new CarrierUssdItem(contactItem.getID(),contactItem.getName(),contactItem.getPicture(), sb.toString()+firstValue+secondValue+"#", contactItem.getDescription(), false);
           		executeUssdRequest(selectedItem);   
  			  }
  			});
		 
  		 AlertDialog alert =builder.create();
  		 alert.show();
  		 
  		// The keyboard request is delayed 300 ms so the dialog is already showing when the first
  		// field asks for input.
  		final Handler handler=new Handler();
  		handler.postDelayed(new Runnable(){
  			@Override
  			public void run(){
  				InputMethodManager imm = (InputMethodManager)inputNumber1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
  				  imm.showSoftInput(inputNumber1,InputMethodManager.SHOW_IMPLICIT);	  				  
  			}
  		}, 300);
  
	}
  


	/**
	 * Empty here; the list subclasses override it to redraw their adapter.
	 */
	@Override
	public void onFavsChanged() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers on each resume so the list is told when favourites change, once however often
		// it resumes; onDestroy unregisters it.
		FavouriteData.getInstance().unregisterFavsChangedListener(this);
		FavouriteData.getInstance().registerFavsChangedListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FavouriteData.getInstance().unregisterFavsChangedListener(this);
	}

	/**
	 * Sends one event per dialled request, with value 1 and the tab name as label. The action is
	 * 'call_me_back' for phone-book contacts, 'custom_query' for custom queries, and otherwise the
	 * item name with each whitespace character turned into '_', so 'Balance check' becomes
	 * 'Balance_check'.
	 */
	private void workingWithGoogleAnalytics(ContactItem contactItem) 
	{   
		int value = 1;
		String action;
		
        String itemDescription = contactItem.getDescription();
        
        // getDescription must not return null, since equals is called on its result.
        if (itemDescription.equals("phone_book_contact")) 
           
        	action = "call_me_back";
        else 
        {
        	if (itemDescription.equals("custom_query")) 
        		action = "custom_query";	
        	else action = contactItem.getName().replaceAll("\\s", "_");
        }
	    
		GoogleAnalyticsSessionManager.getInstance().trackEvent(
        		getResources().getString(R.string.tracker_action_send_query), action, getParentTabName(), value);  		
	}

	

}
