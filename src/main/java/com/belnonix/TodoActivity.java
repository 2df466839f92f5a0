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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import java.io.IOException;

public class TodoActivity extends AppCompatActivity {
    TextView title;
    ImageView back, search;
    String todo_url, todo_title, todo_text;
    Intent intent;
    private DatabaseHelper dbconnect;
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        LinearLayout mainLayout = findViewById(R.id.main_layout); //Основной LinearLayout
        title = findViewById(R.id.title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TodoActivity.this, MainActivity.class));
                overridePendingTransition(0, 0);
            }
        }); // Управление кнопками "Перейти в раздел" и "Вернуться"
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
                intent = new Intent(TodoActivity.this, SearchActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        final ScrollView myscroll = findViewById(R.id.myscroll);
        dbconnect = new DatabaseHelper(this);
        try {
            dbconnect.updateDataBase();
        } catch (IOException e) {
            throw new Error("UnableToUpdateDatabase");
        }
        db = dbconnect.getWritableDatabase(); // создание и открытие базы данных
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            todo_url = arguments.get("todo_url").toString();
            todo_url = todo_url.replace("chtodelat", "");
            todo_url = todo_url.replace("/", "");
            todo_url = todo_url.replace("\"", "");
        } // описание todo_url
        Cursor todoselect = db.rawQuery("SELECT * FROM todo WHERE todo_url=?", new String[]{String.valueOf(todo_url)});
        // A key with no matching row leaves nothing to show, so the screen closes.
        if (!todoselect.moveToFirst()) {
            todoselect.close();
            finish();
            return;
        }
        todo_title = todoselect.getString(todoselect.getColumnIndex("todo_title"));
        todo_text = todoselect.getString(todoselect.getColumnIndex("todo_text"));
        todoselect.close(); //назначение Заголовка
        TextView tx;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tx = new TextView(this);
        tx.setLayoutParams(params);
        tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        tx.setTextColor(getColor(R.color.colorViolet));
        // The trailing newline leaves a blank line under the heading.
        tx.setText(todo_title +"\n");
        mainLayout.addView(tx); //добавление Заголовка при создании вью
        // The stored text has its brackets and quotes escaped. They are restored first so the
        // "<img" and "<a" checks below can match.
        todo_text = todo_text.replace("&lt;","<");
        todo_text = todo_text.replace("&gt;",">");
        todo_text = todo_text.replace("&quot;","\"");
        // Each line becomes its own view. Links inside a line stay in that line's TextView.
        String lines[] = todo_text.split("\n");
        for (String line : lines) {
            if (line.contains("<img")) {
                // The prefix and suffix are removed to get the resource name: '<img
                // src="/pics/foo.jpg">' becomes "foo", which is looked up as a drawable in package
                // com.belnonix.
                String imgUrl = line.replace("<img src=\"/pics/", "");
                imgUrl = imgUrl.replace(".jpg\">", "").trim();
                System.out.println("imgUrl=" + imgUrl);
                ImageView image = new ImageView(this);
                image.setImageResource
                        (this.getResources().getIdentifier(imgUrl, "drawable", "com.belnonix"));
                image.setLayoutParams(params);
                mainLayout.addView(image);
            } else if (line.indexOf("<a name")==0) {
                final TextView tx_2 = new TextView(this);
                tx_2.setLayoutParams(params);
                tx_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                tx_2.setText(" ");
                if (line.indexOf("1")>0){
                    tx_2.setId(R.id.anchor1);
                } else {
                    tx_2.setId(R.id.anchor2);
                }
                mainLayout.addView(tx_2);
            } else {
                // The view is added empty and then filled piece by piece, with plain text and link
                // spans appended in order.
                final TextView tx_1 = new TextView(this);
                tx_1.setLayoutParams(params);
                tx_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                tx_1.setTextColor(Color.parseColor("#000000")); //цвет
                tx_1.setMovementMethod(LinkMovementMethod.getInstance()); //чтобы действовал переход
                tx_1.setText("");
                mainLayout.addView(tx_1);
                // Splitting before each link tag and after its end gives alternating plain and
                // link pieces, e.g. "see <a href=x>y</a> now" gives "see ", "<a href=x>y</a>", "
                // now".
                String parts[]=line.split("(?=<a)|(?<=</a>)");
                for (String part : parts) {
                    part = part.trim();
                    // Pieces are trimmed, so a single space is put back between them, but never
                    // before the first piece.
                    if (tx_1.length()>0){tx_1.append(" ");}
                    if (part.indexOf("<a")==-1) {
                        // Plain pieces are parsed as HTML so their inline formatting is kept.
                        tx_1.append(HtmlCompat.fromHtml(part, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    } else {
                        // Removing both tags turns "<a href=x>y</a>" into "x>y".
                        part=part.replace("<a href=","");
                        part = part.replace("</a>","");
                        System.out.println(part);
                        // After stripping the tags, "x>y" splits at the first ">" into url "x"
                        // and title "y", which keeps its inline HTML.
                        String[] linkTodo_url_title=part.split(">", 2);
                        final String linkTodo_url=linkTodo_url_title[0];
                        String linkTodo_title=linkTodo_url_title[1];
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // The "#1" or "#2" marker must come after at least one character.
                                // "abc#1" scrolls to anchor1, while a url starting with "#1" falls
                                // through to opening a new screen. The scroll target is the
                                // anchor's top inside the ScrollView.
                                if (linkTodo_url.indexOf("#1")>0) {
                                    final TextView existingView = findViewById(R.id.anchor1);
                                    if (existingView != null) myscroll.smoothScrollTo(0,existingView.getTop());
                                } else if (linkTodo_url.indexOf("#2")>0) {
                                    final TextView existingView = findViewById(R.id.anchor2);
                                    if (existingView != null) myscroll.smoothScrollTo(0,existingView.getTop());
                                } else {
                                    Intent intent = new Intent(TodoActivity.this, TodoActivity.class);
                                    intent.putExtra("todo_url", linkTodo_url);
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                }
                            }
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(Color.BLUE); //цвет
                                ds.setUnderlineText(true); //выделение
                            }};
                        SpannableString spannableString = new SpannableString(HtmlCompat.fromHtml(linkTodo_title, HtmlCompat.FROM_HTML_MODE_LEGACY));
                        // The click span covers the whole rendered link title.
                        spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tx_1.append(spannableString);
                    }
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the helper releases the database opened in onCreate.
        dbconnect.close();
    }
}
