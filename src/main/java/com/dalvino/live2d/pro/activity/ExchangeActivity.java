/*
 * Shows the device UID and a card list, built in initContent, with a swipe-to-refresh layout and a
 * clickable header. Each time the screen starts, loadData sends two ItemRequestTask requests,
 * "getuser" and "getitems". Both report to the one shared ExchangeDataCallback. Fields are
 * package-visible so the listener and callback classes, which receive this activity, can reach the
 * views, adapter and data.
 */
package com.dalvino.live2d.pro.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalvino.live2d.model.ServerResponse;
import com.dalvino.live2d.entity.JsonActionEntity;
import com.dalvino.live2d.pro.Live2DApplication;
import com.dalvino.live2d.pro.R;
import com.dalvino.live2d.pro.adapter.CardAdapter;
import com.dalvino.live2d.pro.adapter.CardItem;
import com.dalvino.live2d.pro.task.ItemRequestTask;
import com.dalvino.live2d.pro.task.ResultListener;

import java.util.List;

public class ExchangeActivity extends BaseActivity {

    TextView emptyView;
    SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    CardAdapter adapter;

    List<CardItem> items;
    ServerResponse dataSource;
    /**
     * One callback instance receives the results of both requests sent by loadData.
     */
    ResultListener callback = new ExchangeDataCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void initContent() {
        // Runs from BaseActivity.onCreate, so every view and the adapter exist before onStart
        // calls loadData.
        setContentView(R.layout.activity_exchange);

        initActionBar("模型解锁");

        findViewById(R.id.headerView).setOnClickListener(new UpdateClickListener(this));

        emptyView = (TextView) findViewById(R.id.emptyView);

        TextView tv = (TextView) findViewById(R.id.uid);
        tv.setText("UID: " + Live2DApplication.getInstance().getDeviceIdentifier());

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));

        recyclerView = (RecyclerView) findViewById(R.id.content_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CardAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new ExchangeItemClickListener(this));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loading in onStart rather than onCreate refreshes the data each time the screen becomes
        // visible again, such as on return from another activity.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    final void loadData() {
        // The two tasks are started independently; neither waits for the other before it executes.
        new ItemRequestTask(this, JsonActionEntity.getURL("getuser"), "getuser", callback).execute();
        new ItemRequestTask(this, JsonActionEntity.getURL("getitems"), "getitems", callback).execute();
    }
}
