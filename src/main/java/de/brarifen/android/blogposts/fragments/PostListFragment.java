/*
 * Shows blog posts as cards with title, excerpt and image, either all posts or only those in one
 * category. onCreateView sets up the layout and then either reads the category id from the
 * arguments or subscribes with no filter. Each emission of the post manager's LiveData is
 * filtered, then either wraps a new adapter or is copied into the existing one. Swipe-to-refresh
 * asks a separate RoomPostManager to fetch posts, and its callback repeats the same subscription
 * choice. Tapping a card opens the post's link in a WebViewFragment.
 */
package de.brarifen.android.blogposts.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import de.brarifen.android.base.BaseApp;
import de.brarifen.android.base.fragments.BaseFragment;
import de.brarifen.android.base.fragments.WebViewFragment;
import de.brarifen.android.base.managers.IPlaceManager;
import de.brarifen.android.blogposts.R;
import de.brarifen.android.blogposts.managers.RoomPostManager;
import de.brarifen.android.blogposts.model.Post;

import java.util.LinkedList;
import java.util.List;

/**
 * fragment showing the list of blog posts, optionally filtered by category
 *
 */
public class PostListFragment extends BaseFragment  {


    private RecyclerView mRecyclerView;
    private List<Post> mPosts;
    /**
     * Created in onCreateView and used by updatePosts. refreshPosts uses its own RoomPostManager
     * instead.
     */
    private IPlaceManager postManager;

    /**
     * CategoryListFragment writes the category id under the literal "CATEGORY_ID", which matches
     * this key.
     */
    public static final String ARG_CATEGORY_ID = "CATEGORY_ID";

    @Override
    public void onResume() {
        // Title and screen name are set before super.onResume() runs. When the app reports being
        // offline, the offline hint view is also made visible.
        actionBarTitle = getString(R.string.blogposts);
        setScreenName("Blogposts");
        if (!((BaseApp) getActivity().getApplication()).isOnline())
            offlineHintVisible(true, R.id.textview_tours_offline);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_list, container,
                false);
        postManager = new RoomPostManager(getActivity().getApplication());
        mRecyclerView = view
                .findViewById(R.id.rv_fragment_tour_list);
        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swiperefresh_fragment_tour_list);
        // The spinner is switched off as soon as the fetch has been started, without waiting for
        // its callback.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            refreshPosts(getActivity().getApplication());
            swipeRefreshLayout.setRefreshing(false);
        });

        // When w450dp() returns true the cards go into two staggered columns; otherwise they go
        // into a single-column list.
        if (w450dp()) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                    getActivity().getApplication());
            mRecyclerView.setLayoutManager(linearLayoutManager);
        }

        // With arguments, the posts are filtered by the category id they carry. With no arguments,
        // all posts are shown.
        if (getArguments() != null) {
            handleBundle();
        } else {
            updatePosts(null);
        }

        return view;
    }

    private void refreshPosts(Context context) {
        RoomPostManager postManager = new RoomPostManager(context);
        postManager.fetchPosts(context, true, () -> {
            // The view may be gone by the time the fetch finishes, and updatePosts needs the
            // view's lifecycle owner.
            if (getView() == null) {
                return;
            }
            if (getArguments() != null) {
                handleBundle();
            } else {
                updatePosts(null);
            }
        });
    }

    private void handleBundle() {
        // If the arguments lack the key, the method only logs an error and never subscribes, so
        // the list stays empty. getLong returns a primitive that is boxed, so a present key always
        // gives a non-null filter.
        if (getArguments() != null && getArguments().containsKey(ARG_CATEGORY_ID)) {
            Long categoryId = getArguments().getLong(ARG_CATEGORY_ID);
            try {
                updatePosts(categoryId);
            } catch (IllegalStateException e) {
                Log.e("MonaLisaApp", "PostListFragment::handleBundle: Error updating posts: ", e);
                gaTrackEvent("Error", "PostListFragment::handleBundle", "Error updating posts: " + e.getMessage());
            }
        } else
            Log.e("MonaLisaApp", "PostListFragment::handleBundle: Fragment called without category ID");
    }

    private void updatePosts(Long categoryID) {
        // The observer is bound to the view's lifecycle. Each emission is filtered and then handed
        // to the adapter.
        postManager.getAllLiveData("").observe(getViewLifecycleOwner(), posts -> {
            List<Post> filteredList = new LinkedList<>();
            for(Post e : (List<Post>) posts) {
                // A null categoryID keeps every post. Otherwise a post is kept only if its
                // categories contain the id: with id 7, a post in categories 3 and 7 stays, and
                // one only in 3 is skipped.
                if(categoryID != null && !e.categories.contains(categoryID)) {
                    // not in this category
                    continue;
                }
                filteredList.add((Post) e);
            }
            mPosts = filteredList;
            // The first emission builds the adapter around this list. Later emissions keep the
            // same adapter and replace its contents.
            if (mRecyclerView.getAdapter() != null) {
                updateRecyclerView(mRecyclerView, mPosts);
            }
            else {
                mRecyclerView.setAdapter(new PostRecyclerViewAdapter(mPosts));
            }
        });
    }

    private void updateRecyclerView(RecyclerView recyclerView, List<Post> entities) {
        // The cast holds because only a PostRecyclerViewAdapter is set on this RecyclerView in
        // this class. notifyDataSetChanged redraws every row.
        PostRecyclerViewAdapter adapter = (PostRecyclerViewAdapter) recyclerView.getAdapter();
        adapter.replaceDataset(entities);
        adapter.notifyDataSetChanged();
    }

    class PostRecyclerViewAdapter extends RecyclerView.Adapter<PostRecyclerViewAdapter.PostViewHolder> {

        private List<Post> posts;

        PostRecyclerViewAdapter(List<Post> posts) {
            this.posts = posts;
        }

        /**
         * Copies the entries into the list the adapter was built with, keeping the same instance.
         * The entities list must differ from it, or clear() would empty both.
         */
        void replaceDataset(List<Post> entities) {
            posts.clear();
            posts.addAll(entities);
        }

        @Override
        public PostViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_post, viewGroup, false);
            return new PostViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final PostViewHolder postViewHolder, int position) {
            Post post = posts.get(position);

            // The rendered title and excerpt may contain HTML, which is shown as styled text.
            postViewHolder.textViewTitle.setText(Html.fromHtml(post.title.rendered));
            postViewHolder.textViewDescription.setText(Html.fromHtml(post.excerpt.rendered));

            // Glide loads image_url into the card's image view, cross-fading it in and
            // center-cropping it to the view's bounds.
            Glide.with(getContext())
                    .load(post.image_url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions.centerCropTransform())

                    .into(postViewHolder.imageView);
        }

        @Override
        public int getItemCount() {
            return posts.size();
        }

        class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            CardView cardView;
            TextView textViewTitle;
            TextView textViewDescription;
            TextView textViewPurchaseStatus;
            ImageView imageView;

            Context mContext;

            PostViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.cardview_tours);
                textViewTitle = itemView.findViewById(R.id.textview_tour_title);
                textViewDescription = itemView.findViewById(R.id.textview_tour_description);
                textViewPurchaseStatus = itemView.findViewById(R.id.textview_tour_purchaseStatus);
                imageView = itemView.findViewById(R.id.imageview_tour);
                mContext = cardView.getContext();
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Logs an event with the post title, then replaces contentMain with a
                // WebViewFragment for the post's link.
                Post post = posts.get(getLayoutPosition());
                gaTrackEvent("PostList", "Open", "Post: " + post.title.rendered);
                switchContent(R.id.contentMain, WebViewFragment.newInstance(post.link, false));
            }
        }
    }
}
