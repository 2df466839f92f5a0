package com.belnonix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.Arrays;

public class SearchActivity extends AppCompatActivity {
    /**
     * Filled row by row for the current query: slot i holds the title of the button whose id is i,
     * and indeks_url holds its url at the same slot. There is room for 1000 rows.
     */
    String[] indeks_title = new String[1000];
    String[] indeks_url = new String[1000];
    ImageView back;
    Cursor results;
    String query;
    private SQLiteDatabase db;
    private DatabaseHelper dbconnect;
    Button line;
    View.OnClickListener clickListener;
    /**
     * Next free array slot and next button id, reset to 0 on every text change.
     */
    private int countID;
    EditText searchbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        LinearLayout mainLayout = findViewById(R.id.main_layout);
        dbconnect = new DatabaseHelper(this);
        try {
            // An IOException here becomes an Error, so the screen never opens without the
            // database.
            dbconnect.updateDataBase();
        } catch (IOException e) {
            throw new Error("UnableToUpdateDatabase");
        }
        db = dbconnect.getWritableDatabase();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                overridePendingTransition(0, 0);
            }
        });
        searchbox = findViewById(R.id.search_box);
        // post runs this after the view is attached to a window, when its window token can be used
        // to show the keyboard.
        searchbox.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(searchbox.getApplicationWindowToken(),
                        InputMethodManager.SHOW_IMPLICIT, 0);
                searchbox.requestFocus();
            }
        });
        searchbox.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                query = s.toString();
                // Every change clears the old buttons and restarts numbering, so only the current
                // query's rows are shown.
                mainLayout.removeAllViews();
                countID = 0;
                if (query.isEmpty()) {
                    // Empty text runs no query and clears both arrays, leaving the list blank.
                    Arrays.fill(indeks_title, null);
                    Arrays.fill(indeks_url, null);
                } else {
                    // match at the start of the title, then at the start of a word, then anywhere
                    results = db.rawQuery("SELECT * FROM indeks WHERE indeks_title LIKE ?" +
                            " AND indeks_bukva !='' ORDER BY indeks_title ASC", new String[]{query + "%"});
                    // A looser pattern is tried only when the earlier one found nothing. For query
                    // "cat" the order is "cat%", then "% cat%" (a word after a space), then
                    // "%cat%". Each query skips rows whose indeks_bukva is empty.
                    if (results.getCount() == 0) {
                        // Each cursor is closed before the field is pointed at the next query.
                        results.close();
                        results = db.rawQuery("SELECT * FROM indeks WHERE indeks_title LIKE ?" +
                                " AND indeks_bukva !='' ORDER BY indeks_title ASC", new String[]{"% " + query + "%"});
                    }
                    if (results.getCount() == 0) {
                        results.close();
                        results = db.rawQuery("SELECT * FROM indeks WHERE indeks_title LIKE ?" +
                                " AND indeks_bukva !='' ORDER BY indeks_title ASC", new String[]{"%" + query + "%"});
                    }
                    // One listener is shared by all buttons and uses v.getId() as the index into
                    // indeks_url. This works only while ids match array slots.
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SearchActivity.this, TodoActivity.class);
                            intent.putExtra("todo_url", indeks_url[v.getId()]);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        }
                    };
                    while (results.moveToNext()) {
                        indeks_title[countID] = results.getString(results.getColumnIndex(
                                "indeks_title"));
                        indeks_url[countID] = results.getString(results.getColumnIndex(
                                "indeks_url"));
                        line = new Button(SearchActivity.this);
                        line.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        line.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                        line.setText(indeks_title[countID]);
                        // The id doubles as the array slot that holds this row's url.
                        line.setId(countID);
                        line.setOnClickListener(clickListener);
                        mainLayout.addView(line);
                        countID++;
                    }
                    // Titles and urls are already copied into the arrays, so the cursor is no
                    // longer needed.
                    results.close();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the helper releases the database opened in onCreate.
        dbconnect.close();
    }
}
