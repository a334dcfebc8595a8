/*
 * Ties the fragment_lundi_qn_a layout, which has a LinearLayout root, to typed fields. These cover
 * the question and answer texts, a speak button, a card, a scroll view and a LundiRecyclerView
 * list. inflate builds the tree and hands it to bind. bind checks the six children in the order
 * answer, buttonSpeak, card, question, rvYourPreviousQuestions, sv. The first one not found ends
 * the checks, and bind throws with its resource name.
 */
package de.brarifen.android.lundi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.brarifen.android.lundi.R;
import de.brarifen.android.lundi.fragments.LundiRecyclerView;

/**
 * Uses the same rvYourPreviousQuestions id name as FragmentLundiBinding, but each binding searches
 * only the tree it is given.
 */
public final class FragmentLundiQnABinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView answer;

  @NonNull
  public final ImageButton buttonSpeak;

  @NonNull
  public final CardView card;

  @NonNull
  public final TextView question;

  @NonNull
  public final LundiRecyclerView rvYourPreviousQuestions;

  @NonNull
  public final ScrollView sv;

  private FragmentLundiQnABinding(@NonNull LinearLayout rootView, @NonNull TextView answer,
      @NonNull ImageButton buttonSpeak, @NonNull CardView card, @NonNull TextView question,
      @NonNull LundiRecyclerView rvYourPreviousQuestions, @NonNull ScrollView sv) {
    this.rootView = rootView;
    this.answer = answer;
    this.buttonSpeak = buttonSpeak;
    this.card = card;
    this.question = question;
    this.rvYourPreviousQuestions = rvYourPreviousQuestions;
    this.sv = sv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLundiQnABinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent is used and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLundiQnABinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_lundi_qn_a, parent, false);
    // Because the view is added after inflation, parent must be non-null whenever attachToParent
    // is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLundiQnABinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so the error below can name the missing view.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call straight to the
    // error path, with id still set.
    missingId: {
      id = R.id.answer;
      TextView answer = ViewBindings.findChildViewById(rootView, id);
      if (answer == null) {
        break missingId;
      }

      id = R.id.buttonSpeak;
      ImageButton buttonSpeak = ViewBindings.findChildViewById(rootView, id);
      if (buttonSpeak == null) {
        break missingId;
      }

      id = R.id.card;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.question;
      TextView question = ViewBindings.findChildViewById(rootView, id);
      if (question == null) {
        break missingId;
      }

      id = R.id.rvYourPreviousQuestions;
      LundiRecyclerView rvYourPreviousQuestions = ViewBindings.findChildViewById(rootView, id);
      if (rvYourPreviousQuestions == null) {
        break missingId;
      }

      id = R.id.sv;
      ScrollView sv = ViewBindings.findChildViewById(rootView, id);
      if (sv == null) {
        break missingId;
      }

      // The root cast assumes the layout has a LinearLayout root; any other root type throws
      // ClassCastException.
      return new FragmentLundiQnABinding((LinearLayout) rootView, answer, buttonSpeak, card,
          question, rvYourPreviousQuestions, sv);
    }
    // Example: if card is absent, the checks for answer and buttonSpeak pass and id holds
    // R.id.card, so the message ends with the card entry's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
