/*
 * Offers a choice to recommend the app, to buy, or to cancel. Recommend calls UiUtil.recommend and
 * then records the state in RecommendState. Buy starts BuyGrant in a new task.
 */
package com.jd.onekey.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jd.onekey.R;
import com.jd.pub.BaseActivity;
import com.jd.util.RecommendState;
import com.jd.util.UiUtil;

public class PayCheck extends BaseActivity implements View.OnClickListener
{
    Button recommendButton;
    Button buyButton;
    Button cancelButton;

    private void bindViews(){
        buyButton = (Button)findViewById(R.id.btnBuy);
        recommendButton = (Button)findViewById(R.id.btnRecommend);
        cancelButton = (Button)findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        recommendButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Every branch falls through to finish, so the screen closes on any click. Cancel has no
        // branch of its own and only reaches that finish.
        if (view.getId() == R.id.btnRecommend){
            UiUtil.recommend(PayCheck.this);

            RecommendState.markRecommended();
        }
        else if (view.getId() == R.id.btnBuy){
            Intent intent = new Intent(PayCheck.this, BuyGrant.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PayCheck.this.startActivity(intent);
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_check);
        bindViews();
    }
}
