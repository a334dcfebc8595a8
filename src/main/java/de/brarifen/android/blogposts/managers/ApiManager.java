/*
 * Builds a BlogContentService for the base URL held in the blog_api_url string resource and sends
 * asynchronous Retrofit requests for pages of posts and of categories. Each fetch method gets the
 * service through the inherited getService, passing on the caller's cache flag, then enqueues the
 * call so the result or failure reaches the caller's Callback.
 */
package de.brarifen.android.blogposts.managers;

import android.content.Context;

import de.brarifen.android.base.managers.BaseApiManager;
import de.brarifen.android.blogposts.R;
import de.brarifen.android.blogposts.api.BlogContentService;
import de.brarifen.android.blogposts.model.Category;
import de.brarifen.android.blogposts.model.Post;

import java.util.List;

import retrofit2.Callback;

public class ApiManager extends BaseApiManager {

    ApiManager(Context context) {
        super(context);
    }

    /**
     * The service URL is read from resources on every call, so each fetch builds its request
     * against the current blog_api_url value.
     */
    private BlogContentService getBlogContentService(final Context context, boolean cache) {
        return (BlogContentService) getService(BlogContentService.class, context.getString(R.string.blog_api_url), false, cache);
    }

    /**
     * perPage and page go through unchanged, while the third getPosts argument is always 1.
     */
    public void fetchPosts(final Context context, final Callback<List<Post>> callback, int perPage, int page, boolean cache) {
        getBlogContentService(context, cache)
                .getPosts(perPage, page, 1)
                .enqueue(callback);
    }

    public void fetchCategories(final Context context, final Callback<List<Category>> callback, int perPage, int page, boolean cache) {
        getBlogContentService(context, cache)
                .getCategories(perPage, page)
                .enqueue(callback);
    }
}
