/*
 * Builds and refreshes the favourites tab's list. On the first launch, which the "StartApp"
 * preference marks, getContactAdapter seeds FavouriteData with default IDs chosen by the network
 * operator code and then clears that flag. Each call builds the adapter from allFavourites.
 * allFavourites merges favourite contacts, carrier USSD codes and custom USSD codes from
 * ContactsHolder and orders them by FavouriteData's saved ID list. Two other paths in it are
 * driven by the "NewUpdate" preference and the static NetworkProperties.simChange flag. The
 * lifecycle hooks and onFavsChanged refresh the adapter, and the static favFragmentIsVisible flag,
 * set in onCreateOptionsMenu and cleared in onStart, decides which refresh branches run.
 */
package com.nordano.smart.assistant.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.nordano.smart.assistant.activities.AddNewUssdActivity;
import com.nordano.smart.assistant.activities.BaseActivity;
import com.nordano.smart.assistant.activities.SettingsActivity;
import com.nordano.smart.assistant.activities.TipsActivity;
import com.nordano.smart.assistant.adapters.ContactsAdapter;
import com.nordano.smart.assistant.dragdrop.DragController;
import com.nordano.smart.assistant.singletones.ContactsHolder;
import com.nordano.smart.assistant.singletones.CustomUssdData;
import com.nordano.smart.assistant.singletones.FavouriteData;
import com.nordano.smart.assistant.singletones.NetworkProperties;
import com.nordano.smart.assistant.utils.ContactItem;
import com.nordano.smart.assistant.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class FavouriteListFragment extends BaseListFragment {

	/**
	 * Copy of the "StartApp" preference, read again on every getContactAdapter call.
	 */
	private boolean firstAppStart;
	Intent intent;
	/**
	 * Raw operator code text; the int field below holds its parsed value, or 0 when the text is
	 * null or empty.
	 */
	private String OperatorNumericNameString;
	private int OperatorNumericName;	
	private String carrierName;
	List <ContactItem> customUSSDs;
	/**
	 * Static, so it is shared by every instance. It becomes true once the options menu is built
	 * and false again in onStart, and onFavsChanged reads it to pick its refresh branches.
	 */
	public static boolean favFragmentIsVisible = false;

    /**
     * Static reference to the adapter, replaced on every onResume, so it holds the adapter of
     * whichever instance resumed last.
     */
    public static ContactsAdapter favouriteAdapter;
    /**
     * Counts this instance's onCreateOptionsMenu calls so that the tips screen opens only on the
     * first.
     */
    int optionsMenuCreatedCount = 0;
    
	/**
	 * Default favourites are seeded here, before the adapter is built from allFavourites, so the
	 * first adapter is built after the defaults are added.
	 */
	@Override
	ContactsAdapter getContactAdapter(ListView lv) {
		// A missing key reads as true, so a fresh install counts as the first start.
		firstAppStart = settings.getBoolean("StartApp", true);
		DebugLog.i("FavouriteListFragment", "firstAppStart: "+firstAppStart);
		if (firstAppStart) {
			OperatorNumericNameString = NetworkProperties.getInstance().getNetworkOperator();
			
			// Null and empty text both give 0, which falls to the default branch. For example,
			// "25002" parses to 25002 and takes that case. Non-numeric text makes parseInt throw
			// NumberFormatException.
			if(OperatorNumericNameString!=null){
				if(OperatorNumericNameString.length()>0){
					OperatorNumericName = Integer.parseInt(OperatorNumericNameString);
				}else{
					OperatorNumericName = 0;
				}
			}else{
				OperatorNumericName = 0;
			}
			// default favourites depend on the operator's MCC+MNC code
			switch (OperatorNumericName) {
			
			// Although it comes first in the source, the default branch runs only when no case
			// matches. For example, operator code 0 adds this single ID.
			default: {
				// favourites for operators not listed below
				FavouriteData.addContactItemByID("236289092");
				break;	
			}
			

			case 25001: {
				FavouriteData.addContactItemByID("761518200");
				FavouriteData.addContactItemByID("-889749475");
				FavouriteData.addContactItemByID("-885545003");
				FavouriteData.addContactItemByID("1864068884");
				break;
		     }

			case 25002: {
				FavouriteData.addContactItemByID("761518200");
				// These IDs are the decimal text of String.hashCode() of a name, in the same
				// signed form as the literal IDs, so a negative hash gives a leading minus.
				FavouriteData.addContactItemByID(Integer.toString("Точное время".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Портал 111".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Кириллица".hashCode()));
				break;
		     }

			case 25003: {
				FavouriteData.addContactItemByID("761518200");
				FavouriteData.addContactItemByID(Integer.toString("Мой номер".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Общее меню".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Твое приветствие".hashCode()));
				break;
		     }

			case 25005: {
				FavouriteData.addContactItemByID(Integer.toString("Баланс счета".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Свой номер".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Живой счет".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Своя сеть".hashCode()));
				break;
		     }

			// These codes share one empty branch and add no defaults, while an unlisted code still
			// gets the default branch's one ID.
			case 25007:
			case 25012:
			case 25701:
			case 257012: {
				break;
		     }

			case 25016: {
				FavouriteData.addContactItemByID(Integer.toString("Баланс".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Мои данные".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Голосовая почта".hashCode()));
				break;
		     }

			case 25020: {
				FavouriteData.addContactItemByID("761518200");
				FavouriteData.addContactItemByID("-889749475");
				FavouriteData.addContactItemByID(Integer.toString("Настройки".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Параметры тарифа".hashCode()));
				break;
		     }

			case 25035: {
				FavouriteData.addContactItemByID(Integer.toString("Баланс".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Время".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Выручай".hashCode()));
				break;
		     }

			case 25099: {
				FavouriteData.addContactItemByID("761518200");
				FavouriteData.addContactItemByID(Integer.toString("Мой тариф".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Остаток минут/sms".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Подробный баланс".hashCode()));
				break;
		     }

			case 25501: {
				FavouriteData.addContactItemByID(Integer.toString("Баланс".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Мой тариф".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Бонус-инфо".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("USSD - Украинский".hashCode()));
				break;
		     }

			case 25502: {
				FavouriteData.addContactItemByID(Integer.toString("Баланс".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Точное время".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Мой номер".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("USSD меню".hashCode()));
				break;
		     }

			case 25503: {
				FavouriteData.addContactItemByID(Integer.toString("Баланс".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Мой номер".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Точное время".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Перевод средств".hashCode()));
				break;
		     }

			case 25506: {
				FavouriteData.addContactItemByID(Integer.toString("Баланс".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Расширенный баланс".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Мой номер".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("USSD меню".hashCode()));
				break;
		     }

			case 25702: {
				FavouriteData.addContactItemByID("761518200");
				FavouriteData.addContactItemByID("-889749475");
				FavouriteData.addContactItemByID("914256821");
				FavouriteData.addContactItemByID("1885997197");
				break;
		     }

			case 25704: {
				FavouriteData.addContactItemByID("761518200");
				FavouriteData.addContactItemByID("-557818988");
				FavouriteData.addContactItemByID("1511626927");
				FavouriteData.addContactItemByID("-1520077555");
				break;
		     }

			case 40101: {
				FavouriteData.addContactItemByID(Integer.toString("Баланс".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Мой тариф".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Мой номер".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Баланс трафика".hashCode()));
				break;
		     }
			case 40102: {
				FavouriteData.addContactItemByID(Integer.toString("Баланс".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Бонус трафик".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Мой номер".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Всегда на связи".hashCode()));
				break;
		     }
			case 40177: {
				FavouriteData.addContactItemByID(Integer.toString("Баланс".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Мой тариф".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Список любимых номеров".hashCode()));
				FavouriteData.addContactItemByID(Integer.toString("Гудок".hashCode()));
				break;
		     }
			}
			// The flag is cleared only after seeding, so defaults are added once. If parseInt
			// throws above, the flag stays true and seeding is tried again on the next call.
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("StartApp", false);
			editor.commit();
		}
		
		// The static flag is reset before SettingsActivity is started, so the next adapter build
		// does not open it again.
		if (SettingsActivity.notifyChangeLanguage){
			SettingsActivity.notifyChangeLanguage = false;
			intent = new Intent();
			intent.setClass(getActivity(), SettingsActivity.class);
			startActivity(intent);
		}
		
		return new ContactsAdapter(getActivity(), 
				this.allFavourites(),lv);
	}



	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Runs after super, which is relied on to leave at least one item in the menu, because
		// getItem(0) is called next.
		super.onCreateOptionsMenu(menu, inflater);
		
		DebugLog.i("FavouriteListFragment", "onCreateOptionsMenu()");
		
		// Sets the base class field to 2 on each menu creation.
		fragmentNumber = 2;
		DebugLog.e("!!!!!!!!!!!FavouriteListFragment: ", "fragmentNumber: "+fragmentNumber);
		menu.getItem(0).setVisible(true);

		favFragmentIsVisible = true;
		
		optionsMenuCreatedCount++;
		
		// The tips screen opens only on this instance's first menu creation, and only while the
		// SettingsActivity flag is set; introductionFavStep is set to 1 before the activity
		// starts.
		if(optionsMenuCreatedCount == 1 && SettingsActivity.showIntroductionInFavSettings){
			BaseActivity.introductionFavStep = 1;
			Intent intent = new Intent();
			intent.setClass(getActivity(), TipsActivity.class);
			startActivity(intent);
			
		}
	}	
	
	/**
	 * The three ifs are independent. With the fragment visible, the editing flag set and a drop
	 * pending, updateData runs three times, each time with a freshly built list. The editing flag
	 * is cleared only in the second branch, and the drop flag only in the third.
	 */
	@Override
	public void onFavsChanged() {
		if (FavouriteListFragment.favFragmentIsVisible) {
			DebugLog.i("FAVORITE", "------------==onFavsChanged===------------" + "favFragmentIsVisible");
			contactsAdapter.updateData(this.allFavourites());
		} 
		if (!FavouriteListFragment.favFragmentIsVisible || AddNewUssdActivity.getNotifiesAboutEditing()) {
			AddNewUssdActivity.setNotifiesAboutEditing(false);
			DebugLog.i("FAVORITE", "------------==onFavsChanged===------------");
			contactsAdapter.updateData(this.allFavourites());
		}
		if (DragController.isDrop==true){
			contactsAdapter.updateData(this.allFavourites());
			DragController.isDrop = false;
		}
    }

	
	@Override
	public void onStart() {
		super.onStart();
		// Clears the visibility flag, so onFavsChanged takes its second branch until
		// onCreateOptionsMenu sets the flag again. The refresh that follows expects
		// contactsAdapter to exist already.
		favFragmentIsVisible = false;
		contactsAdapter.updateData(this.allFavourites());
		DebugLog.i("FavouriteListFragment", "onStart()");
	}
	

	/**
	 * The pool is filled in a fixed order: contacts, then carrier USSD codes, then custom USSD
	 * codes. Where one saved ID matches several items, they appear in this order.
	 */
	public List<ContactItem> allFavourites() {
		List <ContactItem> allFavourites = new ArrayList<ContactItem>();
		
		allFavourites.addAll(ContactsHolder.getInstance().getFavouriteContactList());
		allFavourites.addAll(ContactsHolder.getInstance().getFavouriteCarrierUSSDList());
		allFavourites.addAll(ContactsHolder.getInstance().getFavouriteCustomUSSDList());
		
		
		List <ContactItem> sortFavourites = new ArrayList<ContactItem>();
		// "NewUpdate" defaults to false. When it is true, the saved list is replaced by the whole
		// pool in merge order and the flag is written back as false, so this happens once per set
		// flag. Ordering then continues below, using the rebuilt list.
		NetworkProperties.firstUp = carrierSettings.getBoolean("NewUpdate", false);
		DebugLog.e("FAVORITE", "------------==firstUp===------------" + NetworkProperties.firstUp);
		
		if(NetworkProperties.firstUp){
			FavouriteData.getInstance().clearContactItems();
			for (ContactItem contactItem : allFavourites) {
				FavouriteData.getInstance().addContactItem(contactItem);
			}
			SharedPreferences.Editor editor = carrierSettings.edit();
			editor.putBoolean("NewUpdate", false);
			editor.commit();
		}
		
		// After a SIM change, the saved list is replaced with CustomUssdData's USSDs and the flag
		// is consumed. The method then returns only the favourite custom USSD items, in
		// ContactsHolder's order, without the saved-ID ordering.
		if(NetworkProperties.simChange) {
			sortFavourites = CustomUssdData.getInstance().getUssds();
			FavouriteData.getInstance().clearContactItems();
			for (ContactItem contactItem : sortFavourites) {
				FavouriteData.getInstance().addContactItem(contactItem);
			}
			NetworkProperties.simChange = false;
			allFavourites.clear();
			allFavourites.addAll(ContactsHolder.getInstance().getFavouriteCustomUSSDList());
			return allFavourites;
		}else{
			// order favourites by the saved list of favourite IDs
			List <String> upToDateFavouriteUssdIDs = FavouriteData.getInstance().getFavouriteUssdIDs();
			DebugLog.e("Favourite", "============================="+allFavourites);
			// The outer loop walks saved IDs in order and appends each matching item. A favourite
			// whose ID is not in the saved list is left out of the result, and so is a saved ID
			// that has no item. An item matched twice is added twice.
			for (int i = 0; i < upToDateFavouriteUssdIDs.size(); i++) {			
				for (ContactItem contactItem : allFavourites) {
					if(upToDateFavouriteUssdIDs.get(i).equals(contactItem.getID())){
						sortFavourites.add(contactItem);	
					}
				}	
			}
			DebugLog.e("Favourite", "============================="+sortFavourites);
			
			allFavourites = sortFavourites;
			return allFavourites;
		}
	}

	
    @Override
    public void onResume() {
        super.onResume();
        // The adapter is refreshed through onFavsChanged before it is published to the static
        // field.
        this.onFavsChanged();
        favouriteAdapter = super.contactsAdapter;
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DebugLog.i("FavouriteListFragment", "onConfigurationChanged()");				
	}


	/**
	 * Fixed tab identifier that this fragment returns to the base class.
	 */
	@Override
	String getParentTabName() {
		return "tab_favourite";
	}
}
