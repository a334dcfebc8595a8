/*
 * Shows the blog categories that have at least one post, as cards in a single-column list or a
 * two-column grid. onCreateView inflates the layout, creates the category manager and subscribes
 * to its LiveData. Each emission is filtered and then either wraps a new adapter or is copied into
 * the existing one. Swipe-to-refresh asks a separate RoomCategoryManager to fetch categories, and
 * its callback subscribes again if the view still exists. Tapping a card opens PostListFragment
 * with that category's id in its arguments.
 */
package de.brarifen.android.blogposts.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.brarifen.android.base.BaseApp;
import de.brarifen.android.base.fragments.BaseFragment;
import de.brarifen.android.base.managers.IPlaceManager;
import de.brarifen.android.blogposts.R;
import de.brarifen.android.blogposts.managers.RoomCategoryManager;
import de.brarifen.android.blogposts.model.Category;

import java.util.LinkedList;
import java.util.List;

/**
 * fragment showing the list of blog categories
 *
 */
public class CategoryListFragment extends BaseFragment {


    /**
     * Set once in onCreateView. Every LiveData emission lands here, first as the adapter's own
     * list and after that by replaceDataset.
     */
    private RecyclerView mRecyclerView;
    /**
     * Holds the newest filtered list. Only the first one becomes the adapter's list; later ones
     * are copied into it.
     */
    private List<Category> mCategories;
    /**
     * Created in onCreateView and used by updateCategories for the subscription. refreshCategories
     * builds its own manager instead.
     */
    private IPlaceManager categoryManager;


    @Override
    public void onResume() {
        // Title and screen name are set before super.onResume() runs. When the app reports being
        // offline, the offline hint view in the layout is also made visible.
        actionBarTitle = getString(R.string.blogcategories);
        setScreenName("Blogcategories");
        if (!((BaseApp) getActivity().getApplication()).isOnline())
            offlineHintVisible(true, R.id.textview_tours_offline);
        super.onResume();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_list, container,
                false);
        categoryManager = new RoomCategoryManager(getActivity().getApplication());
        mRecyclerView = view
                .findViewById(R.id.rv_fragment_tour_list);
        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swiperefresh_fragment_tour_list);
        // The spinner is switched off as soon as the fetch has been started, without waiting for
        // its callback.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            refreshCategories(getActivity().getApplication());
            swipeRefreshLayout.setRefreshing(false);
        });

        // When w450dp() returns true the cards go into two vertical staggered columns; otherwise
        // they go into a single-column list.
        if (w450dp()) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                    getActivity().getApplication());
            mRecyclerView.setLayoutManager(linearLayoutManager);
        }

        // An IllegalStateException here is logged and sent as an "Error" event. The view is still
        // returned, with no adapter set.
        try {
            updateCategories();
        } catch (IllegalStateException e) {
            Log.e("MonaLisaApp", "CategoryListFragment::onCreateView: Error updating categories: ", e);
            gaTrackEvent("Error", "CategoryListFragment::onCreateView", "Error updating categories: " + e.getMessage());
        }
        return view;
    }

    /**
     * The callback subscribes again only while getView() is non-null, because updateCategories
     * needs the view's lifecycle owner.
     */
    private void refreshCategories(Context context) {
        RoomCategoryManager categoryManager = new RoomCategoryManager(context);
        categoryManager.fetchCategories(context, true, () -> {
            if (getView() != null) updateCategories();
        });
    }

    private void updateCategories() {
        // The observer is bound to the view's lifecycle, so it gets no more emissions after the
        // view is destroyed.
        categoryManager.getAllLiveData("").observe(getViewLifecycleOwner(), categories -> {
            List<Category> filteredList = new LinkedList<>();
            for(Category e : (List<Category>) categories) {
                // Categories whose count is 0 are dropped. For example, counts 3, 0 and 5 give a
                // list of two cards.
                if(e.count > 0) {
                    // is visible
                    filteredList.add((Category) e);
                }
            }
            mCategories = filteredList;
            // The first emission builds the adapter around this list. Later emissions keep the
            // same adapter and swap in the new contents.
            if (mRecyclerView.getAdapter() != null) {
                updateRecyclerView(mRecyclerView, mCategories);
            }
            else {
                mRecyclerView.setAdapter(new CategoryRecyclerViewAdapter(mCategories));
            }
        });
    }

    private void updateRecyclerView(RecyclerView recyclerView, List<Category> entities) {
        // The cast holds because only a CategoryRecyclerViewAdapter is ever set on this
        // RecyclerView in this class. notifyDataSetChanged redraws every row, since no per-item
        // changes are computed.
        CategoryRecyclerViewAdapter adapter = (CategoryRecyclerViewAdapter) recyclerView.getAdapter();
        adapter.replaceDataset(entities);
        adapter.notifyDataSetChanged();
    }

    class CategoryRecyclerViewAdapter extends RecyclerView.Adapter<CategoryRecyclerViewAdapter.CategoryViewHolder> {

        private List<Category> categories;

        CategoryRecyclerViewAdapter(List<Category> categories) {
            this.categories = categories;
        }

        /**
         * Clears and refills the list the adapter was built with, keeping the same instance. The
         * entities list must be a different list, or clear() would empty it before addAll runs.
         */
        void replaceDataset(List<Category> entities) {
            categories.clear();
            categories.addAll(entities);
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_category, viewGroup, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CategoryViewHolder postViewHolder, int position) {
            Category category = categories.get(position);

            // Name and description may contain HTML markup, which is shown as styled text. A count
            // of 12 is shown as "(12)".
            postViewHolder.textViewTitle.setText(Html.fromHtml(category.name));
            postViewHolder.textViewNumberOfPosts.setText("(" + category.count + ")");
            postViewHolder.textViewDescription.setText(Html.fromHtml(category.description));           
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            CardView cardView;
            TextView textViewTitle;
            TextView textViewNumberOfPosts;
            TextView textViewDescription;

            Context mContext;

            CategoryViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.cardview_category);
                textViewTitle = itemView.findViewById(R.id.textview_title);
                textViewNumberOfPosts = itemView.findViewById(R.id.textview_number_of_posts);
                textViewDescription = itemView.findViewById(R.id.textview_description);

                mContext = cardView.getContext();
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getLayoutPosition indexes the adapter's current list. The id is stored under
                // "CATEGORY_ID", the same key PostListFragment reads as ARG_CATEGORY_ID.
                Category category = categories.get(getLayoutPosition());
                Fragment fragment = new PostListFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("CATEGORY_ID", category.id);
                fragment.setArguments(bundle);
                switchContent(R.id.contentMain, fragment);
                gaTrackEvent("PostList", "Open", "Post: " + category.name);
            }
        }
    }
}
