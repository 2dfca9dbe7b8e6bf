/*
 * Keeps an offerwall coin balance in the field currentCoins and mirrors it as a string under
 * "currentcoins" in the private "ADM_WALLET" preferences, with a ledger of "c<n>," and "d<n>,"
 * entries under "offlineCoins". addPoints, consumePoints and getStatus go through
 * dispatchTransaction, which starts a RewardTransactionTask on its own thread.
 * handleServerResponse takes a server reply and overwrites both the stored balance and the ledger.
 * applyTransaction changes the balance locally. Each path reports to the listener set by
 * setCallBackListener, which must be set before any call or dispatch does nothing.
 */
package com.evsalin.sdk.lib.and.offers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evsalin.sdk.lib.and.EvsalinUtil;
import com.evsalin.sdk.lib.and.EvsalinView;

import java.util.List;

import org.json.JSONObject;

/**
 * EvsalinWallet
 * 
 *  Keeps the user's offerwall coin balance and reports credit, debit and status
 *  transactions to the registered EvsalinOffersCallback.
 */

public class EvsalinWallet implements EvsalinOffersCallback {
	
	Context context = null;
	String lastTransactionId = "";
	EvsalinOffersCallback callback = null;	
	EvsalinView view = null;	
	String provider = "evsalin";
	List offerList = null;
	
	String appId = "";
	
	private SharedPreferences preferences = null;
	private String preferencesName = "ADM_WALLET";
	private String logTag = "Evsalin Reward";
	
	/**
	 * In-memory balance; each saveCurrentCoins call keeps it equal to the stored "currentcoins"
	 * value.
	 */
	private int currentCoins = 0;
	
	String deviceId = "";
	private String simOperator = "";
	String mobileCountryCode = "";
	String mobileNetworkCode = "";
	String simSerialNumber = "";
	String currency = "";
	
	/**
	 * The context must be an Activity, because setUA receives it cast to Activity and a
	 * ClassCastException here is not caught.
	 */
	public EvsalinWallet(Context context, EvsalinView view, String appId) {
	
		this.appId = appId;
		
		if ( view != null ) {
			this.view = view;
		}
		if ( context != null )
		{
			this.context = context;
			
			loadTelephonyInfo();
			EvsalinUtil.setUA((Activity) this.context);
			
			preferences = this.context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE );
			
		}
		
		// Runs after preferences are opened so the saved balance is restored; with a null context
		// preferences stay null and the balance stays 0.
		loadCurrentCoins();
	
	}
	
	/**
	 * Leaves context, view and preferences null, so dispatchTransaction returns at once and
	 * storage writes are skipped.
	 */
	public EvsalinWallet() {
		

	}
	
	/**
	 * Returns the ledger only when a currency has also been stored, else an empty string;
	 * preferences must be non-null.
	 */
	final String getOfflineCoins() {
		
		String offlineCoins = "";
		
		if(preferences.contains("offlineCoins") && preferences.contains("offlineCurrency")) {
			offlineCoins = preferences.getString("offlineCoins", "");
		}
		
		return offlineCoins;
				
	}

	private void saveOfflineCoins(String offlinecoins) {
		if ( preferences != null ) {
			SharedPreferences.Editor pEditor = preferences.edit();
			pEditor.putString("offlineCoins", offlinecoins);
			pEditor.commit();
		}
	}
	
	/**
	 * Stores the balance as a decimal string, which loadCurrentCoins parses back with
	 * Integer.parseInt.
	 */
	private void saveCurrentCoins(String currencyName,int currentcoins) {
		
		currentCoins = currentcoins;
		if ( preferences != null ) {
			
			SharedPreferences.Editor pEditor = preferences.edit();				
			pEditor.putString("currentcoins", currentcoins+"");
			pEditor.commit();
		}
	}
	
	/**
	 * "status" only reports the current balance. Otherwise a positive amount with a listener set
	 * updates the balance and ledger. Any exception is swallowed without a callback.
	 */
	void applyTransaction(String action, String currencyName,int amount){
		
		
		try{
			
			if ( action.equals("status") ) {
				EvsalinReward rewardObject = new EvsalinReward(currencyName, currentCoins, true, "Transaction Success");
				callback.onAdmWalletGetStatus(view, rewardObject, "Transaction Success");
			}else if ( preferences != null){
				
				if ( amount > 0 && callback != null ) {
					
					String coins = "";
					boolean isCredit = action.equals("credit");
					
					SharedPreferences.Editor ed = preferences.edit();
					ed.putString("offlineCurrency", currencyName);
					
					// Append to the stored transaction list only when it already holds comma-separated entries
					if(preferences.contains("offlineCoins")) {
						String storedCoins = preferences.getString("offlineCoins", "");
						
						if (!storedCoins.equalsIgnoreCase("")) {
							
							int indexOfComma = storedCoins.indexOf(",");
							// Example: stored "c3,d2," and a credit of 5 gives "c3,d2,c5,"; a
							// stored value with no comma leaves coins empty, so the next step
							// writes just "c5,".
							if (indexOfComma > 0) {
								if(isCredit)
									coins = storedCoins + "c" + amount + ",";
								else
									coins = storedCoins + "d" + amount + ",";
							}
						}
					}
				
					if(coins.equals("")) {
						if(isCredit)
							coins += "c" + amount + ",";
						else
							coins += "d" + amount + ",";
					}
					// The ledger entry is built before this check, but returning on a low balance
					// skips ed.commit, so neither the entry nor offlineCurrency is saved. Example:
					// balance 4 and a debit of 6 fails, while a debit of 4 leaves 0.
					if(!isCredit){
						if( currentCoins >= amount ) {
							currentCoins -= amount;
						}else{
							callback.onAdmWalletFailed(view, "Balance Too Low");
							return;
						}	
					}else{
						currentCoins += amount;
					}
					
					EvsalinReward rewardObject = new EvsalinReward(currencyName, currentCoins, true, "Transaction Success");
					callback.onAdmWalletTransactionSuccess(view, rewardObject, "Transaction Success");
					// The editor is committed only after the listener is told of success, and
					// saveCurrentCoins then persists the new balance.
					ed.putString("offlineCoins", coins);
					ed.commit();
					
					saveCurrentCoins(currencyName, currentCoins);
				}
				
			}
			
		}catch(Exception e){
			
		}
		
		
		
	}

	/**
	 * Nothing happens unless view, context and callback are all set. Only debits are checked
	 * locally against currentCoins before the request thread starts.
	 */
	private void dispatchTransaction(String action,String currencyName, String value){
		
		if ( view != null && context != null && callback != null )
		{	
			int coin = 0;
			
			if ( action.equals("debit") ) {
				// The value always comes from Integer.toString in the public methods, so it parses
				// back to the same positive number.
				coin = Integer.parseInt(value);
				
				if(currentCoins < coin){
					callback.onAdmWalletFailed(view, "Balance Too Low");
					return;
				}
			}
			
			// The request runs off the calling thread, so results reach the callback
			// asynchronously.
			Thread request = new Thread(new RewardTransactionTask(this, action, currencyName, value), "EvsalinRewardThread");
			request.start();
		}
						
	}
	
	/**
	 * Missing keys fall back to defaults: no "status" counts as failed, and no "coins" parses as
	 * 0. A non-numeric "coins" throws, and the exception is logged.
	 */
	void handleServerResponse(JSONObject response) {
		try{
			if ( callback != null ) {
				
				String action = response.optString("action", "NA");
				String msg = response.optString("status","failed");
				String curr = response.optString("curr", "points");
				String ftrac = response.optString("ftrac", "");
				int coins = Integer.parseInt(response.optString("coins", "0"));
						
				if ( msg.equalsIgnoreCase("failed")  ) {
					
					EvsalinReward rewardObject = new EvsalinReward("",0,false, "Transaction Failed");
					this.notifyListenerRewardFailed(rewardObject);
				} else if ( msg.equalsIgnoreCase("success") ) {
					
					// On success the server's balance and ledger replace the local ones rather
					// than being merged.
					saveCurrentCoins(curr,coins);
					saveOfflineCoins(ftrac);
					
					if ( action.equalsIgnoreCase("status") ) {
						EvsalinReward rewardObject = new EvsalinReward(curr,coins, true, "");
						callback.onAdmWalletGetStatus(view, rewardObject, "GetStatus Transaction Successful");
					}else{
						EvsalinReward rewardObject = new EvsalinReward(curr,coins, true, "");
						callback.onAdmWalletTransactionSuccess(view, rewardObject, "Transaction Successful");
					}
				
				}
			}
		} catch(Exception e){
			EvsalinUtil.logMessage(logTag, Log.DEBUG, e.getMessage());
		}

	}
	
	/**
	 * Maps the active network to "offline", "cell", "wifi" or "unknown". Example: a connected
	 * TYPE_WIFI network gives "wifi", and a connected TYPE_ETHERNET network gives "unknown".
	 */
	public static String getNetworkType(Context context) {

		String connectionType = "unknown";
		try {
			
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			
			if (ni == null) {
				// There are no active networks
				connectionType = "offline";
			} else {
				// DISCONNECTED and UNKNOWN states are labelled before the type is looked at.
				switch (ni.getState()) {
				case DISCONNECTED:
					connectionType = "offline";
					break;
				case UNKNOWN:
					connectionType = "unknown";
					break;
				default:
					// Only mobile and Wi-Fi get a specific label.
					switch (ni.getType()) {
					case ConnectivityManager.TYPE_MOBILE:
						connectionType = "cell";
						break;
					case ConnectivityManager.TYPE_WIFI:
						connectionType = "wifi";
						break;
					case ConnectivityManager.TYPE_MOBILE_MMS:
						connectionType = "unknown";
						break;
					case ConnectivityManager.TYPE_MOBILE_SUPL:
						connectionType = "unknown";
						break;
					case ConnectivityManager.TYPE_MOBILE_DUN:
						connectionType = "unknown";
						break;
					case ConnectivityManager.TYPE_MOBILE_HIPRI:
						connectionType = "unknown";
						break;
					case ConnectivityManager.TYPE_WIMAX:
						connectionType = "unknown";
						break;
					case ConnectivityManager.TYPE_BLUETOOTH:
						connectionType = "unknown";
						break;
					case ConnectivityManager.TYPE_DUMMY:
						connectionType = "unknown";
						break;
					case ConnectivityManager.TYPE_ETHERNET:
						connectionType = "unknown";
						break;
					}
					break;
				}
			}			

		} catch (Exception e) {
			
		}
		
		return connectionType;
	}
	
	/**
	 * Any exception ends the reads early, leaving every later field at its empty default.
	 */
	private void loadTelephonyInfo() {
		
		try {
			
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			
			deviceId = telephonyManager.getDeviceId();	
			simOperator = telephonyManager.getSimOperator();
			// Splits the operator code into its first three characters and the rest; example
			// "31026" gives "310" and "26".
			mobileCountryCode = simOperator.substring(0, 3);
			mobileNetworkCode = simOperator.substring(3);
			simSerialNumber = telephonyManager.getSimSerialNumber();

		} catch (Exception e) {

		}

	}
	
	/**
	 * A stored value that is not a number is ignored, keeping the balance at 0.
	 */
	private void loadCurrentCoins() {
		try {
			if ( preferences != null ) {
				
				if(preferences.contains("currentcoins")){
					currentCoins = Integer.parseInt(preferences.getString("currentcoins", "0"));
					
				}
			}
		} catch ( Exception e ) {

		}
	}

	
	
	//PUBLIC METHODS
	/**
	 * Credits coins to the user's wallet.
	 * 
	 * @param currencyName Currency Name
	 * @param currencyValue Coins to add
	 */
	public void addPoints(String currencyName, int currencyValue)
	{
		// Zero and negative amounts are dropped without a callback.
		if ( currencyValue > 0 )
			dispatchTransaction("credit",currencyName,Integer.toString(currencyValue));
	}
	/**
	 * Debits coins from the user's wallet.
	 * 
	 * @param currencyName Currency Name
	 * @param currencyValue Coins to consume
	 */
	public void consumePoints(String currencyName, int currencyValue)
	{
		if ( currencyValue > 0 )
			dispatchTransaction("debit",currencyName,Integer.toString(currencyValue));
	}	
	/**
	 * @return the app id this wallet was created with
	 */	
	public String getAppId(){
		return appId;
	}
	/**
	 * Requests the current wallet status; the result goes to the callback.
	 */
	public void getStatus()
	{
		// The amount "0" passes dispatchTransaction's checks, since only debits are compared with
		// the balance.
		dispatchTransaction("status","" , "0");
	}
	
	/**
	 * Notifies the callback that a transaction failed.
	 */
	public void notifyListenerRewardFailed(EvsalinReward rewardObject)
	{
		if ( callback != null ) {
			callback.onAdmWalletFailed(view, rewardObject.getMessage());
		} else {
			EvsalinUtil.logMessage(null, Log.DEBUG, "EvsalinWallet Callback Listener not set");
		}
	}
	/**
	 * Credits the given reward to the wallet.
	 */
	public void notifyListenerRewardSuccess(EvsalinReward rewardObject)
	{
		// Credits through addPoints, so the reward goes through the same threaded request as a
		// direct credit.
		if ( callback != null && rewardObject != null ) {
			this.addPoints(rewardObject.getCurrencyName(),rewardObject.getCurrencyValue());
		} else {
			EvsalinUtil.logMessage(null, Log.DEBUG, "EvsalinWallet Callback Listener not set");
		}
	}
	public void setCallBackListener(EvsalinOffersCallback listener)
	{
		// A null listener is ignored, so an existing listener cannot be cleared this way.
		if ( listener != null )
			callback = listener;
	}
	public void setProvider(String providerName)
	{
		// providerName must be non-null; empty restores "evsalin".
		if ( !providerName.equals("") )
			this.provider = providerName;
		else
			this.provider = "evsalin";
	}

	/**
	 * The wallet's own callback methods do nothing.
	 */
	@Override
	public void onAdmWalletFailed(EvsalinView view, String message) {
	}

	@Override
	public void onAdmWalletException(EvsalinView view, Exception ex,
			String message) {
	}

	@Override
	public void onAdmWalletGetStatus(EvsalinView view, EvsalinReward reward,
			String message) {
	}

	@Override
	public void onAdmWalletTransactionSuccess(EvsalinView view,
			EvsalinReward reward, String message) {
		
	}
	
}
