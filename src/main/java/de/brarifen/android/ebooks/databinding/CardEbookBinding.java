/*
 * Maps the card_ebook layout to typed view references. Both inflate overloads inflate the layout
 * and pass its root to bind. bind finds the card, description, photo and title views by ID and
 * wraps them together with the root LinearLayout. A missing view ends in a NullPointerException
 * that names its resource, so a caller gets either a complete binding or an exception.
 */
package de.brarifen.android.ebooks.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.brarifen.android.ebooks.R;

/**
 * A view binding class for the layout resource {@code card_ebook.xml}.
 *
 * <p>Note: This class was automatically generated, and should not be modified.
 */
public final class CardEbookBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cardviewEbooks;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView photo;

  @NonNull
  public final TextView title;

  private CardEbookBinding(@NonNull LinearLayout rootView, @NonNull CardView cardviewEbooks,
      @NonNull TextView description, @NonNull ImageView photo, @NonNull TextView title) {
    this.rootView = rootView;
    this.cardviewEbooks = cardviewEbooks;
    this.description = description;
    this.photo = photo;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardEbookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardEbookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the flag below decides; when attachToParent is true, parent
    // must not be null or addView throws.
    View root = inflater.inflate(R.layout.card_ebook, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardEbookBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup sets id before searching, so a break leaves id holding the first view that was
    // not found; all four views must exist.
    missingId: {
      id = R.id.cardview_ebooks;
      CardView cardviewEbooks = ViewBindings.findChildViewById(rootView, id);
      if (cardviewEbooks == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.photo;
      ImageView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout, or this cast throws ClassCastException.
      return new CardEbookBinding((LinearLayout) rootView, cardviewEbooks, description, photo,
          title);
    }
    // Turns the numeric ID into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
