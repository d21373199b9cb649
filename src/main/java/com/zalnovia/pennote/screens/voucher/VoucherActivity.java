/*
 * Screen where the user picks an email account and a payment method to buy the one background
 * passed in the starting intent. The purchase button builds a VoucherValidationRequest and runs
 * BuyBackgroundTask with this activity as both listeners. The activity therefore stores the
 * returned balance for the account and, once the download ends, finishes either with the
 * background id as its result or with an error toast. Balances are read from and written to the
 * local user account table.
 */
package com.zalnovia.pennote.screens.voucher;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.zalnovia.pennote.R;
import com.zalnovia.pennote.db.UserAccountDBFacade;
import com.zalnovia.pennote.model.BackgroundImage;
import com.zalnovia.pennote.model.UserAccount;
import com.zalnovia.pennote.network.NetworkException;
import com.zalnovia.pennote.protocol.VoucherValidationRequest;

import java.util.ArrayList;
import java.util.List;

public class VoucherActivity extends PreferenceActivity implements BCKGDownloadListener,UserAccountListener {
	
	public static final String INTENT_NAME_BG_ID = "backgroundID";
	public static final String INTENT_NAME_BG_IMAGE = "backgroundImage";
	private static final String LOG_TAG = VoucherActivity.class.getName();
	
	private BackgroundImage bgImage;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.voucher);
        setContentView(R.layout.voucher_layout);
        
        Bundle extras = this.getIntent().getExtras();
        // The serialized image must be present before initializeUI, because the purchase info and
        // the request both read bgImage; without it the screen closes.
        if(extras != null && extras.containsKey(INTENT_NAME_BG_IMAGE)) {
        	bgImage = (BackgroundImage)extras.getSerializable(INTENT_NAME_BG_IMAGE);
        	initializeUI();
        } else {
        	this.finish();
        	Toast.makeText(this, "Internal error: Wrong parameters.", Toast.LENGTH_SHORT).show();
        }
        
    }
    
    private void initializeUI() {
    	initAccounts();
    	initPurchaseInfo();
    	initPaymentType();
    	initVoucher();
    	
    	findViewById(R.id.voucher_purchase_btn).setOnClickListener(new OnPurchaseButtonListener());
    	findViewById(R.id.voucher_cancel_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VoucherActivity.this.finish();
			}
		});
    }
    
    private void initPurchaseInfo() {
    	Preference purchaseInfo = findPreference("purchase_info");
    	StringBuilder summary = new StringBuilder();
    	summary.append("Background: ").append(bgImage.getName()).append(" (Rp. ").append(bgImage.getPrice()).append(")");
    	purchaseInfo.setSummary(summary.toString());
    }
    
    private void initAccounts() {
    	final ListPreference accounts = (ListPreference)findPreference("accounts");
    	final List<String> emails = getEmails();
    	//set accounts
    	accounts.setEntries(emails.toArray(new CharSequence[emails.size()]));
    	// Entries and values are the same email strings, so the selected value is the account name
    	// itself.
    	accounts.setEntryValues(accounts.getEntries());
    	
    	// A value kept from an earlier visit wins; otherwise the first email is chosen, or null
    	// when there are none, which shows the no-account message.
    	if(accounts.getValue() != null) {
    		onAccountSelected(accounts);
    	} else {
    		if(emails.isEmpty()) {
    			accounts.setValue(null);
    			onAccountSelected(accounts);
    		} else {
    			accounts.setValue(emails.get(0));
    			onAccountSelected(accounts);
    		}
    	}
    	accounts.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The listener runs before the preference stores newValue, so the value is set
				// here first for onAccountSelected to read.
				accounts.setValue(newValue.toString());
    			onAccountSelected(accounts);
				return true;
			}
		});
    }
    
    private void initPaymentType() {
    	final ListPreference paymentTypes = (ListPreference)findPreference("payment_type");
    	// Each opening resets the choice to the first entry value, so the resource must supply at
    	// least one.
    	paymentTypes.setValue((String) paymentTypes.getEntryValues()[0]);
    	onPaymentTypeSelected(paymentTypes);
    	
    	paymentTypes.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				paymentTypes.setValue(newValue.toString());
				onPaymentTypeSelected(paymentTypes);
				return true;
			}
		});
    }
    
    private void initVoucher() {
    	final EditTextPreference voucher = (EditTextPreference)findPreference("voucher_value");
    	// Clearing the field here means a code typed on an earlier visit is not reused.
    	voucher.setText("");
    	voucher.setSummary("");
    	voucher.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				voucher.setSummary(newValue.toString());
				return true;
			}
		});
    }
    
    private List<String> getEmails() {
    	List<String> emails = new ArrayList<String>();
    	AccountManager manager = AccountManager.get(this);
    	for (Account account : manager.getAccounts()) {
			// Account names that do not look like email addresses are skipped.
			if(Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
				emails.add(account.name);
			}		
		}
    	return emails;
    }
    
    private void onAccountSelected(ListPreference accounts) {
    	if(accounts.getValue() == null){
    		accounts.setSummary("No Accounts available. Please, registry EMail account in your system.");
    		setBalance(0);
    	} else {
    		UserAccountDBFacade facade = new UserAccountDBFacade(this);
    		UserAccount account = facade.getItem(accounts.getValue());
	    	accounts.setSummary(accounts.getValue());
	    	// An account with no stored row shows a balance of 0.
	    	setBalance(account != null ? account.getBalance() : 0);
    	}
    }
    
    private void setBalance(int balance) {
    	Preference balancePref = findPreference("balance");
    	// A balance of 1500 shows as Rp. 1500.
    	balancePref.setSummary("Rp. "+balance);
    }
    
    private void onPaymentTypeSelected(ListPreference paymentType) {
    	paymentType.setSummary(paymentType.getValue());
    	EditTextPreference voucher = (EditTextPreference)findPreference("voucher_value");
    	// The voucher code field is enabled only while the chosen value equals the voucher payment
    	// string.
    	if(getResources().getString(R.string.payment_type_voucher).equals(paymentType.getValue())) {
    		voucher.setEnabled(true);
    	} else {
    		voucher.setEnabled(false);
    	}
    }

	@Override
	public void onDownloadSuccess(int bgID) {
		Log.d(LOG_TAG, "Background loaded with id "+bgID);
		Intent data = new Intent();
		// The caller reads the downloaded background id from this extra.
		data.putExtra(INTENT_NAME_BG_ID, bgID);
		this.setResult(RESULT_OK, data);
		this.finish();
	}

	@Override
	public void onDownloadFailed() {
		Log.d(LOG_TAG, "Background loading error");
		Toast.makeText(this, "Background download error", Toast.LENGTH_SHORT).show();
		// No result is set, so the caller gets the default canceled result.
		this.finish();
	}
	
	@Override
	public void onBalanceChanged(String account, int balance) {
		UserAccountDBFacade facade = new UserAccountDBFacade(this);
		UserAccount userAccount = facade.getItem(account);
		// Inserts the account on its first balance and otherwise updates the stored one, then
		// refreshes the shown balance.
		if(userAccount == null) {
			userAccount = new UserAccount(account, balance);
			facade.insert(userAccount);
		} else {
			userAccount.setBalance(balance);
			facade.updateObject(userAccount);
		}
		setBalance(balance);
	}
	
	private class OnPurchaseButtonListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			ListPreference accounts = (ListPreference)findPreference("accounts");
			if(accounts.getValue() == null) {
				Toast.makeText(VoucherActivity.this, "No account selected", Toast.LENGTH_SHORT).show();
			} else {
				// Payment types other than voucher send "0" as the voucher number.
				String voucherNumber = "0";
				ListPreference paymentType = (ListPreference)findPreference("payment_type");
				EditTextPreference voucherValue = (EditTextPreference)findPreference("voucher_value");
				if(getResources().getString(R.string.payment_type_voucher).equals(paymentType.getValue())) {
					// A voucher payment with a null or blank code stops here with a toast and
					// sends nothing.
					if(voucherValue.getText() == null || voucherValue.getText().trim().length()<=0) {
						Toast.makeText(VoucherActivity.this, "Please, enter Voucher Code", Toast.LENGTH_SHORT).show();
						return;
					}
					voucherNumber = voucherValue.getText();
				}
				try {
					// The price is narrowed to int and the image id is sent as text.
					VoucherValidationRequest request = 
							new VoucherValidationRequest(
									accounts.getValue(), 
									(int)bgImage.getPrice(), 
									voucherNumber, 
									bgImage.getName(), 
									String.valueOf(bgImage.getId())
							);
					new BuyBackgroundTask(VoucherActivity.this, bgImage, VoucherActivity.this, VoucherActivity.this).execute(request);
				} catch (NetworkException e) {
					// A NetworkException here is only logged; no task starts and the user sees no
					// message.
					Log.e(LOG_TAG, e.getMessage(),e);
				}
			}
		}
	}
}
