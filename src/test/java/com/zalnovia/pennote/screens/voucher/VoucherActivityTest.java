/*
 * VoucherActivity is exercised against the test server with an account setup, a payment type and a
 * voucher code. The test checks the preference summaries, the error toasts and the unpaid answer.
 */
package com.zalnovia.pennote.screens.voucher;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import com.zalnovia.pennote.R;
import com.zalnovia.pennote.ServerTestCase;
import com.zalnovia.pennote.db.BackgroundsDBFacade;
import com.zalnovia.pennote.network.HTTPRequestSender;
import com.zalnovia.pennote.protocol.BackgroundsRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoucherActivityTest extends ServerTestCase {

    private VoucherActivity open() throws Exception {
        // The activity is given the third catalogue entry (index 2). The summary check later
        // expects it to be Blue at Rp. 5000.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoucherActivity.class).putExtra(
                VoucherActivity.INTENT_NAME_BG_IMAGE,
                HTTPRequestSender.sendRequest(new BackgroundsRequest()).getList().get(2));
        return Robolectric.buildActivity(VoucherActivity.class, intent).setup().get();
    }

    @Test
    public void purchaseNeedsAnAccountAndAVoucherCodeAndShowsAnUnpaidAnswer() throws Exception {
        VoucherActivity noAccount = open();
        assertEquals("No Accounts available. Please, registry EMail account in your system.",
                noAccount.findPreference("accounts").getSummary());
        noAccount.findViewById(R.id.voucher_purchase_btn).performClick();
        assertEquals("No account selected", ShadowToast.getTextOfLatestToast());

        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // Only the com.google account is expected among the entries; the com.other one is left
        // out.
        shadowOf(accounts).addAccount(new Account("ann@mail.example", "com.google"));
        shadowOf(accounts).addAccount(new Account("Phone", "com.other"));
        VoucherActivity activity = open();
        assertArrayEquals(new CharSequence[]{"ann@mail.example"},
                ((ListPreference) activity.findPreference("accounts")).getEntries());
        assertEquals("Background: Blue (Rp. 5000)", activity.findPreference("purchase_info").getSummary());
        assertEquals("Rp. 0", activity.findPreference("balance").getSummary());
        EditTextPreference code = (EditTextPreference) activity.findPreference("voucher_value");
        assertTrue(code.isEnabled());
        activity.findViewById(R.id.voucher_purchase_btn).performClick();
        assertEquals("Please, enter Voucher Code", ShadowToast.getTextOfLatestToast());
        // A missing code is caught before any request, so no dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ListPreference type = (ListPreference) activity.findPreference("payment_type");
        // The payment type's change listener is called directly with "Account balance", which is
        // expected to disable the code field.
        type.getOnPreferenceChangeListener().onPreferenceChange(type, "Account balance");
        assertFalse(code.isEnabled());
        activity.findViewById(R.id.voucher_purchase_btn).performClick();
        idle();
        // The server's unpaid answer is shown in a dialog. The activity stays open and nothing is
        // stored under id 3.
        assertEquals("The voucher is not paid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(activity.isFinishing());
        assertNull(new BackgroundsDBFacade(activity).getItem(3));
    }
}
