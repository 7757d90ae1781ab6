/*
 * Builds and controls one navigation drawer held in static fields, replaced each time an activity
 * calls setupDrawer. setupDrawer creates fixed items with identifiers 900000001 to 900000005,
 * appends one item per event read from EventRepository using the event id as identifier, starts
 * looping scale animations on eight header images, then stores the drawer. Clicks are routed by
 * identifier: the first three switch tabs in place on MainActivity or start MainActivity with a
 * tab extra, the other two fixed ones open their activity, and any other identifier is treated as
 * an event id. closeDrawerIfOpen and isDrawerOpen act on whichever drawer was set up last.
 */
package bralalin.gifttracker.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import bralalin.gifttracker.BudgetUtils;
import bralalin.gifttracker.Event;
import bralalin.gifttracker.EventRepository;
import bralalin.gifttracker.R;

public class DrawerUtil {
    /**
     * The click listener reads this static field when a click happens, so it closes the latest
     * drawer, not necessarily the one it was built with.
     */
    private static Drawer drawer;
    /**
     * Holds the last activity passed to setupDrawer; wobbleViews loads its animation with it.
     */
    private static Context context;

    /**
     * Returns true when this call closed the drawer and false when it was already closed.
     */
    public static boolean closeDrawerIfOpen() {
        boolean open = drawer.isDrawerOpen();
        if (open) {
            drawer.closeDrawer();
        }
        return open;
    }

    /**
     * currentActivityID is the drawer identifier of the calling screen; clicking that item again
     * only closes the drawer instead of starting the screen anew.
     */
    public static void setupDrawer(Activity activity, Toolbar toolbar, long currentActivityID) {
        context = activity;
        int backgroundColor = ContextCompat.getColor(activity, R.color.background);
        int textColor = ContextCompat.getColor(activity, R.color.md_black_1000);
        // The identifiers of these fixed items are matched as literal numbers in the click
        // listener below, so a change here must be made there too.
        final PrimaryDrawerItem upcomingItem = new PrimaryDrawerItem()
                .withIdentifier(900000001).withName(R.string.upcoming_events)
                .withIcon(R.mipmap.baseline_home_black_24)
                .withSelectedColor(backgroundColor)
                .withTextColor(textColor);
        final PrimaryDrawerItem purchasedItem = new PrimaryDrawerItem()
                .withIdentifier(900000002)
                .withName(R.string.all_gifts_to_buy)
                .withIcon(R.drawable.ic_shopping_cart_black_24dp)
                .withSelectedColor(backgroundColor)
                .withTextColor(textColor);
        final PrimaryDrawerItem pastItem = new PrimaryDrawerItem()
                .withIdentifier(900000003)
                .withName(R.string.past_event_archive)
                .withIcon(R.drawable.ic_folder_black_24dp)
                .withSelectedColor(backgroundColor)
                .withTextColor(textColor);
        final PrimaryDrawerItem settingsItem = new PrimaryDrawerItem()
                .withIdentifier(900000005)
                .withName(R.string.settings)
                .withIcon(R.mipmap.settings_24)
                .withSelectedColor(backgroundColor)
                .withTextColor(textColor);

        final PrimaryDrawerItem addEventItem = new PrimaryDrawerItem()
                .withIdentifier(900000004)
                .withName(R.string.add_new_event_elipsis)
                .withIcon(R.mipmap.baseline_add_black_24)
                .withSelectedColor(backgroundColor)
                .withTextColor(textColor);

        DrawerBuilder drawerBuilder = new DrawerBuilder();
        drawerBuilder.withActivity(activity);
        drawerBuilder.withToolbar(toolbar);
        drawerBuilder.withActionBarDrawerToggle(true);
        drawerBuilder.withActionBarDrawerToggleAnimated(true);
        drawerBuilder.withCloseOnClick(true);
        drawerBuilder.withHeader(R.layout.header_nav_drawer);
        // Display order follows this list, so the archive item is shown before the gifts item
        // although its identifier is larger; event items added after build() come after the
        // trailing divider.
        drawerBuilder.addDrawerItems(upcomingItem, pastItem, purchasedItem, settingsItem,
                new DividerDrawerItem(), addEventItem, new DividerDrawerItem());
        drawerBuilder.withOnDrawerItemClickListener((view, position, drawerItem) -> {
                long clickID = drawerItem.getIdentifier();
                closeDrawer(drawer);
                Log.d("DrawerUtil", "clickedID: " + clickID + " + currentActivityID: " + currentActivityID);
                // Inside MainActivity the three tab items always switch tabs in place, even when
                // clickID equals currentActivityID, so no new activity is started.
                if (activity instanceof MainActivity
                    && (clickID == 900000001 || clickID == 900000003 || clickID == 900000002)
                ) {
                    ((MainActivity)activity).selectTab(clickID);
                }
                else if (clickID != currentActivityID) {
                    // Other screens start an activity for the item unless it is the item of the
                    // current screen.
                    Intent intent;
                    if (clickID == 900000001) {
                        // Upcoming events starts MainActivity with no tab extra; the gifts and
                        // archive items below add tab 2 and tab 1.
                        intent = new Intent(Intent.ACTION_MAIN);
                        intent.setClassName("bralalin.gifttracker", "bralalin.gifttracker.view.MainActivity");
                        view.getContext().startActivity(intent);
                        return true;
                    }
                    else if (clickID == 900000002) {
                        intent = new Intent (Intent.ACTION_MAIN);
                        intent.setClassName("bralalin.gifttracker", "bralalin.gifttracker.view.MainActivity");
                        intent.putExtra("tab", 2);
                        view.getContext().startActivity(intent);
                        closeDrawer(drawer);
                        return true;
                    }
                    else if (clickID == 900000003) {
                        intent = new Intent(Intent.ACTION_MAIN);
                        intent.setClassName("bralalin.gifttracker", "bralalin.gifttracker.view.MainActivity");
                        intent.putExtra("tab", 1);
                        view.getContext().startActivity(intent);
                        return true;
                    }
                    else if (clickID == 900000004) {
                        intent = new Intent(activity, AddEditEvent.class);
                    }
                    else if (clickID == 900000005) {
                        intent = new Intent(activity, SettingsActivity.class);
                    }
                    else {
                        //Event is chosen, get event ID
                        Log.d("DrawerUtil", "Loading event id " + clickID);
                        // Any identifier that is not a fixed item is taken as an event id, e.g.
                        // clicking the item built for event 17 starts EventActivity with eventID
                        // 17 as a long.
                        intent = new Intent(view.getContext(), EventActivity.class);
                        intent.putExtra("eventID", clickID);
                    }

                    view.getContext().startActivity(intent);
                    return true;
                }

                // Reached when clickID equals currentActivityID outside the MainActivity tab case,
                // so the click only closes the drawer.
                closeDrawer(drawer);

                return true;
        });
        // Event items are added to the built drawer rather than the builder, which is why they
        // follow the fixed items.
        Drawer newDrawer = drawerBuilder.build();
        EventRepository eventHelper = new EventRepository(activity);
        Cursor res = eventHelper.getEvents();
        // Columns are read by position: 0 id, 1 name, 2 has-date flag, 3 days until event. The
        // query must keep this column order.
        while (res.moveToNext()) {
            Event event = new Event();
            event.id = res.getLong(0);
            event.name = res.getString(1);
            event.hasDate = res.getInt(2);
            event.daysUntilEvent = res.getInt(3);
            String daysNumber;
            // A hasDate of 1 shows the day count followed by the days string, e.g. getDaysUntil
            // returning 5 gives "5 " plus that string; any other value shows the no_date string.
            if(event.hasDate == 1) {
                daysNumber = event.getDaysUntil() + " " + context.getString(R.string.days);
            }
            else {
                daysNumber = context.getString(R.string.no_date);
            }
            PrimaryDrawerItem eventItem = new PrimaryDrawerItem()
                    .withIdentifier(event.getId())
                    .withName(event.getName())
                    .withSelectedColor(backgroundColor)
                    .withTextColor(textColor)
                    .withDescription(daysNumber);
            newDrawer.addItem(eventItem);
        }
        res.close();
        ImageView topLeftLeft = (ImageView) newDrawer.getHeader().findViewById(R.id.left_topLeft);
        ImageView bottomLeftLeft = (ImageView) newDrawer.getHeader().findViewById(R.id.left_bottomLeft);
        ImageView topLeftRight = (ImageView) newDrawer.getHeader().findViewById(R.id.left_topRight);
        ImageView bottomLeftRight = (ImageView) newDrawer.getHeader().findViewById(R.id.left_bottomRight);
        ImageView topRightLeft = (ImageView) newDrawer.getHeader().findViewById(R.id.right_topLeft);
        ImageView bottomRightLeft = (ImageView) newDrawer.getHeader().findViewById(R.id.right_bottomLeft);
        ImageView topRightRight = (ImageView) newDrawer.getHeader().findViewById(R.id.right_topRight);
        ImageView bottomRightRight = (ImageView) newDrawer.getHeader().findViewById(R.id.right_bottomRight);

        // Order matters: startPulseAnimations delays each view by 400 ms times its index, so the
        // pulse runs through this array from first to last.
        ImageView[] list = {topLeftLeft, bottomLeftLeft, topLeftRight, bottomLeftRight,
        topRightLeft, bottomRightLeft, topRightRight, bottomRightRight};
        // Tapping the header plays the wobble animation on all eight images.
        newDrawer.getHeader().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wobbleViews(list);
            }
        });

        View statusBg = newDrawer.getHeader().findViewById(R.id.status_bg);
        ViewGroup.LayoutParams layoutParams = statusBg.getLayoutParams();
        // Gives the status_bg view the height returned by BudgetUtils.getStatusBarHeight.
        layoutParams.height = BudgetUtils.getStatusBarHeight(activity);
        startPulseAnimations(list);
        // Stored only after the event items and header are ready; until this line
        // closeDrawerIfOpen and isDrawerOpen still act on the previous drawer.
        drawer = newDrawer;

        closeDrawer(drawer);
    }

    private static void closeDrawer(Drawer drawer) { drawer.closeDrawer(); }

    public static boolean isDrawerOpen() {
        return drawer.isDrawerOpen();
    }

    /**
     * Each view scales to 1.8 times and back, 3000 ms each way, forever; start delays step by 400
     * ms, so the eighth view starts 2800 ms after the first.
     */
    private static void startPulseAnimations(ImageView... views) {
        int id = 0;
        for (ImageView v : views) {
            PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.8f);
            PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.8f);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(v,
                    pvhScaleX, pvhScaleY);
            objectAnimator.setDuration(3000);
            objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
            objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
            //Start each animation after the previous one
            objectAnimator.setStartDelay(400*(id++));
            objectAnimator.start();
        }
    }
    /**
     * Loads a separate wobble animation for each view, using the context saved by setupDrawer.
     */
    private static void wobbleViews(ImageView... views) {
        for (ImageView v : views) {
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.wobble);
            v.startAnimation(shake);
        }
    }
}
