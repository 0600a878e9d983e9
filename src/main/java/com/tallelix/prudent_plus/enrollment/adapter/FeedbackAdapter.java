/*
 * Shows a list of feedback questions in a RecyclerView, with five rating choices per row drawn
 * either as smileys or as stars. onCreateViewHolder inflates a row and records its default look.
 * onBindViewHolder fills in the category name and the end labels, picks the smiley or star layout,
 * resets the look and attaches a click handler to each of the ten choice views. Each handler
 * highlights its choice and stores the rating value at a fixed index (0 to 4) of the question's
 * ratings, with the question's category id, in two fields that all rows share. It then passes both
 * to the RatingListener and writes the chosen key into the review line.
 */
package com.tallelix.prudent_plus.enrollment.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.model.FeedbackQuestion;

import java.util.ArrayList;

/**
 * Extends the raw RecyclerView.Adapter, so holders pass around as plain ViewHolder and
 * onBindViewHolder has to cast them back to FeedbackViewHolder.
 */
public class FeedbackAdapter extends RecyclerView.Adapter {

    /**
     * Used only inside the click handlers to resolve the green review colour.
     */
    Context context;
    /**
     * The constructor stores the caller's list itself, so the adapter position is the index into
     * that list and getItemCount follows its size.
     */
    ArrayList<FeedbackQuestion> items;
    /**
     * Called on every tap in every row; the constructor does not check it, and a null listener
     * would fail at the first tap.
     */
    RatingListener listener;

    /**
     * Shared by all rows, so this and selectedId hold only the most recent tap in the whole list,
     * not one answer per question. Both stay empty until the first tap.
     */
    String selectedValue = "";
    String selectedId = "";

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds every holder through
        // createFeedbackHolder.
        bindFeedbackHolder((FeedbackViewHolder) holder, position );
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout.
        return createFeedbackHolder(parent, viewType);
    }

    /**
     * callback interface used to take rating selected and send back
     */
    public interface RatingListener{
        /**
         * value is getValue() of the tapped rating option and id is getCatId() of its
         * question. This is called on every tap, including a repeated tap on the same choice.
         */
        public void onRatingSelected(String value, String id);
    }

    /**
     * constructor to initialize the adapter
     */
    public FeedbackAdapter(Context context, ArrayList<FeedbackQuestion> items, RatingListener listener){

        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * creates the view holder for a new item view
     */
    public FeedbackViewHolder createFeedbackHolder(ViewGroup parent, int viewType){
        // Inflates against the parent for its layout params but with attachToRoot false, because
        // RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.er_feedback_layout, parent, false);

        return new FeedbackViewHolder(itemView);
    }

    /**
     * view displayed inside each row
     */
    public class FeedbackViewHolder extends RecyclerView.ViewHolder{

        TextView policyName, suggestionStart, suggestionEnd, ratingsReview;

        LinearLayout starsLayout, smileyLayout;

        ImageView starOne, starTwo, starThree, starFour, starFive, terribleButton, badButton, okayButton, goodButton,
            greatButton;

        // Unselected great icon and review text and colour as inflated, restored on each bind.
        Drawable greatDefault;
        CharSequence reviewDefaultText;
        ColorStateList reviewDefaultColor;

        public FeedbackViewHolder(View itemView) {
            super(itemView);

            policyName = (TextView) itemView.findViewById(R.id.tvPolicyName);
            suggestionStart = (TextView) itemView.findViewById(R.id.tvSuggestionStart);
            suggestionEnd = (TextView) itemView.findViewById(R.id.tvSuggestionEnd);
            ratingsReview = (TextView) itemView.findViewById(R.id.tvRatingsReview);

            starsLayout = (LinearLayout) itemView.findViewById(R.id.ll_stars);
            smileyLayout = (LinearLayout) itemView.findViewById(R.id.ll_smile);

            starOne = (ImageView) itemView.findViewById(R.id.img_str1);
            starTwo = (ImageView) itemView.findViewById(R.id.img_str2);
            starThree = (ImageView) itemView.findViewById(R.id.img_str3);
            starFour = (ImageView) itemView.findViewById(R.id.img_str4);
            starFive = (ImageView) itemView.findViewById(R.id.img_str5);

            terribleButton = (ImageView) itemView.findViewById(R.id.imgTerible);
            badButton = (ImageView) itemView.findViewById(R.id.imgBad);
            okayButton = (ImageView) itemView.findViewById(R.id.imgOkey);
            goodButton = (ImageView) itemView.findViewById(R.id.imgGood);
            greatButton = (ImageView) itemView.findViewById(R.id.imgGreat);

            // Runs in the constructor, before any bind, so these are the untouched inflated
            // states; later the views may show a selection. The great icon is kept as a Drawable,
            // while the other four smileys are reset from fixed resource ids.
            greatDefault = greatButton.getDrawable();
            reviewDefaultText = ratingsReview.getText();
            reviewDefaultColor = ratingsReview.getTextColors();
        }
    }

    /**
     * function to bind the data to view elements
     */
    public void bindFeedbackHolder(final FeedbackViewHolder holder, int position){

        // Final so the click handlers below capture this question. Binding again replaces all ten
        // listeners, so a recycled holder never reports an earlier question's data.
        final FeedbackQuestion question = items.get(position);

        holder.policyName.setText(question.getCategoryName());

        // With null ratings both labels keep their previous text. A non-null list needs at least
        // one entry, and the first and last keys become the two end labels; with five ratings
        // these are the keys at index 0 and 4.
        if(question.getRatings() != null) {
            holder.suggestionStart.setText(question.getRatings().get(0).getKey());
            holder.suggestionEnd.setText(question.getRatings().get(question.getRatings().size() - 1).getKey());
        }

        // "Smiley" in any letter case shows smileys, and every other rating type shows stars.
        // getFeedbackType() must not be null.
        if(question.getFeedbackType().equalsIgnoreCase("Smiley")){

            // Only one of the two layouts is visible, but handlers are attached to both sets of
            // views.
            holder.smileyLayout.setVisibility(View.VISIBLE);
            holder.starsLayout.setVisibility(View.GONE);
        } else {
            holder.smileyLayout.setVisibility(View.GONE);
            holder.starsLayout.setVisibility(View.VISIBLE);
        }

        // A reused holder starts with no choice shown, since the choice is not kept per question.
        holder.terribleButton.setImageResource(R.drawable.terrible);
        holder.badButton.setImageResource(R.drawable.bad);
        holder.okayButton.setImageResource(R.drawable.okay);
        holder.goodButton.setImageResource(R.drawable.good);
        holder.greatButton.setImageDrawable(holder.greatDefault);
        holder.starOne.setImageResource(R.drawable.star_gry);
        holder.starTwo.setImageResource(R.drawable.star_gry);
        holder.starThree.setImageResource(R.drawable.star_gry);
        holder.starFour.setImageResource(R.drawable.star_gry);
        holder.starFive.setImageResource(R.drawable.star_gry);
        holder.ratingsReview.setText(holder.reviewDefaultText);
        holder.ratingsReview.setTextColor(holder.reviewDefaultColor);

        // Smileys map to rating indexes in order: terrible 0, bad 1, okay 2, good 3, great 4.
        // Every handler indexes into getRatings(), so a tap needs a non-null list with at least
        // that many entries.
        holder.terribleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each smiley handler sets all five icons, its own to the active image and the
                // others to their inactive ones, so only one smiley shows as selected.
                holder.terribleButton.setImageResource(R.drawable.terribleactive);
                holder.badButton.setImageResource(R.drawable.bad);
                holder.okayButton.setImageResource(R.drawable.okay);
                holder.goodButton.setImageResource(R.drawable.good);
                holder.greatButton.setImageDrawable(holder.greatDefault);

                // Both shared fields are overwritten on every tap; the id is the same for each
                // choice in a row, and only the value changes with the index.
                selectedValue = question.getRatings().get(0).getValue();
                selectedId = question.getCatId();

                // The listener runs before the review line changes, so it sees the new values
                // while the row still shows the old text.
                listener.onRatingSelected(selectedValue, selectedId);

                // The key, not the value, is shown. For example, if ratings.get(0).getKey()
                // returns "Poor", the line reads "You are given rating : Poor".
                holder.ratingsReview.setText("You are given rating : " + question.getRatings().get(0).getKey());
                // Uses the deprecated Resources.getColor(int), which takes no theme; the colour
                // stays green until the next bind restores reviewDefaultColor.
                holder.ratingsReview.setTextColor(context.getResources().getColor(R.color.green));
            }
        });

        // Index 1; same pattern as the terrible handler.
        holder.badButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holder.terribleButton.setImageResource(R.drawable.terrible);
                holder.badButton.setImageResource(R.drawable.badactive);
                holder.okayButton.setImageResource(R.drawable.okay);
                holder.goodButton.setImageResource(R.drawable.good);
                holder.greatButton.setImageDrawable(holder.greatDefault);

                selectedValue = question.getRatings().get(1).getValue();
                selectedId = question.getCatId();

                listener.onRatingSelected(selectedValue, selectedId);

                holder.ratingsReview.setText("You are given rating : " + question.getRatings().get(1).getKey());
                holder.ratingsReview.setTextColor(context.getResources().getColor(R.color.green));
            }
        });

        // Index 2. The active image resource for this choice is okeyactive, while its inactive
        // image is okay.
        holder.okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holder.terribleButton.setImageResource(R.drawable.terrible);
                holder.badButton.setImageResource(R.drawable.bad);
                holder.okayButton.setImageResource(R.drawable.okeyactive);
                holder.goodButton.setImageResource(R.drawable.good);
                holder.greatButton.setImageDrawable(holder.greatDefault);

                selectedValue = question.getRatings().get(2).getValue();
                selectedId = question.getCatId();

                listener.onRatingSelected(selectedValue, selectedId);

                holder.ratingsReview.setText("You are given rating : " + question.getRatings().get(2).getKey());
                holder.ratingsReview.setTextColor(context.getResources().getColor(R.color.green));
            }
        });

        // Index 3; same pattern as the other smileys.
        holder.goodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holder.terribleButton.setImageResource(R.drawable.terrible);
                holder.badButton.setImageResource(R.drawable.bad);
                holder.okayButton.setImageResource(R.drawable.okay);
                holder.goodButton.setImageResource(R.drawable.goodactive);
                holder.greatButton.setImageDrawable(holder.greatDefault);

                selectedValue = question.getRatings().get(3).getValue();
                selectedId = question.getCatId();

                listener.onRatingSelected(selectedValue, selectedId);

                holder.ratingsReview.setText("You are given rating : " + question.getRatings().get(3).getKey());
                holder.ratingsReview.setTextColor(context.getResources().getColor(R.color.green));
            }
        });

        // Index 4, the last rating the handlers read.
        holder.greatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holder.terribleButton.setImageResource(R.drawable.terrible);
                holder.badButton.setImageResource(R.drawable.bad);
                holder.okayButton.setImageResource(R.drawable.okay);
                holder.goodButton.setImageResource(R.drawable.good);
                // The active great image comes from a resource id, but the inactive state is
                // always the captured greatDefault drawable.
                holder.greatButton.setImageResource(R.drawable.greatactive);

                selectedValue = question.getRatings().get(4).getValue();
                selectedId = question.getCatId();

                listener.onRatingSelected(selectedValue, selectedId);

                holder.ratingsReview.setText("You are given rating : " + question.getRatings().get(4).getKey());
                holder.ratingsReview.setTextColor(context.getResources().getColor(R.color.green));
            }
        });

        // Stars fill up to the tapped one: star n turns stars 1 to n yellow and the rest grey,
        // then reports rating index n - 1. Star one lights one star and reports index 0.
        holder.starOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holder.starOne.setImageResource(R.drawable.staryellowsm);
                holder.starTwo.setImageResource(R.drawable.star_gry);
                holder.starThree.setImageResource(R.drawable.star_gry);
                holder.starFour.setImageResource(R.drawable.star_gry);
                holder.starFive.setImageResource(R.drawable.star_gry);

                selectedValue = question.getRatings().get(0).getValue();
                selectedId = question.getCatId();
                listener.onRatingSelected(selectedValue, selectedId);

                holder.ratingsReview.setText("You are given rating : " + question.getRatings().get(0).getKey());
                holder.ratingsReview.setTextColor(context.getResources().getColor(R.color.green));
            }
        });

        // Two yellow stars, three grey, index 1.
        holder.starTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holder.starOne.setImageResource(R.drawable.staryellowsm);
                holder.starTwo.setImageResource(R.drawable.staryellowsm);
                holder.starThree.setImageResource(R.drawable.star_gry);
                holder.starFour.setImageResource(R.drawable.star_gry);
                holder.starFive.setImageResource(R.drawable.star_gry);

                selectedValue = question.getRatings().get(1).getValue();
                selectedId = question.getCatId();
                listener.onRatingSelected(selectedValue, selectedId);

                holder.ratingsReview.setText("You are given rating : " + question.getRatings().get(1).getKey());
                holder.ratingsReview.setTextColor(context.getResources().getColor(R.color.green));
            }
        });

        // For example, a tap on star three makes stars one to three yellow and four and five grey,
        // then reports ratings.get(2).getValue().
        holder.starThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holder.starOne.setImageResource(R.drawable.staryellowsm);
                holder.starTwo.setImageResource(R.drawable.staryellowsm);
                holder.starThree.setImageResource(R.drawable.staryellowsm);
                holder.starFour.setImageResource(R.drawable.star_gry);
                holder.starFive.setImageResource(R.drawable.star_gry);

                selectedValue = question.getRatings().get(2).getValue();
                selectedId = question.getCatId();
                listener.onRatingSelected(selectedValue, selectedId);

                holder.ratingsReview.setText("You are given rating : " + question.getRatings().get(2).getKey());
                holder.ratingsReview.setTextColor(context.getResources().getColor(R.color.green));
            }
        });

        // Four yellow stars and one grey, index 3.
        holder.starFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holder.starOne.setImageResource(R.drawable.staryellowsm);
                holder.starTwo.setImageResource(R.drawable.staryellowsm);
                holder.starThree.setImageResource(R.drawable.staryellowsm);
                holder.starFour.setImageResource(R.drawable.staryellowsm);
                holder.starFive.setImageResource(R.drawable.star_gry);

                selectedValue = question.getRatings().get(3).getValue();
                selectedId = question.getCatId();
                listener.onRatingSelected(selectedValue, selectedId);

                holder.ratingsReview.setText("You are given rating : " + question.getRatings().get(3).getKey());
                holder.ratingsReview.setTextColor(context.getResources().getColor(R.color.green));
            }
        });

        // All five stars yellow, index 4. Stars and smileys read the same indexes, so a choice's
        // meaning comes from its position in ratings, not from the widget type.
        holder.starFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holder.starOne.setImageResource(R.drawable.staryellowsm);
                holder.starTwo.setImageResource(R.drawable.staryellowsm);
                holder.starThree.setImageResource(R.drawable.staryellowsm);
                holder.starFour.setImageResource(R.drawable.staryellowsm);
                holder.starFive.setImageResource(R.drawable.staryellowsm);

                selectedValue = question.getRatings().get(4).getValue();
                selectedId = question.getCatId();
                listener.onRatingSelected(selectedValue, selectedId);

                holder.ratingsReview.setText("You are given rating : " + question.getRatings().get(4).getKey());
                holder.ratingsReview.setTextColor(context.getResources().getColor(R.color.green));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reflects the shared list directly; if the caller changes it, RecyclerView still needs a
        // notify call to redraw.
        return items.size();
    }
}
