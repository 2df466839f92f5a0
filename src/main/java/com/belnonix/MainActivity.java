/*
 * Builds the home screen at run time. It wires the header's title, back and search icons, then
 * appends full-width buttons: one for the guide, one for the readme, then one per distinct letter
 * in the indeks table. Before it queries, it has DatabaseHelper copy the bundled database into
 * place when needed. It then opens the database, reads the letters and closes both the cursor and
 * the helper. Each button carries its own prebuilt Intent, and every screen change passes zero
 * animations to overridePendingTransition.
 */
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

/**
 * The home screen: buttons into the guide and the readme, then one button per letter of the
 * indeks table, each opening that letter's index.
 */
public class MainActivity extends AppCompatActivity {
    TextView title;
    ImageView back;
    ImageView search;
    Intent intent;

    private DatabaseHelper dbconnect;
    private SQLiteDatabase db;

    Button line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indeks);
        LinearLayout layout = findViewById(R.id.main_layout);

        title = findViewById(R.id.title);
        // Tapping the title starts a fresh home screen on top rather than returning to an existing
        // one.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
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
                intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        addButton(layout, "Учебник первой помощи", new Intent(this, GuideActivity.class));
        addButton(layout, "Прочитай меня", new Intent(this, ReadmeActivity.class));

        dbconnect = new DatabaseHelper(this);
        try {
            // This must come before getWritableDatabase(). The copy runs only when the file is
            // missing or its stored version is below DB_VERSION, and a failed copy stops the app
            // with an Error.
            dbconnect.updateDataBase();
        } catch (IOException e) {
            throw new Error("UnableToUpdateDatabase");
        }
        db = dbconnect.getWritableDatabase();

        // The != '' test also drops NULL letters, because a comparison with NULL is never true.
        // ORDER BY uses SQLite's default binary collation, so letters sort by their stored bytes.
        Cursor cursor = db.rawQuery("SELECT DISTINCT indeks_bukva FROM indeks WHERE indeks_bukva !='' ORDER BY indeks_bukva ASC", null);
        while (cursor.moveToNext()) {
            String indeks_bukva = cursor.getString(cursor.getColumnIndex("indeks_bukva"));
            Intent letter = new Intent(this, IndeksActivity.class);
            letter.putExtra("indeks_bukva", indeks_bukva);
            addButton(layout, indeks_bukva, letter);
        }
        cursor.close();
        // Closing the helper also closes db, so the field keeps a closed handle after onCreate
        // returns.
        dbconnect.close();
    }

    private void addButton(LinearLayout layout, String text, final Intent target) {
        // line always points at the most recently added button. The listener captures target, not
        // line, so each button keeps its own Intent.
        line = new Button(this);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        line.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        line.setText(text);
        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(target);
                overridePendingTransition(0, 0);
            }
        });
        layout.addView(line);
    }
}
