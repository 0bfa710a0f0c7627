/*
 * Lists education items in a vertical RecyclerView backed by EducationAdapter, which is given this
 * activity. On each resume, a non-empty "position_download" preference is treated as a one-time
 * signal: it is cleared and the whole list is redrawn. When the screen is destroyed, the adapter's
 * completionReceiver is unregistered if it exists.
 */
package com.oq.solution.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.EducationAdapter;
import app.prefs.PreferenceStore;

import com.oq.solution.R;

public class EducationListViewActivity extends AppCompatActivity {
    public ImageView backButton ;
    public RecyclerView recyclerView ;
    public EducationAdapter adapter;

    @Override
    public void onResume()
    {
        super.onResume();
        String positon_download = PreferenceStore.read( "position_download",  "", getApplicationContext());
        Log.e("position" , positon_download);
        // Clearing the flag before refreshing means one signal causes only one refresh, not one on
        // every later resume.
        if(!positon_download.isEmpty() && adapter !=null)  {
            PreferenceStore.save( "position_download", "",adapter.activity);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState);
        setContentView( R.layout.activity_education_list_view );
        backButton = findViewById( R.id.back_topics );
        recyclerView = findViewById( R.id.recyclerView_class);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        adapter = new EducationAdapter(this);
        recyclerView.setAdapter( adapter);
        backButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // Routed through onBackPressed so the header button behaves like the system back
                // key.
                onBackPressed();
            }
        } );
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (adapter.completionReceiver != null) {
            unregisterReceiver(adapter.completionReceiver);
        }
    }
}
