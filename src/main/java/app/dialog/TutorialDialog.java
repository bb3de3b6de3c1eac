/*
 * Shows a three-page tutorial in a dialog without a title, using a ViewPager whose pages are
 * inflated from separate layouts. The next and back buttons move the pager one page at a time and
 * close the dialog at either end, while a page-change listener relabels them so the first page
 * offers キャンセル and the last offers OK. The third page also opens GoalEditFragment to set a goal,
 * and it shows a hint sentence with an inline check icon.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melrero.dr.wallet.R;
import com.melrero.dr.wallet.util.SpanBuilder;

public class TutorialDialog extends DialogFragment {

    public static TutorialDialog newInstance() {
        return new TutorialDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_tutorial, container, false);

        ViewPager viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        viewPager.setAdapter(new TutorialPagerAdapter());

        root.findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page index 2 is the last of the three pages returned by getCount(), so Next closes the
                // dialog there. Changing the page count means updating this index and the label
                // check below.
                if (viewPager.getCurrentItem() == 2) {
                    dismiss();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });
        root.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first page the back button acts as cancel and closes the dialog.
                if (viewPager.getCurrentItem() == 0) {
                    dismiss();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        });

        // Labels change only when a page is selected, so the labels on the first page come from
        // the layout.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((TextView) root.findViewById(R.id.cancel_button)).setText(position == 0 ? "キャンセル" : "戻る");
                ((TextView) root.findViewById(R.id.next_button)).setText(position == 2 ? "OK" : "次へ");
            }
        });
        return root;
    }

    class TutorialPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the inflated View itself, added in instantiateItem and removed in destroyItem, so
            // comparing with equals matches a view to its page.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int layout;
            switch (position) {
                case 0:
                    layout = R.layout.tutorial_page_01;
                    break;
                case 1:
                    layout = R.layout.tutorial_page_02;
                    break;
                // Any index of 2 or higher falls to page three. getCount() keeps positions in the range 0
                // to 2.
                default:
                    layout = R.layout.tutorial_page_03;
                    break;
            }

            // Each call inflates a new view, so a page that the pager destroyed is rebuilt here
            // when it comes back into range.
            View view = LayoutInflater.from(getActivity()).inflate(layout, container, false);

            if (position == 2) {
                view.findViewById(R.id.set_goal_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the goal editor in create mode over the tutorial, through the
                        // fragment manager the tutorial is attached to.
                        GoalEditFragment.newInstance().show(getFragmentManager(), "");
                    }
                });

                SpanBuilder builder = new SpanBuilder();
                builder.appendText("目標を達成しましたか？\n");
                // An ImageSpan draws its drawable in place of the text it covers, so the single
                // character appended before closeSpan appears as the check icon.
                builder.openSpan(new ImageSpan(getActivity(), R.drawable.ic_large_check_btn));
                builder.appendText("a");
                builder.closeSpan();
                builder.appendText("をタップして目標を完了しましょう。");

                ((TextView) view.findViewById(R.id.save)).setText(builder.build());
            }

            // The pager expects instantiateItem to add the view to the container itself, and destroyItem removes it again.
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the view itself, so it can be cast and removed directly.
            container.removeView((View) object);
        }
    }
}
