/*
 * Ties the card_qna_item layout to typed fields. inflate builds the view tree, and bind looks up
 * each required child by id. The root itself is the CardView, so cardviewPodcast and getRoot
 * return the same view. If a child is missing, bind throws with that child's resource name.
 */
package de.brarifen.android.lundi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.brarifen.android.lundi.R;

public final class CardQnaItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView cardviewPodcast;

  @NonNull
  public final ImageView pic;

  @NonNull
  public final TextView qnatitle;

  private CardQnaItemBinding(@NonNull CardView rootView, @NonNull CardView cardviewPodcast,
      @NonNull ImageView pic, @NonNull TextView qnatitle) {
    this.rootView = rootView;
    this.cardviewPodcast = cardviewPodcast;
    this.pic = pic;
    this.qnatitle = qnatitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardQnaItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardQnaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToParent false and added afterwards, so bind always
    // receives the layout root and not the parent. Passing attachToParent true with a null parent
    // throws.
    View root = inflater.inflate(R.layout.card_qna_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardQnaItemBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so the error below can name the missing view.
    int id;
    missingId: {
      // The root is cast directly, so a layout whose root is not a CardView throws
      // ClassCastException here.
      CardView cardviewPodcast = (CardView) rootView;

      id = R.id.pic;
      ImageView pic = ViewBindings.findChildViewById(rootView, id);
      if (pic == null) {
        break missingId;
      }

      id = R.id.qnatitle;
      TextView qnatitle = ViewBindings.findChildViewById(rootView, id);
      if (qnatitle == null) {
        break missingId;
      }

      return new CardQnaItemBinding((CardView) rootView, cardviewPodcast, pic, qnatitle);
    }
    // This point is reached only through a break, with id still holding the failed lookup, so the
    // message names the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
