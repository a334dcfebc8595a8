/*
 * Declares paged Retrofit GET endpoints for posts and categories, resolved against the Retrofit
 * base URL.
 */
package de.brarifen.android.blogposts.api;

import de.brarifen.android.blogposts.model.Category;
import de.brarifen.android.blogposts.model.Post;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit2 interface
 *
 */

public interface BlogContentService {

    /**
     * per_page and page select a page of results; _embed is sent as an integer.
     */
    @GET("posts")
    Call<List<Post>> getPosts(@Query("per_page") int perPage, @Query("page") int page,
                    @Query("_embed") int embedded);

    @GET("categories")
    Call<List<Category>> getCategories(@Query("per_page") int perPage,
                               @Query("page") int page);
}
