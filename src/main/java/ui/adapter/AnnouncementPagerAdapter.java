/*
 * Supplies ViewPager pages, one per IntroItem, each showing the item's description in an inflated
 * announcement layout. instantiateItem adds the page to the pager and returns the view itself as
 * the page key. isViewFromObject and destroyItem cast that key back to RelativeLayout, so the
 * layout's root must be a RelativeLayout.
 */
package ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import id.lanmevel.booking.R;

import java.util.List;

import model.IntroItem;

public class AnnouncementPagerAdapter extends PagerAdapter {
    /**
     * Fetched again on each instantiateItem call rather than in the constructor.
     */
    private LayoutInflater inflater;
    private Activity activity;
    private List<IntroItem> announcements;

    public AnnouncementPagerAdapter(Activity activity, List<IntroItem> announcements) {
        this.activity = activity;
        this.announcements = announcements;
    }

    @Override
    public int getCount() {
        // The list is held by reference, so the page count follows the caller's list.
        return this.announcements.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View layout;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the page is added explicitly a few lines below. Attaching
        // here as well would add it twice.
        layout = inflater.inflate(R.layout.custom_announcement, container, false);
        IntroItem announcement = announcements.get(position);
        TextView txtAnnouncement = layout.findViewById(R.id.txt_announcement);

        txtAnnouncement.setText(announcement.getDescription());

        ((ViewPager) container).addView(layout);
        return layout;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison works because the key returned by instantiateItem is the page view
        // itself.
        return view == ((RelativeLayout) object);
    }
}
