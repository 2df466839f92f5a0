package com.belnonix;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

public class IndeksActivity extends AppCompatActivity {
    TextView title;
    ImageView back;
    ImageView search;
    Intent intent;

    private DatabaseHelper dbconnect;
    private SQLiteDatabase db;

    String indeks_bukva;
    /**
     * Defaults to 0 and rises by one per row, so it equals the cursor position and ids run 0 to
     * n-1, fitting arrays sized by getCount.
     */
    private int countID;

    Button line;
    View.OnClickListener clickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indeks);
        LinearLayout layout = findViewById(R.id.main_layout);

        title = findViewById(R.id.title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndeksActivity.this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(0, 0);
            }
        });
        search = findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(IndeksActivity.this, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        dbconnect = new DatabaseHelper(this);
        try {
            // The update must finish before the database is opened; a failure ends the activity
            // with an Error.
            dbconnect.updateDataBase();
        } catch (IOException e) {
            throw new Error("UnableToUpdateDatabase");
        }
        db = dbconnect.getWritableDatabase();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If the intent has no extras, the key stays null and the query binds the text "null".
            indeks_bukva = extras.get("indeks_bukva").toString();
        }

        Cursor cursor = db.rawQuery("SELECT * FROM indeks WHERE indeks_bukva=? ORDER BY indeks_title ASC", new String[]{String.valueOf(indeks_bukva)});
        // Both arrays are sized from the row count before iterating and are final so the listener
        // can read them after onCreate.
        final String[] indeks_title = new String[cursor.getCount()];
        final String[] indeks_url = new String[cursor.getCount()];
        // For a tapped button with id 2, this sends indeks_url[2], the third row in title order.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndeksActivity.this, TodoActivity.class);
                intent.putExtra("todo_url", indeks_url[v.getId()]);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        };

        // The cursor starts before the first row, so moveToNext visits each row once; an empty
        // result adds no buttons.
        while (cursor.moveToNext()) {
            int column = cursor.getColumnIndex("indeks_title");
            indeks_title[countID] = cursor.getString(column);
            column = cursor.getColumnIndex("indeks_url");
            indeks_url[countID] = cursor.getString(column);

            line = new Button(this);
            line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            line.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            line.setText(indeks_title[countID]);
            line.setId(countID);
            line.setOnClickListener(clickListener);
            layout.addView(line);

            countID++;

        }

        // The cursor is closed once the loop ends; later clicks read only the strings already
        // copied into the arrays.
        cursor.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbconnect.close();
    }
}
