/*
 * Shows the sub sales recorded under the current app id as a read-only list with a close button.
 * The lookup and the adapter building run on a worker thread, and only binding the finished
 * adapter is posted back to the UI thread.
 */
package com.jd.onekey.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.onekey.R;

import app.forward.ForwardHelper;
import app.remote.LicenseInfo;
import app.remote.SaleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListSubSale extends AppCompatActivity
{
    ListView subSaleList;
    Button closeButton;
    /**
     * Created while the activity is constructed on the main thread, so Runnables posted to it from
     * the worker run on the UI thread.
     */
    Handler handler=new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_sub_sale);
        subSaleList=(ListView) findViewById(R.id.lst);
        closeButton=(Button) findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        // Loads the sub sales in the background and shows them on the UI thread
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                List<LicenseInfo> subSales=SaleService.getSalesBySuper(ForwardHelper.getTaskSettings().appId);
                // A null result is turned into an empty list, so the screen shows no rows instead
                // of failing.
                if (subSales == null) subSales = new ArrayList<LicenseInfo>();
                List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
                for(LicenseInfo pa:subSales)
                {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Each row reads appId followed by maxCount in full-width parentheses; for
                    // example, appId A and maxCount 5 give A（5）.
                    map.put("subSale",pa.appId+"（"+pa.maxCount+"）");
                    data.add(map);
                }
                final SimpleAdapter adapter=new SimpleAdapter(ListSubSale.this, data, R.layout.sub_sale_item,
                    new String[] {"subSale"}, new int[] { R.id.lblSubSale });
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        subSaleList.setAdapter(adapter);
                    }
                });
            }
        }).start();
    }
}
