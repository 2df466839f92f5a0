/*
 * Robolectric tests that drive the app from its launcher intent the way a user would, tapping
 * views, link spans and header icons. They then check the texts shown and the activities each
 * screen starts. A started activity is never followed on its own: tap() and click() fire a view or
 * span, pop the recorded Intent with next(), and build its target through start(), so each hop is
 * a fresh Activity. lines() and children() read only the direct children of main_layout.
 */
package com.belnonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Walks the app from its launcher as a user taps through it, one test a job of JOBS.md, then the rules. */
@RunWith(RobolectricTestRunner.class)
public class GuideAppTest {

    // 1. start / home
    @Test
    public void homeShowsGuideReadmeAndOneButtonPerLetter() {
        // The fixed buttons come first, in the order they were added, followed by the letters in
        // the order the letter query returns them.
        assertEquals(Arrays.asList("Учебник первой помощи", "Прочитай меня", "К", "Н", "О", "П", "С"), lines(home()));
    }

    // 2. header on every screen
    @Test
    public void headerGoesHomeBackAndToSearch() {
        Activity home = home();
        // The same checks run on a guide, the readme and an index screen. Each is started on its
        // own, so back finishes that screen itself.
        for (String button : new String[]{"Учебник первой помощи", "Прочитай меня", "О"}) {
            Activity screen = tap(home, button);
            screen.findViewById(R.id.title).performClick();
            // next() pops the recorded Intent, so each check reads only the start that its own
            // click caused.
            assertEquals(MainActivity.class.getName(), next(screen).getComponent().getClassName());
            screen.findViewById(R.id.search).performClick();
            assertEquals(SearchActivity.class.getName(), next(screen).getComponent().getClassName());
            screen.findViewById(R.id.back).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    // 3. guide, and its numbering: button N opens the N-th link
    @Test
    public void guideNumbersItsLinksAndOpensEachArticle() {
        Activity guide = tap(home(), "Учебник первой помощи");
        // The heading keeps its trailing newline, and the numbered lines are the tap targets used
        // below.
        assertEquals(Arrays.asList("Учебник первой помощи\n", "1. Общие правила первой помощи", "2. Кровотечения", "3. Ожоги"), lines(guide));
        assertEquals("Ожоги\n", lines(tap(guide, "3. Ожоги")).get(0));
    }

    // 4. article: title, inline HTML, images, anchors, a link to another article
    @Test
    public void articleShowsItsTextImageAnchorsAndOpensLinkedArticle() {
        Activity article = tap(tap(home(), "Учебник первой помощи"), "1. Общие правила первой помощи");
        assertEquals("Общие правила первой помощи\n", lines(article).get(0));
        // Indexes from children() count every view, unlike lines(). So index 1 is the first
        // paragraph, whose first style span must be bold, and index 2 is the image.
        Spanned first = (Spanned) ((TextView) children(article).get(1)).getText();
        assertEquals(Typeface.BOLD, first.getSpans(0, first.length(), StyleSpan.class)[0].getStyle());
        ImageView image = (ImageView) children(article).get(2);
        // shadowOf reports which drawable resource the image was built from.
        assertEquals(R.drawable.help, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertNotNull(article.findViewById(R.id.anchor1));
        assertNotNull(article.findViewById(R.id.anchor2));
        assertEquals("Кровотечения\n", lines(click(article, "Кровотечения")).get(0));
        // This hand-built Intent skips the guide and checks that this address leaves the screen
        // finishing.
        Intent missing = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("article_url", "/article/9");
        assertTrue(start(missing).isFinishing());
    }

    // 4 and 8: "#1" and "#2" scroll to the anchors and open nothing
    @Test
    public void anchorLinksScrollWithinTheScreen() {
        Activity[] screens = {
                tap(tap(home(), "Учебник первой помощи"), "1. Общие правила первой помощи"),
                tap(tap(home(), "О"), "Ожог")};
        String[][] links = {{"безопасность", "вызов скорой помощи"}, {"охладить", "закрыть повязкой"}};
        // Each screen is paired with its two anchor link texts. The second anchor is tried first,
        // so the jump back to anchor1 proves the view scrolls up as well as down.
        for (int i = 0; i < screens.length; i++) {
            ScrollView scroll = screens[i].findViewById(R.id.myscroll);
            clickSpan(screens[i], links[i][1]);
            // computeScroll() advances any scroll still in progress before getScrollY() is read.
            scroll.computeScroll();
            assertEquals(screens[i].findViewById(R.id.anchor2).getTop(), scroll.getScrollY());
            clickSpan(screens[i], links[i][0]);
            scroll.computeScroll();
            assertEquals(screens[i].findViewById(R.id.anchor1).getTop(), scroll.getScrollY());
            // An anchor link starts no activity, so nothing is recorded.
            assertNull(next(screens[i]));
        }
    }

    // 5. readme
    @Test
    public void readmeLinksShowTrainingModeAndGoHome() {
        Activity readme = tap(home(), "Прочитай меня");
        // Index 3 counts only non-empty text views, because it goes through lines().
        assertEquals("Все статьи учебника доступны в Режиме обучения", lines(readme).get(3));
        // The readme's link leads to the home screen.
        Activity home = click(readme, "Режиме обучения");
        assertTrue(home instanceof MainActivity);
    }

    // 6. index of a letter
    @Test
    public void indexListsItsLetterSortedAndOpensThePage() {
        Activity indeks = tap(home(), "О");
        assertEquals(Arrays.asList("Обморок", "Ожог", "Ожог кипятком"), lines(indeks));
        assertEquals("Обморок\n", lines(tap(indeks, "Обморок")).get(0));
    }

    // 7. search
    @Test
    public void searchListsMatchesAndOpensThePage() {
        Activity home = home();
        home.findViewById(R.id.search).performClick();
        Activity search = start(next(home));
        // Both entries that start with the typed text are listed. Tapping "Ожог кипятком" then
        // lands on the page headed Ожог.
        assertEquals(Arrays.asList("Ожог", "Ожог кипятком"), type(search, "Ож"));
        assertEquals("Ожог\n", lines(tap(search, "Ожог кипятком")).get(0));
    }

    // 7. the prefix match wins, then a word start, then a substring; empty letters never show; clearing empties
    @Test
    public void searchFallsBackInOrderAndLeavesOutEmptyLetters() {
        // One search screen serves every query below. Each setText replaces the text, so the
        // results never add up.
        Activity search = start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        assertEquals(Arrays.asList("СЛР"), type(search, "СЛР"));
        // Only a word start matches here: сознания in Потеря сознания.
        assertEquals(Arrays.asList("Потеря сознания"), type(search, "со"));
        // морок sits inside Обморок without starting it or any of its words, so only the substring
        // match is left.
        assertEquals(Arrays.asList("Обморок"), type(search, "морок"));
        assertEquals(Arrays.asList("Обморок"), type(search, "Обмор"));
        assertEquals(new ArrayList<String>(), type(search, ""));
    }

    // 8. "what to do" page
    @Test
    public void todoPageShowsItsTextAndOpensLinkedPage() {
        Activity todo = tap(tap(home(), "О"), "Ожог");
        assertEquals("Ожог\n", lines(todo).get(0));
        ImageView image = (ImageView) children(todo).get(2);
        assertEquals(R.drawable.burn, shadowOf(image.getDrawable()).getCreatedFromResId());
        Activity linked = click(todo, "Обморок");
        assertTrue(linked instanceof TodoActivity);
        assertEquals("Обморок\n", lines(linked).get(0));
        Intent missing = new Intent(RuntimeEnvironment.getApplication(), TodoActivity.class).putExtra("todo_url", "/chtodelat/net");
        assertTrue(start(missing).isFinishing());
    }

    // 9. database: brought in on first use, and replaced when out of date
    @Test
    public void databaseIsBroughtInOnFirstUseAndWhenOutOfDate() {
        Context context = RuntimeEnvironment.getApplication();
        // Each test gets a fresh application sandbox, so no database file exists before home()
        // runs.
        File file = context.getDatabasePath("belnonix.db");
        assertFalse(file.exists());
        home();
        assertTrue(file.exists());

        file.delete();
        file.getParentFile().mkdirs();
        // An empty database has user version 0, below DB_VERSION, so the next home() must copy the
        // asset again. The full list of letters proves that it did.
        SQLiteDatabase.openOrCreateDatabase(file, null).close();
        assertEquals(Arrays.asList("Учебник первой помощи", "Прочитай меня", "К", "Н", "О", "П", "С"), lines(home()));
    }

    private static Activity home() {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the launch Intent that the package manager resolves from the manifest, as Android
        // does.
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    private static Activity start(Intent intent) {
        try {
            // The target class comes from the Intent's component, so a null Intent from next()
            // throws here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives create, start, resume and visibility, so the layout is built before
            // the test reads it.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Intent next(Activity activity) {
        // Returns and removes the oldest Intent this activity started, or null when there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<View> children(Activity activity) {
        // Only direct children count, so views nested deeper are not seen.
        ViewGroup layout = activity.findViewById(R.id.main_layout);
        List<View> children = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            children.add(layout.getChildAt(i));
        }
        return children;
    }

    private static List<String> lines(Activity activity) {
        List<String> lines = new ArrayList<>();
        for (View child : children(activity)) {
            // Buttons and EditTexts are TextViews too, so they count; empty ones are skipped.
            if (child instanceof TextView && ((TextView) child).length() > 0) {
                lines.add(((TextView) child).getText().toString());
            }
        }
        return lines;
    }

    private static Activity tap(Activity activity, String text) {
        for (View child : children(activity)) {
            // The first child whose whole text matches is clicked, so the text must be exact,
            // including any trailing newline.
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(text)) {
                child.performClick();
                return start(next(activity));
            }
        }
        throw new AssertionError("no button " + text + " in " + lines(activity));
    }

    private static List<String> type(Activity search, String text) {
        ((EditText) search.findViewById(R.id.search_box)).setText(text);
        // Results are read back from main_layout, so the search box itself must sit outside it, or
        // its text would show in the list.
        return lines(search);
    }

    private static void clickSpan(Activity activity, String text) {
        for (View child : children(activity)) {
            // Only texts holding spans are searched. A span matches when the text it covers equals
            // the link text exactly.
            if (child instanceof TextView && ((TextView) child).getText() instanceof Spanned) {
                Spanned spanned = (Spanned) ((TextView) child).getText();
                for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                    if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(text)) {
                        span.onClick(child);
                        // Idling the main looper for a second lets work that the click posted,
                        // such as a scroll, run before the caller checks.
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no link " + text + " in " + lines(activity));
    }

    private static Activity click(Activity activity, String text) {
        // Meant for links that open another screen. An anchor link starts nothing, so start()
        // would get null.
        clickSpan(activity, text);
        return start(next(activity));
    }
}
