/*
 * Shows one article read from the local SQLite "articles" table, using a key passed in the
 * launching intent, and turns its stored HTML-like text into a vertical list of views. onCreate
 * prepares the database through DatabaseHelper.updateDataBase before opening it, then normalizes
 * the key and reads the title and text. It then walks the text line by line: image lines become
 * drawables looked up by name, lines starting with "<a name" become blank anchor views with fixed
 * ids, and every other line becomes a TextView whose links are clickable spans. A link whose
 * target contains "#1" or "#2" scrolls the ScrollView to the matching anchor, and any other link
 * opens a new ArticleActivity keyed by that target. onDestroy closes the helper opened in
 * onCreate.
 */
package com.belnonix;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import java.io.IOException;

public class ArticleActivity extends AppCompatActivity {
    TextView title;
    ImageView back;
    ImageView search;
    /**
     * Used only by the search button's listener, which overwrites it on each tap.
     */
    Intent intent;

    /**
     * Owned by this activity: created in onCreate and closed in onDestroy.
     */
    private DatabaseHelper dbconnect;
    private SQLiteDatabase db;

    /**
     * Holds the lookup key after the quote, slash and "article" parts are stripped in onCreate.
     */
    String article_url;
    String article_title;
    String article_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        final LinearLayout layout = findViewById(R.id.main_layout);

        // Each header listener calls overridePendingTransition(0, 0) right after starting or
        // leaving a screen, so the switch shows no animation.
        title = findViewById(R.id.title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ArticleActivity.this, MainActivity.class);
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
                intent = new Intent(ArticleActivity.this, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        final ScrollView myscroll = findViewById(R.id.myscroll);

        dbconnect = new DatabaseHelper(this);
        // The database must be updated before getWritableDatabase opens it; an IOException becomes
        // an unchecked Error, so the activity crashes instead of running without data.
        try {
            dbconnect.updateDataBase();
        } catch (IOException e) {
            throw new Error("UnableToUpdateDatabase");
        }
        db = dbconnect.getWritableDatabase();

        // With no extras, article_url stays null, and String.valueOf binds the text "null" as the
        // key.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            article_url = extras.get("article_url").toString();
            // Example: "\"/article/12\"" becomes "\"//12\"", then "\"12\"", then "12". Every
            // occurrence is removed, including any "article" inside the key itself.
            article_url = article_url.replace("article", "");
            article_url = article_url.replace("/", "");
            article_url = article_url.replace("\"", "");
        }

        Cursor cursor = db.rawQuery("SELECT * FROM articles WHERE article_url=?", new String[]{String.valueOf(article_url)});
        // A key that matches no row leaves nothing to show, so the screen closes.
        if (!cursor.moveToFirst()) {
            cursor.close();
            finish();
            return;
        }
        // The column indexes are looked up by name, so the query's SELECT * must return columns
        // named article_title and article_text.
        int column = cursor.getColumnIndex("article_title");
        article_title = cursor.getString(column);
        column = cursor.getColumnIndex("article_text");
        article_text = cursor.getString(column);
        cursor.close();

        // The trailing "\n" adds an empty line under the 25sp title before the body views.
        TextView line_title = new TextView(this);
        line_title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        line_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        line_title.setTextColor(getColor(R.color.colorViolet));
        line_title.setText(article_title + "\n");
        layout.addView(line_title);

        // Tags are stored escaped, so only these three entities are decoded into real characters;
        // only then can the "<img" and "<a" tests below match. Other entities stay for HtmlCompat
        // to handle.
        article_text = article_text.replace("&lt;", "<");
        article_text = article_text.replace("&gt;", ">");
        article_text = article_text.replace("&quot;", "\"");

        // Each text line becomes one view, added to the layout in the same order.
        final String[] lines = article_text.split("\n");
        for (String line : lines) {

            // Any line containing "<img" is treated entirely as an image. Example: "<img
            // src=\"/pics/burn.jpg\">" trims to "burn", which is then looked up as a drawable name
            // in the com.belnonix package.
            if (line.contains("<img")) {
                line = line.replace("<img src=\"/pics/", "");
                line = line.replace(".jpg\">", "");
                line = line.trim();
                System.out.println("imgUrl=" + line);
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(getResources().getIdentifier(line, "drawable", "com.belnonix"));
                imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layout.addView(imageView);
            }

            else if (line.indexOf("<a name") == 0) {
                TextView anchor = new TextView(this);
                anchor.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                anchor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                anchor.setText(" ");
                if (line.indexOf("1") > 0) anchor.setId(R.id.anchor1);
                else anchor.setId(R.id.anchor2);
                layout.addView(anchor);
            }

            else {
                // LinkMovementMethod is set so that taps reach the ClickableSpans appended below.
                final TextView text = new TextView(this);
                text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                text.setTextColor(Color.parseColor("#000000"));
                text.setMovementMethod(LinkMovementMethod.getInstance());
                text.setText("");
                layout.addView(text);

                // Splitting before each "<a" and after each "</a>" gives alternating plain and
                // link pieces.
                String[] parts = line.split("(?=<a)|(?<=</a>)");
                for (String part : parts) {
                    part = part.trim();
                    // The pieces were trimmed, so a single space is put back between them; nothing
                    // is added before the first piece.
                    if (text.length() > 0) {
                        text.append(" ");
                    }

                    // Pieces without a link are parsed as HTML, so their inline formatting is
                    // kept.
                    if (part.indexOf("<a") == -1) {
                        text.append(HtmlCompat.fromHtml(part, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    }

                    else {
                        // Example: "<a href=\"/article/7\">Burns</a>" becomes
                        // "\"/article/7\">Burns". This gives linkUrl "\"/article/7\"", still
                        // quoted, which the next ArticleActivity strips.
                        part = part.replace("<a href=", "");
                        part = part.replace("</a>", "");
                        System.out.println(part);

                        // After stripping the tag the piece looks like "url>text"; only the first
                        // ">" ends the url, and the text keeps its inline HTML.
                        String[] url_text = part.split(">", 2);
                        final String linkUrl = url_text[0];
                        String linkText = url_text[1];

                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // The marker must appear after the first character, so a target
                                // that starts with "#1" falls through to the else branch.
                                if (linkUrl.indexOf("#1") > 0) {
                                    TextView scrollTo = findViewById(R.id.anchor1);
                                    if (scrollTo != null) myscroll.smoothScrollTo(0, scrollTo.getTop());
                                }
                                else if (linkUrl.indexOf("#2") > 0) {
                                    TextView scrollTo = findViewById(R.id.anchor2);
                                    if (scrollTo != null) myscroll.smoothScrollTo(0, scrollTo.getTop());
                                }
                                else {
                                    // Opens a new instance on top of this one; that instance
                                    // normalizes the raw link target in its own onCreate.
                                    Intent intent = new Intent(ArticleActivity.this, ArticleActivity.class);
                                    intent.putExtra("article_url", linkUrl);
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                // Links are drawn in blue with an underline, whatever the
                                // TextView's color is.
                                ds.setColor(Color.BLUE);
                                ds.setUnderlineText(true);
                            }
                        };

                        SpannableString spannableString = new SpannableString(HtmlCompat.fromHtml(linkText, HtmlCompat.FROM_HTML_MODE_LEGACY));
                        // The span covers the whole rendered link text, so any part of it is
                        // tappable.
                        spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        text.append(spannableString);

                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This also runs after the early finish() for a missing row, because dbconnect was already
        // created by then.
        dbconnect.close();
    }

}
