/*
 * Shows the images passed by Gallery in a horizontal list that snaps one full image at a time,
 * starting at the tapped image. The intent's data extra carries the image list and the start
 * index. currentPosition follows the image that is snapped into place each time scrolling stops.
 * The activity also loads a banner ad, and the back_upper control closes it.
 */
package com.gartenia.screenreader.translate.liveimage.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.gartenia.screenreader.translate.liveimage.R;
import com.gartenia.screenreader.translate.liveimage.handler.RecyclerViewLarge;
import com.gartenia.screenreader.translate.liveimage.model.BitmapsData;

public class LargeViewGallery extends AppCompatActivity {

    RecyclerViewLarge adapter;
    int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_view_gallery);
        // Gallery.onItemClick puts this under the key data.
        BitmapsData bitmapsData = (BitmapsData) getIntent().getSerializableExtra("data");
        final SnapHelper snapHelper = new PagerSnapHelper();
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false);
        final RecyclerView recyclerView = findViewById(R.id.gallery_recycler_large);
        ImageView back_upper = findViewById(R.id.back_upper);

        loadAds();

        currentPosition = bitmapsData.getPosition();

        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecyclerViewLarge(this,bitmapsData.getBmpArray());
        recyclerView.setAdapter(adapter);

        // The list is scrolled before the snap helper is attached, so it opens on the tapped
        // image.
        recyclerView.scrollToPosition(bitmapsData.getPosition());
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The snapped view is read only once scrolling has stopped, so images passed
                // during a fling never update currentPosition.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    View centerView = snapHelper.findSnapView(layoutManager);
                    int pos = layoutManager.getPosition(centerView);

                    currentPosition = pos;
                }
            }
        });
        back_upper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    private void loadAds(){
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(getString(R.string.banner_id));
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


}
