/*
 * Maps the fragment_ebook layout to typed references for its list and its swipe-to-refresh
 * container. The inflate overloads inflate the layout and pass the root to bind, which finds both
 * views by ID and keeps them with the root LinearLayout. If either view is absent, bind throws a
 * NullPointerException naming the missing resource instead of returning a partial binding.
 */
package de.brarifen.android.ebooks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.brarifen.android.ebooks.R;

/**
 * A view binding class for the layout resource {@code fragment_ebook.xml}.
 *
 * <p>Note: This class was automatically generated, and should not be modified.
 */
public final class FragmentEbookBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvFragmentEbooks;

  @NonNull
  public final SwipeRefreshLayout swiperefreshFragmentEbooks;

  /**
   * Called only from bind, once both child views have been found.
   */
  private FragmentEbookBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvFragmentEbooks,
      @NonNull SwipeRefreshLayout swiperefreshFragmentEbooks) {
    this.rootView = rootView;
    this.rvFragmentEbooks = rvFragmentEbooks;
    this.swiperefreshFragmentEbooks = swiperefreshFragmentEbooks;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEbookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEbookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is not attached here; with attachToParent true, a null parent makes addView throw.
    View root = inflater.inflate(R.layout.fragment_ebook, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEbookBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is assigned before each lookup, so after a break it identifies whichever of the two views
    // was missing.
    missingId: {
      id = R.id.rv_fragment_ebooks;
      RecyclerView rvFragmentEbooks = ViewBindings.findChildViewById(rootView, id);
      if (rvFragmentEbooks == null) {
        break missingId;
      }

      id = R.id.swiperefresh_fragment_ebooks;
      SwipeRefreshLayout swiperefreshFragmentEbooks = ViewBindings.findChildViewById(rootView, id);
      if (swiperefreshFragmentEbooks == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new FragmentEbookBinding((LinearLayout) rootView, rvFragmentEbooks,
          swiperefreshFragmentEbooks);
    }
    // Converts the failing ID into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
