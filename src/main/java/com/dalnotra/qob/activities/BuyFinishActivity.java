/*
 * Shows the purchase-complete screen for an order whose id comes from the launching Intent. One
 * button opens the product channel screen and the other opens OrderInfoActivity for that order id.
 * Either choice closes this screen, as does the back image.
 */
package com.dalnotra.qob.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalnotra.qob.R;
import com.dalnotra.qob.ui.MyActionBar;

public class BuyFinishActivity extends BaseActivity {
    /**
     * Must match the key BuyActivity.finishBuy uses when it puts the order code.
     */
    public static final String PARAMS_ORDER_ID = "order_id";
    private MyActionBar actionBar;
    private View continueShoppingButton, viewOrderButton;
    /**
     * The "" default is replaced in onCreate by getStringExtra, which yields null if the extra is
     * absent, so OrderInfoActivity can receive null.
     */
    private String orderId = "";
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            // A single Intent is built up front and given a target only in the branch for the
            // tapped button.
            Intent intent = new Intent();
            switch (id) {
                case R.id.ji_xu_gou_wu:
                    intent.setClass(BuyFinishActivity.this, ProductChannelActivity.class);
                    startActivity(intent);
                    // Finishing here keeps Back from the next screen from returning to this
                    // completion page.
                    finish();
                    break;
                case R.id.cha_kan_ding_dan:
                    intent.putExtra(OrderInfoActivity.PARAMS_KEY_ORDER_ID, orderId);
                    intent.setClass(BuyFinishActivity.this, OrderInfoActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_finish);
        orderId = getIntent().getStringExtra(PARAMS_ORDER_ID);
        actionBar = (MyActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("购买完毕");
        actionBar.showBackImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        continueShoppingButton = findViewById(R.id.ji_xu_gou_wu);
        viewOrderButton = findViewById(R.id.cha_kan_ding_dan);
        continueShoppingButton.setOnClickListener(listener);
        viewOrderButton.setOnClickListener(listener);
    }

}
