/*
 * Shows the text of R.string.readme with one TextView per line, under a fixed violet title. Each
 * link in the text is replaced by a fixed violet, underlined label that opens MainActivity,
 * whatever the link's own target and text are. No database is used; the header buttons act as in
 * the other text screens.
 */
package com.belnonix;

import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

public class ReadmeActivity extends AppCompatActivity {

    Intent intent;

    TextView title;
    ImageView back;
    ImageView search;

    String readme_text;
    String readme_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        final LinearLayout layout = findViewById(R.id.main_layout);

        title = findViewById(R.id.title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReadmeActivity.this, MainActivity.class);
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
                intent = new Intent(ReadmeActivity.this, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        // The title is a fixed string, not read from the resource.
        readme_title = "Прочитай меня";
        readme_text = getString(R.string.readme);
        // Each paragraph ends in "\n\n", so splitting gives an empty line between paragraphs.
        // Example: "a\n\nb" gives "a", "", "b", and the empty line becomes an empty TextView that
        // acts as a spacer.
        readme_text = readme_text.replace("<p>", "");
        readme_text = readme_text.replace("</p>", "\n\n");

        TextView line_title = new TextView(this);
        line_title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        line_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        line_title.setTextColor(getColor(R.color.colorViolet));
        line_title.setText(readme_title + "\n");
        layout.addView(line_title);

        final String[] lines = readme_text.split("\n");

        for (String line : lines) {

            // The view is added to the layout before it is filled; text appended later still shows
            // in it.
            final TextView text = new TextView(this);
            text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            text.setTextColor(Color.parseColor("#000000"));
            text.setMovementMethod(LinkMovementMethod.getInstance());
            text.setText("");
            layout.addView(text);

            // Links are isolated with "@" markers as in GuideActivity; a literal "@" in the text
            // also splits it.
            line = line.replace("<a", "@<a");
            line = line.replace("</a>", "</a>@");

            String[] parts = line.split("@");
            for (String part : parts) {
                part = part.trim();
                // Trimming strips the spaces around each piece, so one space is put back between
                // pieces.
                if (text.length() > 0) {
                    text.append(" ");
                }

                // Pieces without a link are rendered as HTML to keep their inline formatting.
                if (part.indexOf("<a") == -1) {
                    text.append(HtmlCompat.fromHtml(part, HtmlCompat.FROM_HTML_MODE_LEGACY));
                } else {
                    // The link's href and text are discarded, and every link shows this same
                    // label.
                    String text_link = "Режиме обучения";
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Intent intent = new Intent(ReadmeActivity.this, MainActivity.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // The link uses colorViolet, the same color as the screen title.
                            ds.setColor(getColor(R.color.colorViolet));
                            ds.setUnderlineText(true);
                        }
                    };

                    SpannableString spannableString = new SpannableString(text_link);
                    // The span covers the full label, so a tap anywhere on it opens MainActivity.
                    spannableString.setSpan(clickableSpan, 0, text_link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.append(spannableString);

                }
            }
        }
    }
}
