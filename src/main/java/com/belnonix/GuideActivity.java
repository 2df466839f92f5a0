/*
 * Builds a table of contents from the string resource R.string.guide. Each link in it becomes a
 * numbered, full-width button that opens ArticleActivity with the link's target as "article_url".
 * The text is first reshaped so each link ends a line, then each line is cut around links with "@"
 * markers, and pieces without a link are dropped. Button ids double as indexes into a local array
 * of targets, filled in the order links appear.
 */
package com.belnonix;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class GuideActivity extends AppCompatActivity {

    Intent intent;

    TextView title;
    ImageView back;
    ImageView search;

    String guide_text;
    String guide_title;

    /**
     * Starts at 1, so the first button reads "1. …" with id 1 and slot 0 of the target array is
     * never filled.
     */
    private int countID = 1;

    Button line;
    View.OnClickListener clickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        final LinearLayout layout = findViewById(R.id.main_layout);

        title = findViewById(R.id.title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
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
                intent = new Intent(GuideActivity.this, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        guide_title = "Учебник первой помощи";
        guide_text = getString(R.string.guide);
        // Removing "<p>", breaking after every "</a>" and turning "<hr>" into blank lines leaves
        // at most one link to end each line.
        guide_text = guide_text.replace("<p>", "");
        guide_text = guide_text.replace("</a>", "</a>\n");
        guide_text = guide_text.replace("<hr>", "\n\n");

        TextView line_title = new TextView(this);
        line_title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        line_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        line_title.setTextColor(getColor(R.color.colorViolet));
        line_title.setText(guide_title + "\n");
        layout.addView(line_title);

        final String[] lines = guide_text.split("\n");
        // One shared listener serves every button; it finds the target by using the tapped
        // button's id as the index, so ids and array slots must stay in step through countID.
        final String[] article_url = new String[100];
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuideActivity.this, ArticleActivity.class);
                intent.putExtra("article_url", article_url[v.getId()]);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        };

        for (String row : lines) {

            // Example: "intro <a href=\"x\">Y</a> tail" becomes "intro @<a href=\"x\">Y</a>@
            // tail", which splits into "intro ", the link, and " tail"; a literal "@" in the text
            // would also split it.
            row = row.replace("<a", "@<a");
            row = row.replace("</a>", "</a>@");
            String[] parts = row.split("@");

            for (String part : parts) {
                part = part.trim();

                if (part.indexOf("<a") > -1) {
                    part = part.replace("<a href=", "");
                    part = part.replace("</a>", "");
                    // Example: "\"/article/5\">Burns" gives the target "\"/article/5\"" and the
                    // text "Burns", labelled "3. Burns" when countID is 3. Without a limit, any
                    // text after a second ">" is dropped.
                    String[] url_text = part.split(">");
                    article_url[countID] = url_text[0];
                    String text = countID + ". " + url_text[1];

                    line = new Button(this);
                    line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    line.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    // Left gravity keeps the numbered titles aligned like a list rather than
                    // centered.
                    line.setGravity(Gravity.LEFT);
                    line.setText(text);
                    line.setId(countID);
                    line.setOnClickListener(clickListener);
                    layout.addView(line);

                    // Advancing only for links keeps the numbering, ids and target slots in
                    // sequence.
                    countID++;

                }
            }
        }
    }
}
