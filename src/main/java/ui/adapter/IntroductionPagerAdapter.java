/*
 * Supplies ViewPager introduction slides, one per IntroItem, each showing its image and
 * description. instantiateItem adds the inflated page to the pager and returns it as the page key.
 * isViewFromObject and destroyItem cast the key to RelativeLayout, which requires the slide
 * layout's root to be one.
 */
package ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import id.lanmevel.booking.R;

import java.util.List;

import model.IntroItem;

public class IntroductionPagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Held by reference, so the page count and content follow the caller's list.
     */
    private List<IntroItem> slides;

    public IntroductionPagerAdapter(Activity activity, List<IntroItem> slides) {
        this.activity = activity;
        this.slides = slides;
    }

    @Override
    public int getCount() {
        return this.slides.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View layout;

        // The inflater is looked up from the activity on each call to instantiateItem.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Not attached during inflation, because addView below attaches it once.
        layout = inflater.inflate(R.layout.custom_introduction, container, false);

        IntroItem slide = slides.get(position);

        ImageView imgDisplay = layout.findViewById(R.id.imgDisplay);
        TextView txtIntro = layout.findViewById(R.id.txt_intro);

        // getImageResource must return a drawable resource id.
        imgDisplay.setImageResource(slide.getImageResource());
        txtIntro.setText(slide.getDescription());

        ((ViewPager) container).addView(layout);
        return layout;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Matches only when the view is the same object that instantiateItem returned for that
        // page.
        return view == ((RelativeLayout) object);
    }
}
