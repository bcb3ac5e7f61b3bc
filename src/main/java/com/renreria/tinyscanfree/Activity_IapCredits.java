/*
 * Shows the credit balance from the shared preferences and starts a purchase for the tapped pack.
 * When the billing service calls back on this activity as its listener, it updates the stored
 * counts, pushes the balance to the database and redraws it. Each button maps to a SKU string, and
 * getPackCredits maps the SKU in the response back to a credit count, so both places must agree on
 * the three SKU values.
 */
package com.renreria.tinyscanfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.FirebaseDatabase;
import com.renreria.fax.R;

import billing.PurchasingService;

/**
 * Buying credits: shows the balance ("currnetCredits_page") and three credit packs. A purchase goes
 * through the billing service; when it is paid the pack is added to "currnetCredits_page" and
 * "Total_buy_credits", "is_puriapcredit" is set and the new balance is written to the database node
 * user/uid. An unpaid purchase changes nothing and says so.
 */
public class Activity_IapCredits extends BaseActivity implements View.OnClickListener, PurchasingService.Listener {
    /**
     * Product ids sent to the billing service; getPackCredits turns the same strings back into
     * 100, 300 or 1000 credits.
     */
    private static final String SKU_100 = "credits_100";
    private static final String SKU_300 = "credits_300";
    private static final String SKU_1000 = "credits_1000";

    private ImageView iapcredits_back;
    private TextView iapcredits_balance;
    private Button iapcredits_pack100;
    private Button iapcredits_pack300;
    private Button iapcredits_pack1000;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Activity_IapCredits mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.activityList.add(this);
        mActivity = this;
        preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
        // One editor is kept for the activity's lifetime and reused by every purchase response.
        editor = preferences.edit();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.page_iapcredits);

        iapcredits_back = (ImageView) findViewById(R.id.iapcredits_back);
        iapcredits_balance = (TextView) findViewById(R.id.iapcredits_balance);
        iapcredits_pack100 = (Button) findViewById(R.id.iapcredits_pack100);
        iapcredits_pack300 = (Button) findViewById(R.id.iapcredits_pack300);
        iapcredits_pack1000 = (Button) findViewById(R.id.iapcredits_pack1000);

        // Each button's label is the iapcredits_pack format filled with its pack size.
        iapcredits_pack100.setText(getResources().getString(R.string.iapcredits_pack, 100));
        iapcredits_pack300.setText(getResources().getString(R.string.iapcredits_pack, 300));
        iapcredits_pack1000.setText(getResources().getString(R.string.iapcredits_pack, 1000));
        showBalance();

        iapcredits_back.setOnClickListener(this);
        iapcredits_pack100.setOnClickListener(this);
        iapcredits_pack300.setOnClickListener(this);
        iapcredits_pack1000.setOnClickListener(this);
    }

    private void showBalance() {
        iapcredits_balance.setText(getResources().getString(R.string.iapcredits_balance,
                preferences.getInt("currnetCredits_page", 0)));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iapcredits_back:
                finish();
                break;
            case R.id.iapcredits_pack100:
                purchase(SKU_100);
                break;
            case R.id.iapcredits_pack300:
                purchase(SKU_300);
                break;
            case R.id.iapcredits_pack1000:
                purchase(SKU_1000);
                break;
            default:
                break;
        }
    }

    private void purchase(String sku) {
        // This activity is passed as the listener, so the outcome arrives later in
        // onPurchaseResponse rather than here; the returned request id is handed to storeRequestId
        // together with the SKU.
        String requestId = PurchasingService.purchase(sku, this);
        storeRequestId(requestId, sku);
    }

    private int getPackCredits(String sku) {
        if (SKU_100.equals(sku)) {
            return 100;
        } else if (SKU_300.equals(sku)) {
            return 300;
        } else if (SKU_1000.equals(sku)) {
            return 1000;
        }
        // Any other SKU yields 0, so a paid response for it adds no credits but still sets
        // is_puriapcredit and writes the balance.
        return 0;
    }

    @Override
    public void onPurchaseResponse(String requestId, String sku, boolean paid) {
        // An unpaid response only shows a message; the balance, the totals and the database stay
        // as they were.
        if (!paid) {
            Toast.makeText(mActivity, getResources().getString(R.string.iapcredits_notcompleted), Toast.LENGTH_SHORT).show();
            return;
        }
        int credits = getPackCredits(sku);
        // Both counters add the pack to their stored value, starting from 0 when unset. A balance
        // of 40 plus the 300 pack stores 340 here, and Total_buy_credits grows by 300 as well.
        editor.putInt("currnetCredits_page", preferences.getInt("currnetCredits_page", 0) + credits);
        editor.putInt("Total_buy_credits", preferences.getInt("Total_buy_credits", 0) + credits);
        editor.putBoolean("is_puriapcredit", true);
        // This is committed before the database write so that the balance read back for that
        // write, and for showBalance, is the new one.
        editor.commit();
        // The balance node is an int under the user's uid, as the other screens write it.
        FirebaseDatabase.getInstance().getReference("user").child(preferences.getString("currentuseruid", ""))
                .setValue(preferences.getInt("currnetCredits_page", 0));
        // showBalance rereads the preference, so the label shows the committed total.
        showBalance();
        Toast.makeText(mActivity, getResources().getString(R.string.iapcredits_completed, credits), Toast.LENGTH_SHORT).show();
    }
}
