/*
 * Shows the apps in a two-column grid and opens MyApp for a tapped one on top of this screen, so
 * leaving MyApp comes back here. Each way out sets a result code for the activity that started
 * this one.
 */
package com.lormeDex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.biz.dataManagement.PTAppData;
import com.paptap.R;

import java.util.ArrayList;

/**
 * The logged-in owner's apps (extra "apps" from AdminPreview) in a grid; a tap opens the app in
 * MyApp. Logging out and leaving return their results to AdminPreview.
 */
public class MyAppsList extends AppCompatActivity implements View.OnClickListener {

    /**
     * Result codes distinct from the platform's RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    static int LOGOUT = 2;
    static int EXIT = 3;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_my_apps_list);
        // Unchecked: the extra must hold a list of PTAppData.
        ArrayList<PTAppData> apps = (ArrayList<PTAppData>) getIntent().getSerializableExtra("apps");
        RecyclerView appsGrid = (RecyclerView) findViewById(R.id.appsGrid);
        appsGrid.setLayoutManager(new GridLayoutManager(this, 2));
        appsGrid.setAdapter(new BizGridAdapter(this, apps, new BizGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTAppData appData) {
                Intent i = new Intent(MyAppsList.this, MyApp.class);
                i.putExtra("appData", appData);
                startActivity(i);
            }
        }));
        findViewById(R.id.btnLogout).setOnClickListener(this);
        findViewById(R.id.btnExit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons are registered, so any click other than logout means exit.
        setResult(v.getId() == R.id.btnLogout ? LOGOUT : EXIT);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back reports EXIT instead of the default cancelled result.
        setResult(EXIT);
        finish();
    }
}
