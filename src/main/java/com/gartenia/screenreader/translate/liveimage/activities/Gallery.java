/*
 * Loads the images in a background task, keeping two lists that must stay aligned by index:
 * bmpArray holds screen-sized bitmaps for the large view, and galleryData holds the thumbnails
 * that the grid shows. Loading starts once the external-storage read permission is held, and a
 * progress dialog stays up until the grid or the empty-state text appears. In selection mode, the
 * selecting flag and the totalSelected counter decide what a tap does and when the toolbar hides.
 * Delete removes the selected files and drops the same indices from both lists, and share sends
 * the selected files as image URIs.
 */
package com.gartenia.screenreader.translate.liveimage.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.gartenia.screenreader.translate.liveimage.R;
import com.gartenia.screenreader.translate.liveimage.handler.MyRecyclerViewAdapter;
import com.gartenia.screenreader.translate.liveimage.model.BitmapsData;
import com.gartenia.screenreader.translate.liveimage.model.GalleryData;
import com.gartenia.screenreader.translate.liveimage.model.LargeImageData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lists the images saved in the GarteNia folder as a 3-column thumbnail grid. A long press
 * starts selection mode, which shows the select-all, unselect-all, delete and share toolbar. A tap
 * outside selection mode opens the image full size in LargeViewGallery.
 */
public class Gallery extends AppCompatActivity implements MyRecyclerViewAdapter.ItemClickListener,
        MyRecyclerViewAdapter.ItemLongClickListener, View.OnClickListener {
    private RecyclerView recyclerView;
    private MyRecyclerViewAdapter adapter;
    /**
     * Set false when delete() opens its dialog and true once any selected file is removed; it
     * picks the toast shown afterwards.
     */
    private boolean deleted;
    private ProgressDialog progressDialog;
    /**
     * True while selection mode is on; it decides whether a tap toggles a thumbnail or opens the
     * large view.
     */
    private boolean selecting = false;
    /**
     * Number of selected thumbnails, kept by the tap, long-press and select/unselect handlers;
     * when a tap brings it to zero, selection mode ends.
     */
    private int totalSelected = 0;
    private ImageView selectAll,unSelectAll,delete,share;
    private TextView selectAllText,unSelectAllText,deleteText,shareText;
    private TextView dividerLine;
    /**
     * Screen-sized images with their paths, passed whole to LargeViewGallery together with the
     * tapped position.
     */
    private ArrayList<LargeImageData> bmpArray = new ArrayList<>();
    /**
     * Thumbnails shown by the grid adapter, appended by resizeThumb in the same file order as
     * bmpArray, so a position means the same image in both lists.
     */
    private ArrayList<GalleryData> galleryData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        recyclerView = findViewById(R.id.gallery_recycler);

        selectAll = findViewById(R.id.select_all);
        unSelectAll = findViewById(R.id.unselect_all);
        delete = findViewById(R.id.delete);
        share = findViewById(R.id.share);

        selectAllText = findViewById(R.id.select_all_textView);
        unSelectAllText = findViewById(R.id.un_select_all_textView);
        deleteText = findViewById(R.id.delete_textView);
        shareText = findViewById(R.id.share_textView);
        dividerLine = findViewById(R.id.divider_line);

        ImageView back_button = findViewById(R.id.back_button);
        ImageView rate_us_bar = findViewById(R.id.rate_us_bar);

        // Starts loading at once if the read permission is already held; otherwise it asks, and
        // loading starts from onRequestPermissionsResult.
        permission();
        loadAds();
        selectAll.setOnClickListener(this);
        unSelectAll.setOnClickListener(this);
        delete.setOnClickListener(this);
        share.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        unSelectAllText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        back_button.setOnClickListener(this);
        rate_us_bar.setOnClickListener(this);

        // The dialog is not cancelable, so back does not close it; ReadData dismisses it on the UI
        // thread once loading ends.
        progressDialog = new ProgressDialog(Gallery.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    /**
     * Builds an ad request and loads it into the banner view declared in the layout.
     */
    private void loadAds(){
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(getString(R.string.banner_id));
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Decodes the file no larger than the screen needs, since the large view shows it at most
     * screen size, and also builds a thumbnail for it. Returns null if decoding fails or anything
     * throws.
     */
    public Bitmap convertToBitmap(File file) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This first pass only fills outWidth and outHeight; no pixels are decoded.
            BitmapFactory.decodeFile(file.getPath(), options);
            // The decoder rounds the sample size down to a power of two.
            options.inSampleSize = Math.max(options.outWidth / getResources().getDisplayMetrics().widthPixels,
                    options.outHeight / getResources().getDisplayMetrics().heightPixels);
            // The second pass decodes with that sample size. Example: a 4000x3000 photo on a
            // 1080x2340 screen gives max(3, 1) = 3 and is decoded at half size. An image smaller
            // than the screen gives 0, which decodes at full size.
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if(bitmap!=null){
                // A thumbnail is added only for a decoded bitmap, the same condition ReadData uses
                // for bmpArray.
                resizeThumb(bitmap,file.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.d("image","Exception: "+e.toString());
        }
        return bitmap;
    }

    // Builds a 180x180 thumbnail and adds it to the gallery list. It runs on the calling (ReadData)
    // thread, so the thumbnails keep the file order and are all there before the adapter is set.
    private void resizeThumb(final Bitmap data,final String path){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The scale makes the width exactly 180 and centres the height. Example: 1000x500
                // gives scale 0.18, height 90 and yTranslation (180-90)/2 = 45, leaving bands
                // above and below. 500x1000 gives height 360 and yTranslation -90, so the top and
                // bottom are cropped.
                int w = 180,h = 180;
                Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                float originalWidth = data.getWidth(), originalHeight = data.getHeight();
                Canvas canvas = new Canvas(output);
                float scale = w/ originalWidth;
                float xTranslation = 0.0f, yTranslation = (h- originalHeight * scale)/2.0f;
                Matrix transformation = new Matrix();
                transformation.postTranslate(xTranslation, yTranslation);
                // preScale is applied before the earlier translation, so points are scaled first
                // and then shifted down by yTranslation in thumbnail pixels.
                transformation.preScale(scale, scale);
                Paint paint = new Paint();
                paint.setFilterBitmap(true);
                canvas.drawBitmap(data, transformation, paint);
                // Thumbnails start unselected and carry the absolute path that delete and share
                // use.
                galleryData.add(new GalleryData(output,false,path));
            }
        });
        thread.run();
    }


    @Override
    public void onItemClick(View view, int position) {
        // In selection mode a tap toggles the item instead of opening it.
        if (selecting){
            if (galleryData.get(position).isSelected()){
                galleryData.get(position).setSelected(false);
                adapter.notifyItemChanged(position);
                totalSelected--;


                // Unselecting the last item leaves selection mode and hides the whole toolbar, as
                // unSelectAll does.
                if (totalSelected==0){
                    adapter.notifyItemChanged(position);
                    selecting = false;
                    adapter.selection(selecting);

                    selectAll.setVisibility(View.GONE);
                    unSelectAll.setVisibility(View.GONE);
                    delete.setVisibility(View.GONE);
                    share.setVisibility(View.GONE);
                    selectAllText.setVisibility(View.GONE);
                    unSelectAllText.setVisibility(View.GONE);
                    deleteText.setVisibility(View.GONE);
                    shareText.setVisibility(View.GONE);
                    dividerLine.setVisibility(View.GONE);
                }

            }else{
                galleryData.get(position).setSelected(true);
                adapter.notifyItemChanged(position);
                totalSelected++;
            }
        }else {
            // Positions line up with bmpArray, so the large view opens on the tapped image.
            Intent intent = new Intent(this, LargeViewGallery.class);
            intent.putExtra("data",new BitmapsData(bmpArray,position));
            startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // A long press during selection mode does nothing. Otherwise it selects the pressed item
        // as the first of the set, turns on selection mode and shows the toolbar.
        if (!selecting){
            galleryData.get(position).setSelected(true);
            adapter.notifyItemChanged(position);
            adapter.selection(true);
            totalSelected++;
            selecting = true;

            selectAll.setVisibility(View.VISIBLE);
            unSelectAll.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
            share.setVisibility(View.VISIBLE);
            selectAllText.setVisibility(View.VISIBLE);
            unSelectAllText.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.VISIBLE);
            shareText.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
        }
    }

    private void permission(){
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED){
            new ReadData().execute();
        }else{
            // Request code 1 is the one onRequestPermissionsResult checks.
            ActivityCompat.requestPermissions(this,new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE},1
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode==1){
            // A denial or an empty result closes the activity, since the folder can't be read.
            if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
               new ReadData().execute();
            }else{
                Toast.makeText(this, "Permission Required", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

    }



    /**
     * doInBackground runs on a worker thread, so every view change it makes is posted through
     * runOnUiThread.
     */
    private class ReadData extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... strings) {
            String externalStorageDirectoryPath = Environment
                    .getExternalStorageDirectory()
                    .toString();
            // The folder is named GarteNia and sits directly under the external storage root.
            String targetPath = externalStorageDirectoryPath + "/GarteNia";
            final File targetDirectory = new File(targetPath);

            if (targetDirectory.exists()){
                List<File> files = Arrays.asList(targetDirectory.listFiles());
                // Files compare by pathname, so the grid lists names in reverse alphabetical
                // order.
                Collections.sort(files, Collections.reverseOrder());
                for (File file: files) {
                    // share.jpg is never shown in the gallery.
                    if (!file.getName().equals("share.jpg")){
                        Bitmap myBitmap = convertToBitmap(file);
                        // Only a decoded file gets an entry, as in galleryData, so a position
                        // means the same image in both lists.
                        if (myBitmap != null) {
                            bmpArray.add(new LargeImageData(myBitmap,file.getAbsolutePath()));
                        }
                    }
                }
                // The adapter is built after the loop, when galleryData holds every thumbnail, and
                // it is attached on the UI thread below.
                adapter = new MyRecyclerViewAdapter(Gallery.this, galleryData);
                adapter.setClickListener(Gallery.this);
                adapter.setLongClickListener(Gallery.this);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (progressDialog.isShowing())progressDialog.dismiss();


                        // Three thumbnails per row.
                        recyclerView.setLayoutManager(new GridLayoutManager(Gallery.this, 3));
                        recyclerView.setAdapter(adapter);
                        recyclerView.setNestedScrollingEnabled(true);
                    }
                });
            }else{
                // If the folder is missing, the empty-state text is shown instead of a grid.
                Log.d("not",targetDirectory.getAbsolutePath());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing())progressDialog.dismiss();
                        TextView nothing = findViewById(R.id.nothing);
                        nothing.setVisibility(View.VISIBLE);
                    }
                });
            }

            // Fires when the folder has no decodable files other than share.jpg. It also fires
            // after the missing-folder branch, and repeating that step is harmless because
            // dismiss is guarded by isShowing.
            if (bmpArray.size()<1){
                Log.d("not",targetDirectory.getAbsolutePath());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing())progressDialog.dismiss();
                        TextView nothing = findViewById(R.id.nothing);
                        nothing.setVisibility(View.VISIBLE);
                    }
                });
            }
            return null;
        }

    }

    @Override
    public void onClick(View view) {
        // Each icon and its text label trigger the same action.
        switch (view.getId()){
            case R.id.select_all:
            case R.id.select_all_textView:
                selectAll();
                break;
            case R.id.unselect_all:
            case R.id.un_select_all_textView:
                unSelectAll();
                break;
            case R.id.delete:
            case R.id.delete_textView:
                delete();
                break;
            case R.id.share:
            case R.id.share_textView:
                share();
                break;
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.rate_us_bar:
                // Opens the store URL from resources in whichever app handles ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.app_play_store))));
                break;
        }
    }

    /**
     * Marks every thumbnail, sets the count to the list size and turns on selection mode; it does
     * not change toolbar visibility.
     */
    private void selectAll() {
        for (int i=0;i<galleryData.size();i++){
            galleryData.get(i).setSelected(true);
            adapter.notifyItemChanged(i);
        }
        selecting = true;
        adapter.selection(selecting);
        totalSelected = galleryData.size();
    }

    /**
     * Clears every selection, resets the count to 0 and hides the toolbar; delete also calls it
     * when it finishes.
     */
    private void unSelectAll() {
        for (int i=0;i<galleryData.size();i++){
            galleryData.get(i).setSelected(false);
            adapter.notifyItemChanged(i);
        }
        selecting = false;
        adapter.selection(selecting);
        totalSelected = 0;

        selectAll.setVisibility(View.GONE);
        unSelectAll.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);
        share.setVisibility(View.GONE);
        selectAllText.setVisibility(View.GONE);
        unSelectAllText.setVisibility(View.GONE);
        deleteText.setVisibility(View.GONE);
        shareText.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);
    }

    /**
     * Asks for confirmation first; No only closes the dialog and keeps the selection.
     */
    private void delete() {
        deleted =false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Image")
                .setMessage("Are you sure you want to delete this image(s)?")
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Indices are collected in ascending order during the scan and
                                // removed only afterwards, so the scan's indices stay valid.
                                List<Integer>deletedPosition = new ArrayList<>();
                                for (int i=0;i<galleryData.size();i++){
                                    Log.d("for",galleryData.size()+" "+i);
                                    if (galleryData.get(i).isSelected()){
                                        Log.d("for delete","yes "+i);

                                        File file = new File(galleryData.get(i).getPath());
                                        if (file.exists()){
                                            // This local shadows the field. Only this first
                                            // delete() result decides whether position i is
                                            // recorded; the retries below run only while the file
                                            // still exists.
                                            boolean deleted = file.delete();

                                            if(file.exists()){
                                                try {
                                                    Log.d("file deleted",file.getCanonicalFile().delete()+"");
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                if(file.exists()){
                                                    // Context.deleteFile removes a file of that name
                                                    // from the app's private files directory.
                                                    getApplicationContext().deleteFile(file.getName());
                                                }
                                            }
                                            if (deleted){
                                                deletedPosition.add(i);
                                                Gallery.this.deleted =true;
                                            }else{
                                                System.out.println("file not Deleted :" + galleryData.get(i).getPath());
                                            }

                                        }else{
                                            Log.d("file","not found");
                                        }
                                    }else{
                                        Log.d("file else","not found");
                                    }
                                }



                                // Removing from the highest index down keeps the lower indices
                                // valid. Example: [1, 4] removes 4 and then 1; removing 1 first
                                // would shift the old item 4 to index 3. Both lists drop the same
                                // index so that they stay aligned.
                                for (int i=deletedPosition.size()-1;i>=0;i--){
                                    Log.d("file deleted",i+" "+deletedPosition.indexOf(i)+"  "+galleryData.size()+" "+bmpArray.size());
                                    galleryData.remove((int)deletedPosition.get(i));
                                    bmpArray.remove((int)deletedPosition.get(i));
                                    adapter.notifyItemRemoved(deletedPosition.get(i));
                                    // Rebinds the items after the removed one so that their
                                    // positions match the new indices.
                                    adapter.notifyItemRangeChanged(deletedPosition.get(i),galleryData.size());
                                }
                                deletedPosition.clear();

                                if (galleryData.size()<1){
                                    TextView nothing = findViewById(R.id.nothing);
                                    nothing.setVisibility(View.VISIBLE);
                                }
                                // This deleted is the field, which is true if at least one file
                                // was removed.
                                if (deleted){
                                    Toast.makeText(Gallery.this, "Successfully deleted", Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(Gallery.this, "UnSuccessfully", Toast.LENGTH_SHORT).show();
                                }
                                // Leaves selection mode even when nothing was removed.
                                unSelectAll();
                            }})
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();



    }

    private void share() {
        ArrayList<Uri> urlList=new ArrayList<>();
        for(int i=0;i<galleryData.size();i++){
            if (galleryData.get(i).isSelected()){
                File file = new File(galleryData.get(i).getPath());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri photoURI = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority),
                            file);
                    urlList.add(photoURI);
                } else {
                    urlList.add(Uri.fromFile(file));
                }

            }
        }

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND_MULTIPLE);
        // Lets the receiving app read the content URIs.
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, urlList);
        share.setType("image/jpeg");
        startActivity(Intent.createChooser(share, "Share Your Photo"));
    }


    @Override
    public void onBackPressed() {
        // Empties both lists before the default back handling ends the activity.
        bmpArray.clear();
        galleryData.clear();
        super.onBackPressed();
    }


}
