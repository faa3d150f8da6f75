/*
 * Robolectric tests that call app code directly: fetching posts, caption timing, requests that get
 * no answer or an error page, the item overlay's drawing, the icon font, the post gallery adapter
 * and two plain screens. Each test starts logged in through setUp. Server answers arrive
 * asynchronously, so listener lambdas write them into one-element arrays or lists and the test
 * waits with await until the value appears.
 */
package com.alvitra.alvitra;

import static com.alvitra.alvitra.TestSupport.await;
import static com.alvitra.alvitra.TestSupport.describe;
import static com.alvitra.alvitra.TestSupport.login;
import static com.alvitra.alvitra.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alvitra.alvitra.home.PostGalleryAdapter;
import com.alvitra.alvitra.news.NewsFragment;
import com.alvitra.alvitra.object.Caption;
import com.alvitra.alvitra.object.OnRequestCompleteListener;
import com.alvitra.alvitra.object.Order;
import com.alvitra.alvitra.object.Post;
import com.alvitra.alvitra.object.ShoppingItem;
import com.alvitra.alvitra.payment.PaymentFragment;
import com.alvitra.alvitra.watch.ItemOverlayView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.mikepenz.font_awesome_regular_typeface_library.FontAwesomeRegular;
import com.mikepenz.iconics.Iconics;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The calls that no screen reaches, each as the code offers it. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest extends TestSupport {

    /**
     * Runs before each test, so app.myProfile is set for the calls that need a signed-in user.
     */
    @Before
    public void setUp() {
        login(app, "mina@example.com", "mina1234");
    }

    /**
     * Turns posts into their IDs so the order the server gave can be compared as plain lists.
     */
    static List<Integer> ids(List<Post> posts) {
        List<Integer> ids = new ArrayList<>();
        for (Post post : posts) ids.add(post.mID);
        return ids;
    }

    @Test
    public void myPostsAndRecommendedPostsComeFromTheServer() {
        // A lambda cannot assign a local variable, so the answer goes into an array slot that
        // await polls.
        Boolean[] mine = new Boolean[1];
        app.myProfile.requestMyPosts((success, result, code) -> mine[0] = success);
        assertEquals(true, await(() -> mine[0]));
        // Only post 3 is this user's; the recommended feed is posts 1 and 2, in that order.
        assertEquals(Arrays.asList(3), ids(app.myProfile.mUserPosts));

        Object[] recommended = new Object[1];
        Post.fetchRecommendedPosts(posts -> recommended[0] = posts);
        assertEquals(Arrays.asList(1, 2), ids((List<Post>) await(() -> recommended[0])));
    }

    @Test
    public void captionShowsEachEntryFromQuarterSecondAfterItsStartUntilItsEnd() throws Exception {
        Object[] answer = new Object[2];
        // Caption 99 is expected to fail; both requests run at once, so each answer is awaited on
        // its own.
        Caption.getInstance(99, "https://youtu.be/x", (success, result, code) -> answer[1] = success);
        Caption.getInstance(1, "https://www.youtube.com/watch?v=aaaaaaaaaa1", (success, result, code) -> answer[0] = result);
        Caption caption = (Caption) await(() -> answer[0]);
        await(() -> answer[1] != null);
        assertEquals(false, answer[1]);

        // The first entry starts at 1.0 s, so 1249 ms shows nothing and 1250 ms shows it; it ends
        // at 3.0 s, so 3000 still shows it and 3001 does not.
        assertEquals("", caption.getCaption(1249));
        assertEquals("Welcome to spring\n", caption.getCaption(1250));
        assertEquals("Welcome to spring\n", caption.getCaption(3000));
        assertEquals("", caption.getCaption(3001));
        // An entry of two lines comes back with each line ending in a newline.
        assertEquals("This denim shirt\nis the look of the day\n", caption.getCaption(5250));
        assertEquals("", caption.getCaption(9000));
        // Going back starts the search again from the first entry.
        assertEquals("Welcome to spring\n", caption.getCaption(2000));

        // The updater thread reads the player stand-in, which is at 1.3 s.
        YouTubePlayer[] player = new YouTubePlayer[1];
        // The player arrives in the initialize callback before the next line runs, which is why
        // player[0] can be used at once.
        YouTubePlayerFragment.newInstance().initialize("key", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer p, boolean restored) {
                player[0] = p;
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
            }
        });
        // 1300 ms lies inside the first entry's window of 1250 to 3000 ms, so the updater should
        // report its text.
        player[0].loadVideo("aaaaaaaaaa1", 1300);
        String[] shown = new String[1];
        Caption.CaptionUpdaterThread updater = caption.new CaptionUpdaterThread(player[0], text -> shown[0] = text);
        updater.start();
        assertEquals("Welcome to spring\n", await(() -> shown[0]));
        // After kill, the thread gets 2 s to end before the test checks that it has stopped.
        updater.kill();
        updater.join(2000);
        assertFalse("the updater still runs", updater.isAlive());
    }

    @Test
    public void requestsThatGetNoAnswerTellTheirListeners() throws Exception {
        // These objects are built from JSON before the server stops, so making them needs no
        // request.
        Post post = new Post();
        post.mID = 1;
        ShoppingItem item = new ShoppingItem(new JSONObject("{itemId:1,itemName:Shirt,price:4500}"));
        Order order = new Order(new JSONObject("{ORDERID:1,PAYMENTID:P,Status:2,TotalPrice:1,ShippingCost:0,Tax:0,TrackingCode:T}"));
        // With the server down, every request below gets no answer at all.
        server.stop();

        List<Boolean> answers = new ArrayList<>();
        OnRequestCompleteListener answer = (success, result, code) -> answers.add(success);
        Post.fetchPosts(1025, answer);
        post.fetchComments(answer);
        post.requestRelatedItems("US", answer, 1900);
        item.requestRelatedPosts(answer);
        Order.fetchOrders(answer);
        order.getSubOrderList(answer);
        app.mCart.getCart(answer);
        // Seven calls were made, so the test waits for seven answers, all of which must be false.
        await(() -> answers.size() == 7);
        assertEquals(Collections.nCopies(7, false), answers);
    }

    @Test
    public void anErrorPageFailsTheUploadAndTheRecommendedFeed() throws Exception {
        // Port 0 lets the system pick a free port; every path answers 500 with an HTML page
        // instead of JSON.
        HttpServer errors = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        errors.createContext("/", exchange -> {
            byte[] page = "<html><body>500 Internal Server Error</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        errors.start();
        // The static address sends all later requests to the error server.
        Alvitra.serverAddr = "http://127.0.0.1:" + errors.getAddress().getPort() + "/";

        Post upload = new Post();
        upload.mTags = new ArrayList<>();
        Object[] answers = {"no answer", "no answer"};
        upload.uploadPostLink((success, result, code) -> answers[0] = success);
        Post.fetchRecommendedPosts(posts -> answers[1] = posts);
        // The upload must report false and the recommended feed must hand back null.
        await(() -> answers[0] == Boolean.FALSE && answers[1] == null);
        errors.stop(0);
    }

    @Test
    public void itemOverlayDrawsABoxAndItsLabel() {
        // An 800 by 600 canvas; the overlay draws its box as four lines and then a text label.
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
        new ItemOverlayView(app).draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        assertEquals(4, drawn.getLinePaintHistoryCount());
        // The first line drawn is the box's left side, running down at x 320 from y 210 to 450.
        ShadowCanvas.LinePaintHistoryEvent left = drawn.getDrawnLine(0);
        assertEquals(320f, left.startX, 0.01f);
        assertEquals(210f, left.startY, 0.01f);
        assertEquals(450f, left.stopY, 0.01f);
        ShadowCanvas.TextHistoryEvent label = drawn.getDrawnTextEvent(0);
        assertEquals("Denim Pocket Washed Shirt (Andew)", label.text);
        assertEquals(280f, label.x, 0.01f);
        assertEquals(492f, label.y, 0.01f);
    }

    @Test
    public void iconicsFindsTheFontAwesomeRegularFont() {
        // Iconics must be initialised before a font can be looked up by its prefix.
        Iconics.init(app);
        assertTrue(Iconics.findFont(app, "far") instanceof FontAwesomeRegular);
        assertTrue(Iconics.iconExists(app, "far_dog"));
        assertNotNull(Iconics.findFont(app, "far").getTypeface(app));
    }

    @Test
    public void postGalleryAdapterBindsPostsAndReportsTaps() {
        Object[] feed = new Object[1];
        Post.fetchPosts(1025, (success, result, code) -> feed[0] = result);
        // The feed's first post is post 3, which is of type 1.
        ArrayList<Post> posts = (ArrayList<Post>) await(() -> feed[0]);
        // A post whose type is not 1 shows its picture only.
        posts.get(1).mType = 2;

        TempActivity activity = Robolectric.buildActivity(TempActivity.class).setup().get();
        Post[] tapped = new Post[1];
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        list.setAdapter(new PostGalleryAdapter(posts, app.mImageLoader, new PostGalleryAdapter.AdapterListener() {
            @Override
            public void OnItemClicked(Post post) {
                tapped[0] = post;
            }

            @Override
            public void OnCatChanged(int catId) {
            }
        }, app));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        // A type 1 card shows the nickname, like count and upload date, and tapping its picture
        // reports the post.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Mina", text(first, R.id.textNickname));
        assertEquals("3", text(first, R.id.textLikeCount));
        assertEquals(posts.get(0).getUploadDateFromNow(), text(first, R.id.textLastUpdate));
        first.findViewById(R.id.imageItem).performClick();
        assertEquals(3, tapped[0].mID);

        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("", text(second, R.id.textNickname));
        // Tapping the second card reports nothing, so the last tap stays post 3.
        second.findViewById(R.id.imageItem).performClick();
        assertEquals(3, tapped[0].mID);

        // Bound again for a post that is not type 1, the card keeps nothing of the earlier post.
        posts.get(0).mType = 2;
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("", text(first, R.id.textNickname) + text(first, R.id.textLikeCount));
        // Resetting the holder makes any report from the next tap visible.
        tapped[0] = null;
        first.findViewById(R.id.imageItem).performClick();
        assertNull(tapped[0]);
    }

    @Test
    public void plainScreensShowTheirLayouts() {
        // The screen's layout text contains the app name; adding NewsFragment gives the content
        // view a second child.
        TempActivity temp = Robolectric.buildActivity(TempActivity.class).setup().get();
        assertTrue(describe(temp.findViewById(android.R.id.content)).contains("Alvitra"));
        temp.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewsFragment()).commitNow();
        assertEquals(2, ((android.view.ViewGroup) temp.findViewById(android.R.id.content)).getChildCount());

        VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
        assertTrue(describe(video.findViewById(android.R.id.content)).contains("Alvitra"));
        PaymentFragment payment = new PaymentFragment();
        // VideoActivity hosts PaymentFragment through the platform fragment manager;
        // executePendingTransactions runs the commit now so getView is ready.
        video.getFragmentManager().beginTransaction().add(android.R.id.content, payment).commit();
        video.getFragmentManager().executePendingTransactions();
        assertTrue(describe(payment.getView()).contains("Alvitra"));
    }
}
