/*
 * Ties the fragment_lundi layout, which has a ConstraintLayout root, to typed fields. These cover
 * the question input, two image buttons, a progress bar, the status and heading texts, and two
 * LundiRecyclerView lists. inflate builds the tree and passes its root to bind. bind looks up all
 * nine children in a fixed order and builds the instance only when every one is found. The first
 * missing child stops the lookups and is reported by resource name in a NullPointerException.
 */
package de.brarifen.android.lundi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.brarifen.android.lundi.R;
import de.brarifen.android.lundi.fragments.LundiRecyclerView;

/**
 * All references are final, so one binding belongs to exactly one inflated view tree; each inflate
 * call returns a new instance.
 */
public final class FragmentLundiBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonTxt;

  @NonNull
  public final EditText editTextQuestion;

  @NonNull
  public final ImageButton imageButtonLundi;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LundiRecyclerView rvWhatOthersAsked;

  @NonNull
  public final LundiRecyclerView rvYourPreviousQuestions;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvWhatOthersAsked;

  @NonNull
  public final TextView tvYourPreviousQuestions;

  private FragmentLundiBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton buttonTxt,
      @NonNull EditText editTextQuestion, @NonNull ImageButton imageButtonLundi,
      @NonNull ProgressBar progressBar, @NonNull LundiRecyclerView rvWhatOthersAsked,
      @NonNull LundiRecyclerView rvYourPreviousQuestions, @NonNull TextView tvStatus,
      @NonNull TextView tvWhatOthersAsked, @NonNull TextView tvYourPreviousQuestions) {
    this.rootView = rootView;
    this.buttonTxt = buttonTxt;
    this.editTextQuestion = editTextQuestion;
    this.imageButtonLundi = imageButtonLundi;
    this.progressBar = progressBar;
    this.rvWhatOthersAsked = rvWhatOthersAsked;
    this.rvYourPreviousQuestions = rvYourPreviousQuestions;
    this.tvStatus = tvStatus;
    this.tvWhatOthersAsked = tvWhatOthersAsked;
    this.tvYourPreviousQuestions = tvYourPreviousQuestions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the layout params on the XML root are not resolved against any container.
   */
  @NonNull
  public static FragmentLundiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLundiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false makes inflate return the layout root, which bind
    // expects; the view is attached to the parent by hand afterwards.
    View root = inflater.inflate(R.layout.fragment_lundi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Children are searched for by id below the given root, and the final cast needs that root to be
   * a ConstraintLayout.
   */
  @NonNull
  public static FragmentLundiBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so the error below can name the missing view.
    int id;
    missingId: {
      // The lookup order decides which id is reported when several are missing: buttonTxt is
      // checked first and tvYourPreviousQuestions last.
      id = R.id.buttonTxt;
      ImageButton buttonTxt = ViewBindings.findChildViewById(rootView, id);
      if (buttonTxt == null) {
        break missingId;
      }

      id = R.id.editTextQuestion;
      EditText editTextQuestion = ViewBindings.findChildViewById(rootView, id);
      if (editTextQuestion == null) {
        break missingId;
      }

      id = R.id.imageButtonLundi;
      ImageButton imageButtonLundi = ViewBindings.findChildViewById(rootView, id);
      if (imageButtonLundi == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Both lists must be declared as LundiRecyclerView. A view of another class under this id
      // fails the assignment with ClassCastException instead of the missing-view error.
      id = R.id.rvWhatOthersAsked;
      LundiRecyclerView rvWhatOthersAsked = ViewBindings.findChildViewById(rootView, id);
      if (rvWhatOthersAsked == null) {
        break missingId;
      }

      id = R.id.rvYourPreviousQuestions;
      LundiRecyclerView rvYourPreviousQuestions = ViewBindings.findChildViewById(rootView, id);
      if (rvYourPreviousQuestions == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvWhatOthersAsked;
      TextView tvWhatOthersAsked = ViewBindings.findChildViewById(rootView, id);
      if (tvWhatOthersAsked == null) {
        break missingId;
      }

      id = R.id.tvYourPreviousQuestions;
      TextView tvYourPreviousQuestions = ViewBindings.findChildViewById(rootView, id);
      if (tvYourPreviousQuestions == null) {
        break missingId;
      }

      // Reached only once all nine lookups have succeeded; the root cast throws ClassCastException
      // if the view is not a ConstraintLayout.
      return new FragmentLundiBinding((ConstraintLayout) rootView, buttonTxt, editTextQuestion,
          imageButtonLundi, progressBar, rvWhatOthersAsked, rvYourPreviousQuestions, tvStatus,
          tvWhatOthersAsked, tvYourPreviousQuestions);
    }
    // getResourceName turns the stored numeric id into its package:type/name form for the message,
    // and throws NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
