/*
 * Builds the five-star rating extension view for the shared MonsterDialog and routes the chosen
 * rating. Star clicks store the rating and redraw the stars; sendRateValue then hands five stars
 * to RateButtonClickListener and any other value to MessageMonsterActivity.
 */
package meteor.test.and.grade.internet.connection.speed.monster;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import meteor.test.and.grade.internet.connection.speed.callback.DismissCallback;

public final class MonsterRateView {

    public MonsterDialog dialog;
    public LinearLayout starsLayout;
    public int rating = 0;
    public Context context;
    public View view;
    /**
     * Star buttons in display order; index i stands for rating i + 1.
     */
    ImageButton[] stars;

    TextView googlePlayText;

    public MonsterRateView(Context context) {

        this.context = context;

        LayoutInflater layoutInflater
                = (LayoutInflater) Application.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.monster_extension_rate, null);
        starsLayout = (LinearLayout) view.findViewById(R.id.layoutStars);
        stars = new ImageButton[5];
        stars[0] = (ImageButton) view.findViewById(R.id.ratingStar1);
        stars[1] = (ImageButton) view.findViewById(R.id.ratingStar2);
        stars[2] = (ImageButton) view.findViewById(R.id.ratingStar3);
        stars[3] = (ImageButton) view.findViewById(R.id.ratingStar4);
        stars[4] = (ImageButton) view.findViewById(R.id.ratingStar5);

        for (int i = 0; i < stars.length; i++) {
            stars[i].setImageResource(R.drawable.star_empty);
            // Copied on each pass so every listener keeps its own rating, from 1 to 5.
            final int position = i + 1;
            stars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the star that is already chosen changes nothing. For example, the
                    // third star sets rating 3, fills stars one to three, empties four and five,
                    // and hides the store link.
                    if (rating != position) {
                        rating = position;
                        // On every rating change, the hosting context is told to dismiss when it
                        // implements DismissCallback.
                        if (MonsterRateView.this.context instanceof DismissCallback) {
                            ((DismissCallback) MonsterRateView.this.context).dismiss();
                        }
                        for (int i = 0; i < stars.length; i++) {
                            stars[i].setImageResource(i < position
                                    ? R.drawable.star_fill : R.drawable.star_empty);
                        }
                        // Only a five-star rating goes to the store, so only then the link shows.
                        googlePlayText.setVisibility(position == 5 ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }

        // Found after the listeners are set, but before any click can reach them.
        googlePlayText = (TextView) view.findViewById(R.id.tvGotoGooglePlay);
        // The shared dialog, which sendRateValue and RateButtonClickListener hide.
        dialog = MonsterDialog.getInstance();
    }

    /**
     * Five stars go to the store page; fewer open the feedback screen with the rating.
     */
    public final void sendRateValue() {
        if (rating == 5) {
            new RateButtonClickListener(this).onClick(googlePlayText);
            return;
        }
        // A rating of 0, when no star was clicked, also takes this path and is sent as 0.
        dialog.hide();
        Intent intent = new Intent(context, MessageMonsterActivity.class);
        intent.putExtra("RATING_VALUE", rating);
        context.startActivity(intent);
    }
}
